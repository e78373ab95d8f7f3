/*
 * The view models of the sign-in screens: login (with the resend-confirmation dialog), password
 * reset, registration and the Google / Apple buttons. Each keeps its form in one StateFlow, checks
 * the fields locally first (isValidEmail: surrounding whitespace trimmed, then a full match against
 * Android's EMAIL_ADDRESS pattern) and shows a failed request as a string resource.
 */
package app.meldarix.feature.auth

import android.content.Context
import android.util.Patterns
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.core.network.ApiError
import app.meldarix.data.repository.AccountRepository
import app.meldarix.data.repository.ReferralRepository
import app.meldarix.feature.referrals.ReferralCode
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.UiMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun isValidEmail(email: String): Boolean {
    val trimmed = email.trim()
    return Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()
}

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    @StringRes val emailError: Int? = null,
    @StringRes val passwordError: Int? = null,
    @StringRes val formError: Int? = null,
    val isSubmitting: Boolean = false,
    /** Set when the server wants the e-mail confirmed first; opens the resend dialog. */
    val confirmationEmail: String? = null,
    val isResending: Boolean = false,
)

class LoginViewModel(private val account: AccountRepository) : ViewModel() {
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()
    val messages = MessageChannel()

    fun onEmailChange(value: String) = _state.update { it.copy(email = value, emailError = null) }

    fun onPasswordChange(value: String) = _state.update { it.copy(password = value, passwordError = null) }

    /** Signing in switches the root away from the auth screens; nothing else happens here. */
    fun submit(socialBusy: Boolean) {
        val s = _state.value
        if (s.isSubmitting || socialBusy) return
        val emailError = if (isValidEmail(s.email)) null else R.string.validation_email
        val passwordError = if (s.password.isEmpty()) R.string.validation_password else null
        _state.update { it.copy(emailError = emailError, passwordError = passwordError, formError = null) }
        if (emailError != null || passwordError != null) return
        _state.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            try {
                account.login(s.email, s.password)
            } catch (e: ApiError.EmailConfirmationRequired) {
                _state.update { it.copy(confirmationEmail = e.email ?: s.email.trim()) }
            } catch (e: ApiError) {
                _state.update { it.copy(formError = e.messageRes) }
            }
            _state.update { it.copy(isSubmitting = false) }
        }
    }

    fun dismissError() = _state.update { it.copy(formError = null) }

    fun dismissConfirmation() = _state.update { it.copy(confirmationEmail = null) }

    fun resendConfirmation() {
        val email = _state.value.confirmationEmail ?: return
        if (_state.value.isResending) return
        _state.update { it.copy(isResending = true) }
        viewModelScope.launch {
            try {
                account.resendConfirmation(email)
                _state.update { it.copy(confirmationEmail = null) }
                messages.send(UiMessage(R.string.confirmation_link_sent))
            } catch (e: ApiError) {
                messages.send(e)
            }
            _state.update { it.copy(isResending = false) }
        }
    }
}

data class ForgotPasswordUiState(
    val email: String = "",
    @StringRes val emailError: Int? = null,
    val isSubmitting: Boolean = false,
    val isSent: Boolean = false,
)

class ForgotPasswordViewModel(private val account: AccountRepository, email: String) : ViewModel() {
    private val _state = MutableStateFlow(ForgotPasswordUiState(email = email))
    val state: StateFlow<ForgotPasswordUiState> = _state.asStateFlow()
    val messages = MessageChannel()

    fun onEmailChange(value: String) = _state.update { it.copy(email = value, emailError = null) }

    fun submit() {
        val s = _state.value
        if (s.isSubmitting) return
        if (!isValidEmail(s.email)) {
            _state.update { it.copy(emailError = R.string.validation_email) }
            return
        }
        _state.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            try {
                account.requestPasswordReset(s.email)
                _state.update { it.copy(isSent = true) }
            } catch (e: ApiError) {
                messages.send(e)
            }
            _state.update { it.copy(isSubmitting = false) }
        }
    }
}

