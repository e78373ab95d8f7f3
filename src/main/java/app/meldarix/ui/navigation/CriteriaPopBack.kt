/*
 * Invoking this object pops one entry from its NavController's back stack, returning Unit.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class CriteriaPopBack(val navController: NavController): () -> Unit {
  override operator fun invoke() { navController.popBackStack() }

}
