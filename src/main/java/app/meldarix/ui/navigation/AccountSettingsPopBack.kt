/*
 * Callback popping the held NavController's back stack; the returned Boolean is ignored.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class AccountSettingsPopBack(val navController: NavController): () -> Unit {
  override operator fun invoke() { navController.popBackStack() }

}
