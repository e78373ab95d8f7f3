/*
 * Holds the accept-terms screen's state in one StateFlow and runs its two network actions. The
 * checkbox handlers edit that state. submit checks the terms box, marks the screen as submitting,
 * then accepts the terms and claims any pending referral, in that order. Any failure becomes a
 * message resource. logout runs on its own, but submit is refused while it is active.
 */
package app.meldarix.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.core.network.ApiError
import app.meldarix.data.repository.AccountRepository
import app.meldarix.data.repository.ReferralRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AcceptTermsViewModel(
    private val account: AccountRepository,
    private val referrals: ReferralRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(AcceptTermsUiState())
    val state: StateFlow<AcceptTermsUiState> = _state.asStateFlow()

    fun onAcceptTermsChange(value: Boolean) {
        _state.update {
            it.copy(
                acceptTerms = value,
                termsError = if (value) null else it.termsError,
            )
        }
    }

    fun onAllowEmailsChange(value: Boolean) {
        _state.update { it.copy(allowEmails = value) }
    }

    fun submit() {
        // One snapshot is read, so the checks and the allowEmails value sent later agree even if
        // the user toggles during the request.
        val snapshot = _state.value
        if (snapshot.acceptTerms.not()) {
            _state.update { it.copy(termsError = R.string.please_accept_terms) }
            return
        }
        // This guard comes after the terms check, so an unticked box still shows its error during
        // a running logout.
        if (snapshot.isSubmitting || snapshot.isLoggingOut) return

        _state.update { it.copy(isSubmitting = true, serverError = null) }
        viewModelScope.launch {
            try {
                account.acceptTerms(allowEmails = snapshot.allowEmails)
                // This runs only if acceptTerms returned without throwing.
                referrals.claimPendingAfterTermsAccepted()
            } catch (e: Exception) {
                val error = ApiError.from(e)
                // A cancelled request shows no error message.
                _state.update {
                    it.copy(
                        serverError = if (error is ApiError.Cancelled) null else error.messageRes,
                    )
                }
            }
            // The flag clears after both success and a caught failure.
            _state.update { it.copy(isSubmitting = false) }
        }
    }

    /** Signs out; ignored while a logout is already running. */
    fun logout() {
        // The flag is set before launching, so a repeated tap returns here.
        if (_state.value.isLoggingOut) return
        _state.update { it.copy(isLoggingOut = true) }
        viewModelScope.launch {
            account.logout()
            _state.update { it.copy(isLoggingOut = false) }
        }
    }
}
