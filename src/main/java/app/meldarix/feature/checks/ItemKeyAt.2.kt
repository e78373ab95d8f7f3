/*
 * Maps an index to the key computed from the item there.
 */
package app.meldarix.feature.checks

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
