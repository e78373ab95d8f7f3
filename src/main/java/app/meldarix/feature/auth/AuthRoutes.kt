/*
 * The destinations of the sign-in navigation graph (AuthFlow), and the view-model store a screen
 * outside any navigation graph gives its own view models (AcceptTermsScreen).
 */
package app.meldarix.feature.auth

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlinx.serialization.Serializable

@Serializable
object WelcomeRoute

@Serializable
object LoginRoute

@Serializable
object RegisterRoute

@Serializable
object RegisterSuccessRoute

/** [email] prefills the reset form with what the login form held. */
@Serializable
data class ForgotPasswordRoute(val email: String)

/** A store the screen clears itself when it leaves the composition. */
class ScreenViewModelStoreOwner : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
}
