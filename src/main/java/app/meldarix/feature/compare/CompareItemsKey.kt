/*
 * Maps a list index to key(items[index]); an out-of-range index throws.
 */
package app.meldarix.feature.compare

class CompareItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
