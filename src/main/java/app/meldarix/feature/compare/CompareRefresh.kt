/*
 * Wraps CompareListViewModel.refresh as a no-argument callback for callers.
 */
package app.meldarix.feature.compare

internal class CompareRefresh(
    private val viewModel: CompareListViewModel,
) : Function0<Unit> {
    override fun invoke() = viewModel.refresh()
}
