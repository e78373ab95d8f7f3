/*
 * Zero-argument callback that pops the back stack of its held NavController on each call.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class ResearchDetailsPopBack(val navController: NavController): () -> Unit {
  override operator fun invoke() { navController.popBackStack() }

}
