/*
 * Adapts LoginViewModel.onEmailChange into a reusable (String) -> Unit callback object.
 */
package app.meldarix.feature.auth

internal class LoginEmailChange(
    private val viewModel: LoginViewModel,
) : (String) -> Unit {
    override fun invoke(email: String) {
        viewModel.onEmailChange(email)
    }
}
