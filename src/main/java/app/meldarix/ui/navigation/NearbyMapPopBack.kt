/*
 * Pops the held NavController's back stack whenever invoked; popBackStack's result is discarded.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class NearbyMapPopBack(val navController: NavController): () -> Unit {
  override operator fun invoke() { navController.popBackStack() }

}
