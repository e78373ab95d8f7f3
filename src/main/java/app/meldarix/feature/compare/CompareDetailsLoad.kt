/*
 * Wraps CompareDetailsViewModel.load as a no-argument callback object for callers.
 */
package app.meldarix.feature.compare

internal class CompareDetailsLoad(
    private val viewModel: CompareDetailsViewModel,
) : Function0<Unit> {
    override fun invoke() = viewModel.load()
}
