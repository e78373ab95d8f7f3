/*
 * A callback that forwards each call to the view model's load.
 */
package app.meldarix.feature.checks

internal class LoadResearchDetailsAction(
    private val viewModel: ResearchDetailsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
