/*
 * The signed-in account: sign-in and registration, the session tokens, the profile, the terms
 * gate and the account settings. Signing out clears the tokens; AppContainer clears the rest of
 * the session when it sees the sign-in state drop, whether by logout or by a refused refresh.
 */
package app.meldarix.data.repository

import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.TermsGate
import app.meldarix.core.network.apiCall
import app.meldarix.core.storage.TokenStore
import app.meldarix.data.model.AcceptTermsRequest
import app.meldarix.data.model.ChangePasswordRequest
import app.meldarix.data.model.CodeRequest
import app.meldarix.data.model.Criterion
import app.meldarix.data.model.CriterionRequest
import app.meldarix.data.model.CriterionStateRequest
import app.meldarix.data.model.EmailRequest
import app.meldarix.data.model.IdTokenRequest
import app.meldarix.data.model.LoginRequest
import app.meldarix.data.model.NotificationSettings
import app.meldarix.data.model.PublicReportKind
import app.meldarix.data.model.PublicReportRequest
import app.meldarix.data.model.RegisterRequest
import app.meldarix.data.model.TokenPair
import app.meldarix.data.model.UserProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tokens live in TokenStore and the profile lives here. This class never clears one without the
 * other being handled: logout and delete clear the tokens, and clearSession clears the profile and
 * gate.
 */
class AccountRepository(
    private val api: MeldaRixApi,
    private val tokens: TokenStore,
    private val termsGate: TermsGate,
    /** Runs before the session ends, while its token still counts (push token removal). */
    private val beforeLogout: suspend () -> Unit = {},
) {
    // Null until refreshProfile first succeeds, and again after clearSession.
    private val _profile = MutableStateFlow<UserProfile?>(null)
    val profile: StateFlow<UserProfile?> = _profile.asStateFlow()

    // The gate's own flow, so AuthInterceptor raising it shows here at once.
    val termsAcceptanceRequired: StateFlow<Boolean> = termsGate.required

    // Returns TokenStore's flow, which turns false on logout, account deletion or any other
    // TokenStore.clear.
    fun isLoggedIn(): StateFlow<Boolean> = tokens.isLoggedIn

    // The e-mail is trimmed but the password is not. If the call throws, signIn never runs and
    // nothing is stored.
    suspend fun login(email: String, password: String) =
        signIn(apiCall { api.login(LoginRequest(email.trim(), password)) })

    // Nothing is stored on success, because the register endpoint returns no tokens.
    suspend fun register(email: String, password: String, allowEmails: Boolean, referralCode: String?) =
        apiCall { api.register(RegisterRequest(email.trim(), password, allowEmails, referralCode)) }

    suspend fun resendConfirmation(email: String) = apiCall { api.resendConfirmation(EmailRequest(email.trim())) }

    suspend fun requestPasswordReset(email: String) = apiCall { api.requestPasswordReset(EmailRequest(email.trim())) }

    suspend fun signInWithGoogle(idToken: String) = signIn(apiCall { api.signInWithGoogle(IdTokenRequest(idToken)) })

    suspend fun signInWithApple(code: String) = signIn(apiCall { api.signInWithApple(CodeRequest(code)) })

    // The gate is lowered before the tokens are saved. Anyone reacting to isLoggedIn turning true
    // then already sees no leftover terms requirement.
    private fun signIn(pair: TokenPair) {
        termsGate.clear()
        tokens.save(pair)
    }

    // If the call throws, the exception propagates and the previous profile stays in place.
    suspend fun refreshProfile() {
        _profile.value = apiCall { api.profile() }
    }

    // The gate is cleared only after the server accepts. A failure leaves it raised.
    suspend fun acceptTerms(allowEmails: Boolean) {
        apiCall { api.acceptTerms(AcceptTermsRequest(allowEmails)) }
        termsGate.clear()
    }

    /** The server session is ended best effort; the local one always is. */
    suspend fun logout() {
        // Runs first, while the access token is still stored and sent by AuthInterceptor.
        beforeLogout()
        // Any failure of the server logout is swallowed, so the local sign-out below still
        // happens.
        runCatching { apiCall { api.logout() } }
        // Clearing the tokens drops isLoggedIn. The profile and gate are reset separately through
        // clearSession.
        tokens.clear()
    }

    /** Forgets the signed-in user's data; called once the tokens are gone. */
    fun clearSession() {
        // Leaves the tokens alone. They must already be gone, as the doc comment requires.
        _profile.value = null
        termsGate.clear()
    }

    suspend fun changePassword(current: String, new: String) =
        apiCall { api.changePassword(ChangePasswordRequest(current, new)) }

    // The tokens are cleared only if deletion succeeded. A failed call keeps the user signed in.
    suspend fun deleteAccount() {
        apiCall { api.deleteAccount() }
        tokens.clear()
    }

    suspend fun notificationSettings(): NotificationSettings = apiCall { api.notificationSettings() }

    suspend fun updateNotificationSettings(settings: NotificationSettings): NotificationSettings =
        apiCall { api.updateNotificationSettings(settings) }

    // Unwraps UrlResponse to the bare URL.
    suspend fun accountLink(): String = apiCall { api.accountLink() }.url

    // The profile is reloaded after the criterion is created. If that reload throws, the exception
    // escapes even though the criterion already exists on the server.
    suspend fun addCriterion(label: String): Criterion = apiCall { api.addCriterion(CriterionRequest(label)) }
        .also { refreshProfile() }

    // Reloads the profile so preferredCriteria shows the new state.
    suspend fun setCriterionState(id: String, state: Boolean) {
        apiCall { api.setCriterionState(id, CriterionStateRequest(state)) }
        refreshProfile()
    }

    // Reloads the profile after the deletion, with the same failure rule as adding.
    suspend fun deleteCriterion(id: String) {
        apiCall { api.deleteCriterion(id) }
        refreshProfile()
    }

    // Returns only the link URL for the given report kind and id.
    suspend fun publicReportLink(kind: PublicReportKind, id: String): String =
        apiCall { api.publicReportLink(PublicReportRequest(kind, id)) }.url
}
