/*
 * Maps an index to the content type of the item stored there.
 */
package app.meldarix.feature.checks

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
