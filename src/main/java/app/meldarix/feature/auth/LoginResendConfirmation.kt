/*
 * Adapts LoginViewModel.resendConfirmation into a reusable no-argument callback object.
 */
package app.meldarix.feature.auth

internal class LoginResendConfirmation(
    private val viewModel: LoginViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.resendConfirmation()
    }
}
