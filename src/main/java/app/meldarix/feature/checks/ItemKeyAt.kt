/*
 * Turns a position into the key of the item at that index; out-of-range indices throw.
 */
package app.meldarix.feature.checks

internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
): (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
