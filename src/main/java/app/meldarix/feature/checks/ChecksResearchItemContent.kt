/*
 * Builds the composable content for one research list row. It reads the item at the given index
 * and derives its compare and restart-request flags from the shared state sets. It then wraps a
 * ResearchRow in a SwipeActionsRow whose favorite, compare and restart actions call the view
 * model. Open-row state lives in the single shared openRowId, so only one row's id can be open at
 * a time.
 */
package app.meldarix.feature.checks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.meldarix.data.model.ResearchListItem
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.ui.components.SwipeActionsRow

// Content of one research list row, invoked from the lazy list's item content.
internal class ChecksResearchItemContent(
    private val items: List<ResearchListItem>,
    private val vm: ChecksViewModel,
    private val compareItems: State<List<SavedCompareItem>>,
    private val actionRequests: State<Set<String>>,
    private val openRowId: MutableState<String?>,
    private val onOpen: (String) -> Unit,
    private val selectedId: String?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val item = items[idx]
        val inCompare = vm.isInCompare(item, compareItems.value)
        val hasRestartRequest = actionRequests.value.contains(item.id)
        val swipeActions =
            researchSwipeActions(
                item = item,
                isInCompare = inCompare,
                isBusy = hasRestartRequest,
                onToggleFavorite = remember(vm, item) { { vm.toggleFavorite(item) } },
                onToggleCompare = remember(vm, item) { { vm.toggleCompare(item) } },
                onRestart = remember(vm, item) { { vm.prepareRestart(item) } },
            )
        val isOpen = openRowId.value == item.id
        // Opening a row claims the shared slot. Closing clears the slot only if this row still
        // holds it, so a stale row can't close another row: with the open id at "b", closing row
        // "a" leaves "b" open.
        val onOpenRowChange =
            remember(item) {
                { open: Boolean ->
                    openRowId.value = if (open) item.id else openRowId.value.takeIf { current -> current != item.id }
                }
            }
        SwipeActionsRow(
            actions = swipeActions,
            isOpen = isOpen,
            onOpenChange = onOpenRowChange,
            modifier = with(scope) { Modifier.animateItem() },
        ) { onRowClick ->
            val onItemClick =
                remember(onRowClick, onOpen, item) {
                    {
                        onRowClick { onOpen(item.id) }
                    }
                }
            ResearchRow(
                item = item,
                onClick = onItemClick,
                selected = item.id == selectedId,
            )
        }
    }
}
