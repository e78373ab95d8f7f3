/*
 * Forwards each search query string unchanged to CompareListViewModel.onSearchChange as a
 * callback.
 */
package app.meldarix.feature.compare

internal class CompareSearchChange(
    private val viewModel: CompareListViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) = viewModel.onSearchChange(query)
}
