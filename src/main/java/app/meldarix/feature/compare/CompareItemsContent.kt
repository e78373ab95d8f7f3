/*
 * Renders the list entry at a given index as a swipeable comparison row. It reads the
 * CompareListItem at that index and builds a compare-again swipe action, enabled only while no
 * restart request is pending for the item. Whether the row is open comes from the shared
 * openRowId. The restart and open-state callbacks are kept in composer slots and rebuilt only when
 * their inputs are flagged as changed. The row body is delegated to CompareRowContent, which gets
 * the item, onOpen and selectedId.
 */
package app.meldarix.feature.compare

import androidx.compose.foundation.lazy.b
import androidx.compose.material.icons.outlined.o0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.k0
import androidx.compose.runtime.y
import androidx.compose.ui.graphics.vector.a
import androidx.compose.ui.i

import app.meldarix.R
import app.meldarix.data.model.CompareListItem
import app.meldarix.data.model.CompareStatus
import app.meldarix.ui.components.SwipeAction
import app.meldarix.ui.components.SwipeActionsRow

class CompareItemsContent(
    private val items: List<Any?>,
    private val vm: CompareListViewModel,
    private val restartRequests: k0<Set<String>>,
    private val openRowId: y<String?>,
    private val onOpen: (String) -> Unit,
    private val selectedId: String?,
) : Function4<b, Int, g, Int, Unit> {
    override fun invoke(
        scope: b,
        index: Int,
        composer: g,
        changed: Int,
    ) {
        h.e(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Compose change flags for the item scope and the index
        var dirty = changed
        // Scope flags live in bits 0b0110 and index flags in bits 0b00110000. Each is filled from
        // composer.V or composer.g only when the caller left both of its bits clear.
        if (changed and 0b0110 == 0) {
            dirty =
                    dirty or
                            if (composer.V(scope)) {
                                0b0100
                            } else {
                                0b0010
                            }
        }
        // Example: with changed 0 the index adds 0b0100000 or 0b0010000 to dirty, on top of the
        // scope bits set above.
        if (changed and 0b00110000 == 0) {
            dirty = dirty or if (composer.g(index)) 0b0100000 else 0b0010000
        }
        // The first argument is false only when the masked bits equal 0b10010010, for example
        // scope flag 0b10, index flag 0b10000 and bit 0b10000000 all set.
        if (composer.C(dirty and 0b10010011 != 0b10010010, dirty and 0b0001)) {
            if (h.c()) {
                h.i(
                        802480018,
                        dirty,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // The cast throws ClassCastException if items holds anything other than a
            // CompareListItem at this index.
            val item = this.items[index] as CompareListItem
            composer.W(-769423632)
            h.e(
                    composer,
                    "CN(item)*307@14300L38,309@14445L25,314@14752L81,316@14924L166,311@14522L568:CompareScreen.kt#l25ih0",
            )
            val icon: a = o0.a(androidx.compose.material.icons.a.c.a)
            val label = androidx.compose.ui.res.b.b(R.string.compare_again, composer, 0)
            // Once the item's id is among the restart request ids, the action is built with
            // enabled false until that id leaves the set.
            val canRestart = !restartRequestIds(restartRequests).contains(item.id)
            h.g(composer, 252282204, "CC(remember):CompareScreen.kt#9igjgp")
            // A new CompareRestart is built when vm or item is flagged by composer.j. Otherwise
            // the stored one is reused, so the swipe action keeps the same callback instance
            // across recompositions.
            val restartChanged = composer.j(vm) or composer.j(item)
            var restart = composer.e()
            if (restartChanged || restart === g.a_4.a()) {
                restart = CompareRestart(vm, item)
                composer.M(restart)
            }
            val onRestart = restart as () -> Unit
            h.f(composer)
            val action = SwipeAction(icon, label, enabled = canRestart, onClick = onRestart)
            // Only finished comparisons can be started again
            val actions = if (item.status == CompareStatus.Done) listOf(action) else emptyList()
            // Only one row can match, because openRowId holds a single id; a null value leaves
            // every row closed.
            val open = selectedRowId(openRowId) == item.id
            h.g(composer, 252292084, "CC(remember):CompareScreen.kt#9igjgp")
            // openRowId is not checked here, so the stored CompareRowSelect keeps its original
            // state holder until the item changes.
            val selectChanged = composer.j(item)
            var select = composer.e()
            if (selectChanged || select === g.a_4.a()) {
                select = CompareRowSelect(item, openRowId)
                composer.M(select)
            }
            val onOpenChange = select as (Boolean) -> Unit
            h.f(composer)
            // Rows whose status is not Done get an empty action list, so they are still wrapped in
            // SwipeActionsRow but offer no swipe action.
            SwipeActionsRow(
                    actions,
                    open,
                    onOpenChange,
                    scope.b(i.a_4),
                    androidx.compose.runtime.internal.b.c(
                            2096845016,
                            true,
                            CompareRowContent(
                                    item,
                                    onOpen,
                                    selectedId,
                            ),
                            composer,
                            54,
                    ) as Function3<(() -> Unit) -> Unit, g, Int, Unit>,
                    composer,
                    24576,
                    0,
            )
            composer.K()
            if (h.c()) {
                h.h()
            }
        } else {
            composer.z()
        }
    }
}
