/*
 * Backs the criteria settings screen: the profile's criteria through a CriteriaSelection whose
 * switches are saved to the profile.
 */
package app.meldarix.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.data.model.UserProfile
import app.meldarix.data.repository.AccountRepository
import app.meldarix.ui.components.MessageChannel
import kotlinx.coroutines.flow.StateFlow

class CriteriaViewModel(account: AccountRepository) : ViewModel() {
    val messages = MessageChannel()

    val profile: StateFlow<UserProfile?> = account.profile

    val selection = CriteriaSelection(account, viewModelScope, messages)
}
