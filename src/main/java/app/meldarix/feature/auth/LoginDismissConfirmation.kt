/*
 * Adapts LoginViewModel.dismissConfirmation into a reusable no-argument callback object.
 */
package app.meldarix.feature.auth

internal class LoginDismissConfirmation(
    private val viewModel: LoginViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissConfirmation()
    }
}
