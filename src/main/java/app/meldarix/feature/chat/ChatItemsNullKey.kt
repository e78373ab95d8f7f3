/*
 * A single shared function that maps any list item to null.
 */
package app.meldarix.feature.chat

private object ChatItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(
        item: Any?
    ) = null
}
