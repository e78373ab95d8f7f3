/*
 * Draws one comparison row inside the swipe container, which supplies the onRowClick wrapper. It
 * builds a CompareRowClick and keeps it in a composer slot. That instance is reused until
 * onRowClick, onOpen or the item is flagged as changed. The row is passed to CompareRow and marked
 * selected when its id equals selectedId.
 */
package app.meldarix.feature.compare

import androidx.compose.runtime.g
import androidx.compose.runtime.h

import app.meldarix.data.model.CompareListItem

internal class CompareRowContent(
    private val item: CompareListItem,
    private val onOpen: (String) -> Unit,
    private val selectedId: String?,
) : Function3<(() -> Unit) -> Unit, g, Int, Unit> {
    override fun invoke(
        onRowClick: (() -> Unit) -> Unit,
        composer: g,
        changed: Int,
    ) {
        h.e(composer, "CN(onRowClick)317@14995L34,317@14968L96:CompareScreen.kt#l25ih0")
        // Compose change flags for the onRowClick parameter
        var dirty = changed
        // When the caller supplies no flag for onRowClick (bits 0b110 both clear), the flag is set
        // to 0b100 or 0b010 depending on composer.j.
        if (changed and 0b110 == 0) {
            dirty = dirty or if (composer.j(onRowClick)) 0b0100 else 0b0010
        }
        // Example: dirty 0b10010 makes the first argument false, while dirty 0b10100 makes it
        // true; the else branch calls composer.z instead of drawing the row.
        if (composer.C(dirty and 0b10011 != 0b10010, dirty and 0b0001)) {
            if (h.c()) {
                h.i(
                        2096845016,
                        dirty,
                        -1,
                        "app.meldarix.feature.compare.CompareScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CompareScreen.kt:317)",
                )
            }
            val item = this.item
            h.g(composer, 728400858, "CC(remember):CompareScreen.kt#9igjgp")
            // Bits 0b1110 equal to 0b0100 mean onRowClick was flagged, either by the check above
            // or by the caller. In that case a new CompareRowClick is built even if onOpen and
            // item show no change.
            val invalid = (dirty and 0b1110 == 0b0100) or composer.V(onOpen) or composer.j(this.item)
            var result = composer.e()
            if (invalid || result === g.a_4.a()) {
                result = CompareRowClick(onRowClick, onOpen, this.item)
                composer.M(result)
            }
            val onClick = result as () -> Unit
            h.f(composer)
            // A null selectedId selects no row, since item ids, which are passed to onOpen as
            // String, are never null.
            CompareRow(
                    item,
                    onClick,
                    item.id == selectedId,
                    null,
                    composer,
                    CompareListItem.`$stable`,
                    0b1000,
            )
            if (h.c()) {
                h.h()
            }
        } else {
            composer.z()
        }
    }
}
