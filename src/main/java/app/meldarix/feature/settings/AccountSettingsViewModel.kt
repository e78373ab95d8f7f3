/*
 * Backs the account settings screen: the newsletter and reminder e-mail switches (kept on the
 * server), the change-password form with its rules, and deleting the account. A switch shows its
 * new value at once and goes back if the server refuses it. Deleting the account ends the session,
 * which takes the app back to sign-in.
 */
package app.meldarix.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.data.model.NotificationSettings
import app.meldarix.data.model.UserProfile
import app.meldarix.data.repository.AccountRepository
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.UiMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class AccountSettingsUiState(
    /** Null until the settings have loaded. */
    val notifications: NotificationSettings? = null,
    val currentPassword: String = "",
    val newPassword: String = "",
    val repeatPassword: String = "",
    val isChangingPassword: Boolean = false,
    val isDeleting: Boolean = false,
) {
    val rules: PasswordRules get() = PasswordRules.of(newPassword)
    val passwordsMatch: Boolean get() = newPassword == repeatPassword
    val canChangePassword: Boolean
        get() = currentPassword.isNotEmpty() && rules.allMet && passwordsMatch && !isChangingPassword
}

class AccountSettingsViewModel(private val account: AccountRepository) : ViewModel() {
    private val _state = MutableStateFlow(AccountSettingsUiState())
    val state: StateFlow<AccountSettingsUiState> = _state.asStateFlow()

    val profile: StateFlow<UserProfile?> = account.profile

    val messages = MessageChannel()

    init {
        viewModelScope.launch {
            runCatching { account.notificationSettings() }
                .onSuccess { n -> _state.update { it.copy(notifications = n) } }
                .onFailure { messages.send(it) }
        }
    }

    /** Applies [transform] at once and saves it; the old settings come back if saving fails. */
    fun updateNotifications(transform: (NotificationSettings) -> NotificationSettings) {
        val old = _state.value.notifications ?: return
        val new = transform(old)
        _state.update { it.copy(notifications = new) }
        viewModelScope.launch {
            runCatching { account.updateNotificationSettings(new) }
                .onFailure { e ->
                    _state.update { if (it.notifications == new) it.copy(notifications = old) else it }
                    messages.send(e)
                }
        }
    }

    fun onCurrentPassword(value: String) = _state.update { it.copy(currentPassword = value) }

    fun onNewPassword(value: String) = _state.update { it.copy(newPassword = value) }

    fun onRepeatPassword(value: String) = _state.update { it.copy(repeatPassword = value) }

    /** On success the form is cleared; a wrong current password comes back as a message. */
    fun changePassword() {
        val s = _state.value
        if (!s.canChangePassword) return
        _state.update { it.copy(isChangingPassword = true) }
        viewModelScope.launch {
            runCatching { account.changePassword(s.currentPassword, s.newPassword) }
                .onSuccess {
                    _state.update { it.copy(currentPassword = "", newPassword = "", repeatPassword = "") }
                    messages.send(UiMessage(R.string.password_changed))
                }
                .onFailure { messages.send(it) }
            _state.update { it.copy(isChangingPassword = false) }
        }
    }

    fun deleteAccount() {
        if (_state.value.isDeleting) return
        _state.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            runCatching { account.deleteAccount() }.onFailure { messages.send(it) }
            _state.update { it.copy(isDeleting = false) }
        }
    }
}
