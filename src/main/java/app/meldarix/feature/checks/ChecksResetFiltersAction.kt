/*
 * Callback resetting the view model's filters each time it runs.
 */
package app.meldarix.feature.checks

internal class ChecksResetFiltersAction(private val viewModel: ChecksViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetFilters()
    }
}
