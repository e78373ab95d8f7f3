/*
 * Turns a position into the content type of the item at that index, which may be null.
 */
package app.meldarix.feature.checks

import app.meldarix.data.model.ResearchListItem

internal class ItemContentTypeAt(
    private val contentType: (ResearchListItem) -> Any?,
    private val items: List<ResearchListItem>,
): (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
