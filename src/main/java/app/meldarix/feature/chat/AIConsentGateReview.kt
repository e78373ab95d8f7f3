/*
 * Adapts an AIConsentGate into a no-argument function that calls its review method.
 */
package app.meldarix.feature.chat

import app.meldarix.feature.ai.AIConsentGate

internal class AIConsentGateReview(private val gate: AIConsentGate) : () -> Unit {
    override fun invoke() {
        gate.review()
    }
}
