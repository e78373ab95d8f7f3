/*
 * Wraps CompareListViewModel.retry as a no-argument callback for callers.
 */
package app.meldarix.feature.compare

internal class CompareRetry(
    private val viewModel: CompareListViewModel,
) : Function0<Unit> {
    override fun invoke() = viewModel.retry()
}
