/*
 * Plain callback forwarding each search query unchanged to the view model.
 */
package app.meldarix.feature.checks

internal class ChecksSearchChangeFunction(private val viewModel: ChecksViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onSearchChange(query)
    }
}
