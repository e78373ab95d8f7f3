/*
 * The criteria a research or compare is scored on: the user's criteria from the profile and which
 * of them are switched on. Criteria settings and the start sheets share it. In settings the
 * switches are saved to the profile; a start sheet that repeats an earlier check starts from that
 * check's criteria and keeps its switches to itself.
 */
package app.meldarix.feature.settings

import app.meldarix.data.model.Criterion
import app.meldarix.data.repository.AccountRepository
import app.meldarix.ui.components.MessageChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class CriteriaSelectionState(
    val criteria: List<Criterion> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val isAdding: Boolean = false,
)

class CriteriaSelection(
    private val account: AccountRepository,
    private val scope: CoroutineScope,
    private val messages: MessageChannel,
    prefilledIds: List<String>? = null,
) {
    /** The start sheet's own switches; null while they follow the profile. */
    private val localIds = MutableStateFlow(prefilledIds?.toSet())
    private val adding = MutableStateFlow(false)

    val state: StateFlow<CriteriaSelectionState> =
        combine(account.profile, localIds, adding) { profile, local, isAdding ->
            val criteria = profile?.preferredCriteria.orEmpty()
            CriteriaSelectionState(
                criteria = criteria,
                selectedIds = (local ?: criteria.filter { it.state }.map { it.id }.toSet())
                    .filterTo(mutableSetOf()) { id -> criteria.any { it.id == id } },
                isAdding = isAdding,
            )
        }.stateIn(scope, SharingStarted.Eagerly, CriteriaSelectionState())

    /** The switched-on criteria, in the profile's order. */
    val selectedIds: List<String>
        get() = state.value.let { s -> s.criteria.map { it.id }.filter { it in s.selectedIds } }

    fun toggle(criterion: Criterion, enabled: Boolean) {
        if (localIds.value != null) {
            localIds.update { ids -> ids?.let { if (enabled) it + criterion.id else it - criterion.id } }
        } else {
            scope.launch {
                runCatching { account.setCriterionState(criterion.id, enabled) }.onFailure { messages.send(it) }
            }
        }
    }

    fun add(label: String, onCleared: () -> Unit) {
        if (adding.value) return
        adding.value = true
        scope.launch {
            runCatching { account.addCriterion(label.trim()) }
                .onSuccess { added ->
                    localIds.update { it?.plus(added.id) }
                    onCleared()
                }
                .onFailure { messages.send(it) }
            adding.value = false
        }
    }

    fun delete(criterion: Criterion) {
        scope.launch {
            runCatching { account.deleteCriterion(criterion.id) }
                .onSuccess { localIds.update { it?.minus(criterion.id) } }
                .onFailure { messages.send(it) }
        }
    }
}
