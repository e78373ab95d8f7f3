/*
 * Callback that triggers a view model retry each time it runs.
 */
package app.meldarix.feature.checks

internal class ChecksRetryAction(private val viewModel: ChecksViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
