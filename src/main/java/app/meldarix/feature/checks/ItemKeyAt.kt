/*
 * Turns a position into the key of the item at that index; out-of-range indices throw.
 */
package app.meldarix.feature.checks

import app.meldarix.data.model.ResearchListItem

internal class ItemKeyAt(
    private val key: (ResearchListItem) -> Any,
    private val items: List<ResearchListItem>,
): (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
