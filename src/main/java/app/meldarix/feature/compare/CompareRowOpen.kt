/*
 * Calls onOpen with this item's id when invoked, carrying no other state.
 */
package app.meldarix.feature.compare

import app.meldarix.data.model.CompareListItem

internal class CompareRowOpen(
    private val onOpen: (String) -> Unit,
    private val item: CompareListItem,
) : Function0<Unit> {
    override fun invoke() {
        onOpen(item.id)
    }
}
