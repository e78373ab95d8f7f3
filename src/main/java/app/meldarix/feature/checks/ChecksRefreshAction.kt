/*
 * Callback that triggers a view model refresh each time it runs.
 */
package app.meldarix.feature.checks

internal class ChecksRefreshAction(private val viewModel: ChecksViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
