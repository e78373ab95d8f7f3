/*
 * A callback that forwards each call to the view model's dismissFreeChat.
 */
package app.meldarix.feature.checks

internal class DismissFreeChatAction(
    private val viewModel: ResearchDetailsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissFreeChat()
    }
}
