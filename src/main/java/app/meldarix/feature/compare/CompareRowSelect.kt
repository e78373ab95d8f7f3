/*
 * Updates the shared open-row id when a row's swipe state opens or closes, so the holder always
 * stores one row id or none.
 */
package app.meldarix.feature.compare

import androidx.compose.runtime.MutableState

import app.meldarix.data.model.CompareListItem

internal class CompareRowSelect(
    private val item: CompareListItem,
    private val openRowId: MutableState<String?>,
) : Function1<Boolean, Unit> {
    override fun invoke(open: Boolean) {
        openRowId.value =
                if (open) {
                    item.id
                } else {
                    // Closing only clears the open row when it is this one
                    val current = openRowId.value
                    // Example: row "b" is open and row "a" reports closing; current is "b", so "b"
                    // is kept, and only a close from "b" sets null.
                    if (current != item.id) {
                        current
                    } else {
                        null
                    }
                }
    }
}
