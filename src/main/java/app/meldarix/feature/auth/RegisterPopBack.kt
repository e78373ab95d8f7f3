/*
 * Wraps a NavController as a no-argument callback that pops its back stack.
 */
package app.meldarix.feature.auth

import androidx.navigation.NavController

internal class RegisterPopBack(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
