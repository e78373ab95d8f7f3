/*
 * Maps a list index to the content type computed from that item, which may be null.
 */
package app.meldarix.feature.chat

private class ChatItemTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(
        items[index]
    )
}
