/*
 * Adapts LoginViewModel.onPasswordChange into a reusable (String) -> Unit callback object.
 */
package app.meldarix.feature.auth

internal class LoginPasswordChange(
    private val viewModel: LoginViewModel,
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.onPasswordChange(password)
    }
}
