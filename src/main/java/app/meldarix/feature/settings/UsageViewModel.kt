/*
 * Backs the usage screen: the profile's balance and plans, and a refresh that asks the server for
 * them again.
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

class UsageViewModel(private val account: AccountRepository) : ViewModel() {
    val profile: StateFlow<UserProfile?> = account.profile

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    val messages = MessageChannel()

    init {
        refresh()
    }

    /** Reloads the profile; ignored while a reload runs. */
    fun refresh() {
        if (_isRefreshing.value) return
        _isRefreshing.value = true
        viewModelScope.launch {
            runCatching { account.refreshProfile() }.onFailure { messages.send(it) }
            _isRefreshing.value = false
        }
    }
}
