/*
 * Drives the research list screen: the filters and a debounced search term feed a PagedLoader
 * whose page call reads the current filters, and the loader's state is merged with final statuses
 * gathered from data-change events. Change events either patch the loaded items in place or reload
 * them silently. Compare, restart and favorite actions run in viewModelScope and report their
 * outcome through the message channel. The first init block's collector only touches loader after
 * a debounced emission, and the property initializers below have run by then.
 */
package app.meldarix.feature.checks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.core.storage.CompareListStore
import app.meldarix.core.util.PagedLoader
import app.meldarix.core.util.PagedState
import app.meldarix.data.model.Hotel
import app.meldarix.data.model.ResearchFilters
import app.meldarix.data.model.ResearchListItem
import app.meldarix.data.model.ResearchStatus
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.data.repository.DataChange
import app.meldarix.data.repository.DataChanges
import app.meldarix.data.repository.HotelRepository
import app.meldarix.data.repository.ResearchRepository
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.UiMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What "research again" starts from: the hotel and the criteria ids of the earlier research. */
data class RestartTarget(val hotel: Hotel, val criteriaIds: List<String>)

/** Estado da lista de pesquisas: filtros ativos + paginação. */
class ChecksViewModel(
    private val research: ResearchRepository,
    private val hotels: HotelRepository,
    private val compareList: CompareListStore,
    changes: DataChanges,
) : ViewModel() {

    private val _filters = MutableStateFlow(ResearchFilters())
    val filters: StateFlow<ResearchFilters> = _filters.asStateFlow()

    // Texto digitado no campo de busca; só é aplicado aos filtros (e dispara
    // a busca) após o debounce.
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    /**
     * Example: typing "  Lisboa " and pausing 400 ms sets search to "Lisboa" and reloads. If the
     * trimmed term equals the last one applied, nothing happens.
     */
    init {
        viewModelScope.launch {
            _searchText
                .drop(1) // ignora o estado inicial; a carga inicial já ocorreu
                .debounce(400)
                .map { it.trim() }
                .distinctUntilChanged()
                .collect { term -> _filters.update { it.copy(search = term) }; loader.reload() }
        }
    }

    fun onSearchChange(text: String) { _searchText.value = text }

    /** Mensagens transitórias para a tela. */
    val messages = MessageChannel()

    /**
     * The lambda reads _filters.value on every call, so reloads and loadMore always page with the
     * latest filters.
     */
    private val loader = PagedLoader(viewModelScope) { page -> research.page(page, _filters.value) }

    /** Status finais recebidos por evento, por id de pesquisa; aplicados aos
     * itens carregados pelo [loader] no combine() abaixo. */
    private val finalStatuses = MutableStateFlow<Map<String, DataChange.ResearchUpdated>>(emptyMap())

    /**
     * Each loaded item is passed its matching final-status entry, or null, through withFinal. When
     * the map is empty the loader state passes through untouched. Eager sharing keeps the combined
     * value current even without collectors.
     */
    val list: StateFlow<PagedState<ResearchListItem>> =
        combine(loader.state, finalStatuses) { state, finals ->
            if (finals.isEmpty()) state else state.copy(
                items = state.items.map { it.withFinal(finals[it.id]) },
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, PagedState())

    /** Itens do compare, lidos do store local. */
    val compareItems: StateFlow<List<SavedCompareItem>> = compareList.items

    /**
     * Matching is by placeId, not research id, so every research of the same hotel shows as in
     * compare.
     */
    fun isInCompare(item: ResearchListItem, items: List<SavedCompareItem>): Boolean {
        return items.any { it.placeId == item.placeId }
    }

    /** Ids com ação em andamento (comparar/reiniciar) — desabilitam a ação
     * correspondente para evitar requisições duplicadas. */
    private val _actionRequests = MutableStateFlow<Set<String>>(emptySet())
    val actionRequests: StateFlow<Set<String>> = _actionRequests.asStateFlow()

    init {
        loader.reload()

        // Events are collected for the whole life of the ViewModel.
        changes.events.onEach { change ->
            when (change) {
                is DataChange.FavoriteChanged ->
                    loader.updateItems { items ->
                        items.map { if (it.id == change.researchId) it.copy(isFavorite = change.isFavorite) else it }
                    }
                // A silent reload refetches without the regular loading state, so the list stays
                // visible while it updates.
                DataChange.ResearchListChanged -> loader.reload(silent = true)
                DataChange.Resync -> loader.reload(silent = true)
                // Status final (fora de andamento): anota no mapa para o
                // combine() acima aplicar; em todo caso recarrega em silêncio.
                is DataChange.ResearchUpdated -> {
                    // A null or in-progress status is not recorded, but the list is still reloaded
                    // below.
                    if (change.rawStatus != null && ResearchStatus.from(change.rawStatus)?.isInProgress() == false) {
                        finalStatuses.update { it + (change.researchId to change) }
                    }
                    loader.reload(silent = true)
                }
                // Não afetam esta lista.
                is DataChange.CompareListChanged -> Unit
                is DataChange.CompareUpdated -> Unit
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Any search term passed in is replaced by the applied one, and paging restarts from the first
     * page.
     */
    fun applyFilters(filters: ResearchFilters) {
        // Preserva o texto de busca; filtros avançados não alteram o campo.
        _filters.value = filters.copy(search = _filters.value.search)
        loader.reload()
    }

    /**
     * If the applied term was not empty, the search collector later sees "" after its debounce,
     * which differs from the last term, and reloads once more.
     */
    fun resetFilters() {
        _searchText.value = ""
        _filters.value = ResearchFilters()
        loader.reload()
    }

    /**
     * Only the reload flag differs among refresh, refreshSilently and retry; each restarts paging.
     */
    fun refresh() = loader.reload(userInitiated = true)

    fun refreshSilently() = loader.reload(silent = true)

    fun retry() = loader.reload()

    fun loadMore() = loader.loadMore()

    /** Adiciona/remove do compare sem sair da tela. A remoção é local; a
     * adição resolve o hotel pelo `placeId` antes de gravar no store. */
    fun toggleCompare(item: ResearchListItem) {
        // Every saved entry for this hotel is removed, each by its searchId, even when several
        // researches share the placeId.
        val matching = compareList.items.value.filter { it.placeId == item.placeId }
        if (matching.isNotEmpty()) {
            for (saved in matching) {
                compareList.remove(saved.searchId)
            }
            messages.send(UiMessage(R.string.compare_removed))
            return
        }
        // Adding needs a hotel lookup, so it is guarded per research id and any failure is sent as
        // a message.
        runAction(item.id) {
            val hotel = hotels.byPlaceId(item.placeId)
            compareList.add(
                SavedCompareItem(
                    hotel.id,
                    item.placeId,
                    item.queryName,
                    item.queryCountry,
                    item.queryCity,
                ),
            )
            messages.send(UiMessage(R.string.compare_added))
        }
    }

    /** Alvo do reinício: o hotel da pesquisa e os ids dos critérios dela,
     * buscados em paralelo. */
    private val _restartTarget = MutableStateFlow<RestartTarget?>(null)
    val restartTarget: StateFlow<RestartTarget?> = _restartTarget.asStateFlow()

    /**
     * Both requests run concurrently. If either fails, coroutineScope cancels the other,
     * restartTarget keeps its previous value and runAction reports the error.
     */
    fun prepareRestart(item: ResearchListItem) {
        runAction(item.id) {
            coroutineScope {
                val hotelDeferred = async { hotels.byPlaceId(item.placeId) }
                val detailsDeferred = async { research.details(item.id) }
                _restartTarget.value = RestartTarget(
                    hotelDeferred.await(),
                    detailsDeferred.await().criteria.map { it.id },
                )
            }
        }
    }

    /**
     * Clearing the target lets the screen drop the restart prompt.
     */
    fun dismissRestart() { _restartTarget.value = null }

    /**
     * Ids already pending are ignored, so a second tap does nothing until the first action ends.
     * Cancellation is rethrown rather than shown, and the finally block always frees the id, even
     * on error.
     */
    private fun runAction(id: String, block: suspend () -> Unit) {
        if (id in _actionRequests.value) return
        _actionRequests.update { it + id }
        viewModelScope.launch {
            try { block() }
            catch (cancellation: CancellationException) { throw cancellation }
            catch (throwable: Exception) { messages.send(throwable) }
            finally { _actionRequests.update { it - id } }
        }
    }

    /**
     * No duplicate guard here. The message is chosen from the value before the toggle: isFavorite
     * false gives favorites_added.
     */
    fun toggleFavorite(item: ResearchListItem) {
        viewModelScope.launch {
            try {
                research.setFavorite(item.id, !item.isFavorite)
                messages.send(
                    UiMessage(if (!item.isFavorite) R.string.favorites_added else R.string.favorites_removed),
                )
            } catch (throwable: Exception) {
                messages.send(throwable)
            }
        }
    }
}
