/*
 * Hands onRowClick a CompareRowOpen for this item instead of calling onOpen itself, so onRowClick
 * decides whether and when opening runs.
 */
package app.meldarix.feature.compare

import app.meldarix.data.model.CompareListItem

internal class CompareRowClick(
    private val onRowClick: (() -> Unit) -> Unit,
    private val onOpen: (String) -> Unit,
    private val item: CompareListItem,
) : Function0<Unit> {
    override fun invoke() {
        onRowClick(CompareRowOpen(onOpen, item))
    }
}
