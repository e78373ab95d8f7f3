/*
 * Wraps CompareDetailsViewModel.dismissReplace as a no-argument callback, calling it unchanged.
 */
package app.meldarix.feature.compare

internal class CompareDetailsDismissReplace(
    private val viewModel: CompareDetailsViewModel,
) : Function0<Unit> {
    override fun invoke() = viewModel.dismissReplace()
}
