/*
 * Drives the compare start sheet: the picked hotels from the compare list store, whether a compare
 * of them may start (checked again whenever the picks change), the criteria it will be scored on,
 * and the start itself. Removing and clearing edit the store directly.
 */
package app.meldarix.feature.compare

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.core.network.ApiError
import app.meldarix.core.storage.CompareListStore
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.data.repository.AccountRepository
import app.meldarix.data.repository.CompareRepository
import app.meldarix.data.repository.HotelRepository
import app.meldarix.feature.settings.CriteriaSelection
import app.meldarix.ui.components.MessageChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Whether a compare of the picked hotels may start, and what it costs. */
sealed class CompareEligibility {
    data object Checking : CompareEligibility()
    data object NotEnoughHotels : CompareEligibility()
    data object UnknownError : CompareEligibility()
    data class Allowed(val consumingQuota: Int) : CompareEligibility()
    data class NoQuota(val consumingQuota: Int) : CompareEligibility()
}

data class CompareStartUiState(
    val eligibility: CompareEligibility = CompareEligibility.Checking,
    val isStarting: Boolean = false,
)

class CompareStartViewModel(
    private val compare: CompareRepository,
    private val compareList: CompareListStore,
    private val hotels: HotelRepository,
    account: AccountRepository,
    prefilledCriteria: List<String>?,
) : ViewModel() {

    val items: StateFlow<List<SavedCompareItem>> = compareList.items

    val messages = MessageChannel()

    /** The criteria; a repeated compare starts from its own. */
    val criteria = CriteriaSelection(account, viewModelScope, messages, prefilledCriteria)

    /** Bumped by [recheckEligibility] to run the check again for the same picks. */
    private val recheck = MutableStateFlow(0)
    private val starting = MutableStateFlow(false)

    /**
     * Checked again whenever the picks change and each time the sheet starts collecting it, so a
     * balance spent elsewhere is seen when the sheet opens again.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val state: StateFlow<CompareStartUiState> = combine(
        combine(items, recheck) { list, _ -> list }.transformLatest { list ->
            if (list.size < 2) {
                emit(CompareEligibility.NotEnoughHotels)
            } else {
                emit(CompareEligibility.Checking)
                emit(eligibility(list))
            }
        },
        starting,
    ) { eligibility, isStarting -> CompareStartUiState(eligibility, isStarting) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), CompareStartUiState())

    private suspend fun eligibility(items: List<SavedCompareItem>): CompareEligibility = try {
        CompareEligibility.Allowed(compare.consumingQuota(items.map { it.searchId }))
    } catch (e: ApiError.NoResearchesLeft) {
        CompareEligibility.NoQuota(e.consumingQuota)
    } catch (e: ApiError) {
        CompareEligibility.UnknownError
    }

    /** Asks the backend to prepare the picked hotels' platform links while the sheet is shown; the picks only shrink there. */
    suspend fun prepareLinksWhileShown() {
        hotels.prepareLinks(items.value.map { it.searchId })
    }

    fun recheckEligibility() { recheck.update { it + 1 } }

    fun remove(item: SavedCompareItem) = compareList.remove(item.searchId)

    fun clear() = compareList.clear()

    /** Starts the compare of the picks on the chosen criteria; [onStarted] gets the new id. */
    fun start(onStarted: (String) -> Unit) {
        if (starting.value) return
        starting.value = true
        viewModelScope.launch {
            try {
                onStarted(compare.start(items.value.map { it.searchId }, criteria.selectedIds))
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Exception) {
                messages.send(throwable)
            } finally {
                starting.value = false
            }
        }
    }
}
