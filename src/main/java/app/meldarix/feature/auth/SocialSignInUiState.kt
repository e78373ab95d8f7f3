package app.meldarix.feature.auth

import androidx.annotation.StringRes

/**
 * The visible state of both Google and Apple buttons combined. Google is either submitting or
 * idle; Apple owns the richer [AppleSignInState].
 */
data class SocialSignInUiState(
    val isGoogleSubmitting: Boolean = false,
    val appleState: AppleSignInState = AppleSignInState.Idle,
    @StringRes val googleError: Int? = null,
) {
    /** True while the Apple round-trip is in flight in the browser or being exchanged. */
    val isAppleBusy: Boolean
        get() = appleState == AppleSignInState.InBrowser ||
            appleState == AppleSignInState.Exchanging

    /** True while either provider is working. */
    val isBusy: Boolean get() = isGoogleSubmitting || isAppleBusy

    /** The most relevant failure to surface, preferring Google's then Apple's. */
    @get:StringRes
    val error: Int?
        get() = googleError ?: (appleState as? AppleSignInState.Failed)?.messageRes
}
