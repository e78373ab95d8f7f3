/*
 * Keeps at most one deferred action in Compose state, which links a call to run with a later tap
 * in the sheet. A call to run records the action, the change recomposes Sheet so the disclosure
 * appears, and Allow grants consent, clears both flags and only then invokes the action.
 */
package app.meldarix.feature.ai

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.meldarix.core.storage.AIDataConsent

/**
 * One gate for "an AI feature may send the user's data to the provider". [run] runs `action`
 * immediately once consent is granted; otherwise it stores the action and asks first.
 *
 * Hosts call [Sheet] once near their root: while an action is pending (or a review was
 * requested) it shows the disclosure, grants on Allow, and only then runs that action.
 * The other exit drops the pending action without running it.
 */
class AIConsentGate(private val consent: AIDataConsent) {
    /**
     * Backed by mutableStateOf so that setting or clearing it recomposes Sheet. If run is called
     * again before the user answers, the new action replaces the first, which is then never run.
     */
    private var pending by mutableStateOf<(() -> Unit)?>(null)
    private var reviewing by mutableStateOf(false)

    /** Whether an action is waiting for the user's consent. */
    val isAsking: Boolean get() = pending != null

    /** Run [action] now if already granted, else ask (storing [action] to run on Allow). */
    fun run(action: () -> Unit) {
        // Consent is read once, at the moment of the call; a later grant does not by itself run
        // anything.
        if (consent.isGranted.value) action() else pending = action
    }

    /** Open the disclosure for review, with the same content as the ask. */
    fun review() { reviewing = true }

    @Composable
    fun Sheet() {
        if (pending != null || reviewing) {
            // Opened through review alone, pending is null, so Allow only grants consent and
            // closes the sheet.
            AIConsentSheet(
                onAllow = {
                    consent.grant()
                    val action = pending
                    pending = null
                    reviewing = false
                    action?.invoke()
                },
                onDecline = { pending = null; reviewing = false },
            )
        }
    }
}
