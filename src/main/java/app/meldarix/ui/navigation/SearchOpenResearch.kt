/*
 * Wraps a NavController as a one-argument callback that hands each string to openResearch.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

/**
 * Holds the controller it was built with and sends every call through it.
 */
class SearchOpenResearch(val navController: NavController): (String) -> Unit {
  override operator fun invoke(value: String): Unit = navController.openResearch(value)

}
