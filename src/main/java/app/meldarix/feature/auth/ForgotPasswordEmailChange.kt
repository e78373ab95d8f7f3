/*
 * Adapts ForgotPasswordViewModel.onEmailChange into a reusable (String) -> Unit callback object.
 */
package app.meldarix.feature.auth

internal class ForgotPasswordEmailChange(
    private val viewModel: ForgotPasswordViewModel,
) : (String) -> Unit {
    override fun invoke(email: String) {
        viewModel.onEmailChange(email)
    }
}
