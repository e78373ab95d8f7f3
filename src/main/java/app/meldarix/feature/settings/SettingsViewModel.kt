/*
 * Backs the settings tab: the signed-in profile, the web account link and logging out. The account
 * link is asked of the server on each tap, because it carries a short-lived sign-in token.
 */
package app.meldarix.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.data.model.UserProfile
import app.meldarix.data.repository.AccountRepository
import app.meldarix.ui.components.MessageChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The rows of the settings tab that open a section of their own. */
enum class SettingsSection { Usage, Account, Criteria }

class SettingsViewModel(private val account: AccountRepository) : ViewModel() {
    val profile: StateFlow<UserProfile?> = account.profile

    private val _isOpeningAccount = MutableStateFlow(false)
    val isOpeningAccount: StateFlow<Boolean> = _isOpeningAccount.asStateFlow()

    val messages = MessageChannel()

    /** Fetches the web account link and hands it to [open]; ignored while one is being fetched. */
    fun openAccountInBrowser(open: (String) -> Unit) {
        if (_isOpeningAccount.value) return
        _isOpeningAccount.value = true
        viewModelScope.launch {
            runCatching { account.accountLink() }
                .onSuccess(open)
                .onFailure { messages.send(it) }
            _isOpeningAccount.value = false
        }
    }

    fun logout() {
        viewModelScope.launch { account.logout() }
    }
}
