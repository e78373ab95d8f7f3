/*
 * Immutable state for the accept-terms form.
 */
package app.meldarix.feature.auth

import androidx.annotation.StringRes

/**
 * Terms start unaccepted and emails start allowed; the error fields are string resource ids or
 * null.
 */
data class AcceptTermsUiState(
    val acceptTerms: Boolean = false,
    val allowEmails: Boolean = true,
    @StringRes val termsError: Int? = null,
    @StringRes val serverError: Int? = null,
    val isSubmitting: Boolean = false,
    val isLoggingOut: Boolean = false,
)