class RegisterViewModel(private val account: AccountRepository) : ViewModel() {
    private val _state = MutableStateFlow(RegisterUiState())
    val state: StateFlow<RegisterUiState> = _state.asStateFlow()

    /** The typed referral code, normalized; null when the field is empty or not a code. */
    val referralCode: String? get() = ReferralCode.parse(_state.value.referralInput)

    fun onEmailChange(value: String) = edit { it.copy(email = value) }

    fun onPasswordChange(value: String) = edit { it.copy(password = value) }

    fun onConfirmationChange(value: String) = edit { it.copy(confirmation = value) }

    fun onReferralChange(value: String) = edit { it.copy(referralInput = value) }

    fun onAcceptTermsChange(value: Boolean) = edit { it.copy(acceptTerms = value) }

    fun onAllowEmailsChange(value: Boolean) = edit { it.copy(allowEmails = value) }

    fun dismissServerError() = _state.update { it.copy(serverError = null) }

    /** The server claims the referral code sent with the registration. */
    fun submit() {
        if (_state.value.isSubmitting) return
        val s = validated(_state.value.copy(hasAttemptedSubmit = true, serverError = null))
        _state.value = s
        val errors = listOf(s.emailError, s.passwordError, s.confirmationError, s.referralError, s.termsError)
        if (errors.any { it != null }) return
        _state.value = s.copy(isSubmitting = true)
        viewModelScope.launch {
            try {
                account.register(s.email, s.password, s.allowEmails, referralCode)
                _state.update { it.copy(isRegistered = true) }
            } catch (e: ApiError) {
                _state.update { it.copy(serverError = e.messageRes) }
            }
            _state.update { it.copy(isSubmitting = false) }
        }
    }

    /** After the first submit, every edit checks the form again. */
    private fun edit(change: (RegisterUiState) -> RegisterUiState) =
        _state.update { change(it).let { s -> if (s.hasAttemptedSubmit) validated(s) else s } }

    private fun validated(s: RegisterUiState) = s.copy(
        emailError = if (isValidEmail(s.email)) null else R.string.validation_email,
        passwordError = if (s.rules.allMet) null else R.string.validation_new_password,
        confirmationError = if (s.confirmation == s.password) null else R.string.passwords_dont_match,
        referralError = if (s.referralInput.isBlank() || ReferralCode.parse(s.referralInput) != null) null
        else R.string.referral_code_invalid,
        termsError = if (s.acceptTerms) null else R.string.please_accept_terms,
    )
}

class SocialSignInViewModel(
    private val account: AccountRepository,
    private val appleSignIn: AppleSignIn,
    private val referrals: ReferralRepository,
) : ViewModel() {
    private val google = MutableStateFlow(SocialSignInUiState())
    val state: StateFlow<SocialSignInUiState> = combine(google, appleSignIn.state) { g, apple ->
        g.copy(appleState = apple)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, SocialSignInUiState(appleState = appleSignIn.state.value))

    fun dismissError() {
        google.update { it.copy(googleError = null) }
        if (appleSignIn.state.value is AppleSignInState.Failed) appleSignIn.reset()
    }

    /** A user cancel shows nothing; the referral code is claimed once signed in. */
    fun signInWithGoogle(referralCode: String?, requestToken: suspend () -> String) {
        if (state.value.isBusy) return
        dismissError()
        google.update { it.copy(isGoogleSubmitting = true) }
        viewModelScope.launch {
            try {
                account.signInWithGoogle(requestToken())
                referrals.claimAfterSignIn(referralCode)
            } catch (e: Exception) {
                val error = ApiError.from(e)
                if (error !is ApiError.Cancelled) google.update { it.copy(googleError = error.messageRes) }
            }
            google.update { it.copy(isGoogleSubmitting = false) }
        }
    }

    fun signInWithApple(context: Context, referralCode: String?) {
        if (state.value.isBusy) return
        dismissError()
        appleSignIn.start(context, referralCode)
    }

    /** Back in the app while the Apple page was open and no sign-in link came: it was left unfinished. */
    fun onResumed() {
        if (appleSignIn.state.value == AppleSignInState.InBrowser) appleSignIn.reset()
    }
}
