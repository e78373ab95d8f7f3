/*
 * Drives one research report: loads the details, refreshes them while the research runs or when a
 * change event names it, and runs the header actions (favourite, compare, research again, chat).
 * Results and failures of the actions reach the screen through the message channel.
 */
package app.meldarix.feature.checks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.core.network.ApiError
import app.meldarix.core.storage.CompareListStore
import app.meldarix.data.model.ResearchDetails
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.data.repository.AccountRepository
import app.meldarix.data.repository.DataChange
import app.meldarix.data.repository.DataChanges
import app.meldarix.data.repository.HotelRepository
import app.meldarix.data.repository.ResearchRepository
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.UiMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ResearchDetailsViewModel(
    private val id: String,
    private val research: ResearchRepository,
    private val hotels: HotelRepository,
    private val account: AccountRepository,
    private val compareList: CompareListStore,
    changes: DataChanges,
) : ViewModel() {
    private val _state = MutableStateFlow(ResearchDetailsUiState())
    val state: StateFlow<ResearchDetailsUiState> = _state.asStateFlow()

    val compareItems: StateFlow<List<SavedCompareItem>> = compareList.items

    val messages = MessageChannel()

    init {
        load()
        viewModelScope.launch { research.markViewed(id) }
        changes.events.onEach { change ->
            when (change) {
                is DataChange.FavoriteChanged -> if (change.researchId == id) {
                    _state.update { it.copy(details = it.details?.copy(isFavorite = change.isFavorite)) }
                }
                is DataChange.ResearchUpdated -> if (change.researchId == id) refresh()
                DataChange.Resync -> refresh()
                else -> Unit
            }
        }.launchIn(viewModelScope)
    }

    /** Loads with the full-screen loader while there are no details yet. */
    fun load() {
        _state.update { it.copy(isLoading = true, error = null) }
        refresh()
    }

    /** Fetches the details again; on failure the last good details stay. */
    fun refresh() {
        viewModelScope.launch {
            try {
                val details = research.details(id)
                _state.update { it.copy(details = details, isLoading = false, error = null) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _state.update { it.copy(isLoading = false, error = ApiError.from(e).messageRes) }
            }
        }
    }

    /** The favourite flag follows the repository's change events, rolled back if the call fails. */
    fun toggleFavorite() {
        val details = _state.value.details ?: return
        viewModelScope.launch {
            try {
                research.setFavorite(id, !details.isFavorite)
                messages.send(UiMessage(if (!details.isFavorite) R.string.favorites_added else R.string.favorites_removed))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                messages.send(e)
            }
        }
    }

    /** Same rule as the history list: the hotel (placeId) is in compare under any search id. */
    fun isInCompare(details: ResearchDetails, items: List<SavedCompareItem>): Boolean =
        items.any { it.placeId == details.placeId }

    /** Removes every saved entry of this hotel, or adds it (its search id looked up if missing). */
    fun toggleCompare() {
        val details = _state.value.details ?: return
        val matching = compareList.items.value.filter { it.placeId == details.placeId }
        if (matching.isNotEmpty()) {
            matching.forEach { compareList.remove(it.searchId) }
            messages.send(UiMessage(R.string.compare_removed))
            return
        }
        runBusy {
            val searchId = details.searchId ?: hotels.byPlaceId(details.placeId).id
            compareList.add(
                SavedCompareItem(searchId, details.placeId, details.queryName, details.queryCountry, details.queryCity),
            )
            messages.send(UiMessage(R.string.compare_added))
        }
    }

    /** Looks up the hotel; a non-null restartHotel opens the start sheet. */
    fun prepareRestart() {
        val details = _state.value.details ?: return
        runBusy {
            val hotel = hotels.byPlaceId(details.placeId)
            _state.update { it.copy(restartHotel = hotel) }
        }
    }

    fun dismissRestart() = _state.update { it.copy(restartHotel = null) }

    /**
     * With a plan that includes research chats [onAllowed] runs at once; otherwise the screen
     * first asks whether to start the free chat.
     */
    fun requestChat(onAllowed: () -> Unit) {
        val plans = account.profile.value?.activePlans.orEmpty()
        if (plans.any { !it.isExpired && it.plan.researchChats }) {
            onAllowed()
        } else {
            _state.update { it.copy(showFreeChatConfirmation = true) }
        }
    }

    fun dismissFreeChat() = _state.update { it.copy(showFreeChatConfirmation = false) }

    /** One action at a time: isBusy shows the header spinner, and a failure becomes a message. */
    private fun runBusy(block: suspend () -> Unit) {
        if (_state.value.isBusy) return
        _state.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                messages.send(e)
            } finally {
                _state.update { it.copy(isBusy = false) }
            }
        }
    }
}
