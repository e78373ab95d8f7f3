/*
 * No-argument callback that pops the held NavController's back stack once per invocation.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController

class ChatPopBack(val navController: NavController): () -> Unit {
  override operator fun invoke() { navController.popBackStack() }

}
