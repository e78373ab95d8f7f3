/*
 * Maps a list index to contentType(items[index]); an out-of-range index throws.
 */
package app.meldarix.feature.compare

class CompareItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
