/*
 * Drives one compare's details screen: loads the compare, refreshes it while it runs or when a
 * change event names it, and prepares "compare again": the compare's hotels replace the picks
 * (after a confirmation when there are picks already) and its criteria go to the start sheet.
 */
package app.meldarix.feature.compare

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.core.network.ApiError
import app.meldarix.core.storage.CompareListStore
import app.meldarix.data.model.CompareDetails
import app.meldarix.data.repository.CompareRepository
import app.meldarix.data.repository.DataChange
import app.meldarix.data.repository.DataChanges
import app.meldarix.ui.components.MessageChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class CompareDetailsUiState(
    val details: CompareDetails? = null,
    val isLoading: Boolean = true,
    @StringRes val error: Int? = null,
    val showReplaceConfirmation: Boolean = false,
    /** Criteria of the repeated compare; non-null shows the start sheet. */
    val restartCriteria: List<String>? = null,
)

class CompareDetailsViewModel(
    private val id: String,
    private val compare: CompareRepository,
    private val compareList: CompareListStore,
    changes: DataChanges,
) : ViewModel() {

    private val _state = MutableStateFlow(CompareDetailsUiState())
    val state: StateFlow<CompareDetailsUiState> = _state.asStateFlow()

    val messages = MessageChannel()

    init {
        load()
        changes.events.onEach { change ->
            if (change == DataChange.Resync || (change is DataChange.CompareUpdated && change.compareId == id)) refresh()
        }.launchIn(viewModelScope)
    }

    /** Loads with the full-screen loader while nothing is shown yet. */
    fun load() {
        _state.update { it.copy(isLoading = true, error = null) }
        fetch()
        viewModelScope.launch { compare.markViewed(id) }
    }

    /** Refetches quietly; the shown details stay until the new ones arrive. */
    fun refresh() = fetch()

    private fun fetch() {
        viewModelScope.launch {
            try {
                val details = compare.details(id)
                _state.update { it.copy(details = details, isLoading = false, error = null) }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Exception) {
                _state.update { it.copy(isLoading = false, error = ApiError.from(throwable).messageRes) }
            }
        }
    }

    /** Asks first when the picks would be replaced, unless [force]. */
    fun compareAgain(force: Boolean = false) {
        val details = _state.value.details ?: return
        if (!force && compareList.items.value.isNotEmpty()) {
            _state.update { it.copy(showReplaceConfirmation = true) }
            return
        }
        compareList.replace(details.compareAgainItems())
        _state.update { it.copy(showReplaceConfirmation = false, restartCriteria = details.criteria.map { c -> c.id }) }
    }

    fun dismissReplace() = _state.update { it.copy(showReplaceConfirmation = false) }

    fun dismissRestart() = _state.update { it.copy(restartCriteria = null) }
}
