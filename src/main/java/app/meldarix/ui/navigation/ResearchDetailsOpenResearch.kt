/*
 * Adapts a NavController into a (String) -> Unit callback that passes each string to openResearch.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class ResearchDetailsOpenResearch(val navController: NavController): (String) -> Unit {
  override operator fun invoke(value: String): Unit = navController.openResearch(value)

}
