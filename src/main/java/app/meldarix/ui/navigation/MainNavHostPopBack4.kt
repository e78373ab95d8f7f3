/*
 * Callback popping the held NavController's back stack; the returned Boolean is ignored.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class MainNavHostPopBack4(val navController: NavController): kotlin.jvm.functions.Function0<kotlin.Unit> {
  override operator fun invoke() { navController.popBackStack() }

}
