/*
 * Wraps a ChatViewModel so that invoking this function calls its load method.
 */
package app.meldarix.feature.chat

internal class ChatViewModelLoad(
    private val viewModel: ChatViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
