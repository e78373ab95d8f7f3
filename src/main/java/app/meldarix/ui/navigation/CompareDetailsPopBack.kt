/*
 * Each invocation pops one entry from the held NavController's back stack; popBackStack's Boolean
 * is dropped.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class CompareDetailsPopBack(val navController: NavController): () -> Unit {
  override operator fun invoke() { navController.popBackStack() }

}
