/*
 * Holds the registration form's inputs, validation errors and submission flags as one immutable
 * value; each error is a string resource id, with null meaning no error.
 */
package app.meldarix.feature.auth

import androidx.annotation.StringRes
import app.meldarix.feature.settings.PasswordRules

data class RegisterUiState(
    val email: String = "",
    val password: String = "",
    val confirmation: String = "",
    val acceptTerms: Boolean = false,
    /** Consentiment per rebre correus de màrqueting; activat per defecte. */
    val allowEmails: Boolean = true,
    val referralInput: String = "",
    @StringRes val emailError: Int? = null,
    @StringRes val passwordError: Int? = null,
    @StringRes val confirmationError: Int? = null,
    @StringRes val referralError: Int? = null,
    @StringRes val termsError: Int? = null,
    @StringRes val serverError: Int? = null,
    val isSubmitting: Boolean = false,
    val isRegistered: Boolean = false,
    val hasAttemptedSubmit: Boolean = false,
) {
    /**
     * Recomputed from the password on every read rather than stored, so it always matches the
     * password and stays out of equals and copy.
     */
    val rules: PasswordRules get() = PasswordRules.of(password)
}
