/*
 * Turns a position into the content type of the item at that index, which may be null.
 */
package app.meldarix.feature.checks

internal class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
): (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
