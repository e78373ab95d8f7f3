/*
 * Adapts LoginViewModel.dismissError into a reusable no-argument callback object.
 */
package app.meldarix.feature.auth

internal class LoginDismissError(
    private val viewModel: LoginViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissError()
    }
}
