/*
 * Wraps a NavController so that calling this object pops its back stack once.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class UsagePopBack(val navController: NavController): () -> Unit {
  override operator fun invoke() { navController.popBackStack() }

}
