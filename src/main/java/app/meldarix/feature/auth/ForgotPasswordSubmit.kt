/*
 * Adapts ForgotPasswordViewModel.submit into a reusable no-argument callback object.
 */
package app.meldarix.feature.auth

internal class ForgotPasswordSubmit(
    private val viewModel: ForgotPasswordViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}
