/*
 * Clears the completion router's visible target by passing null when this effect is disposed.
 */
package app.meldarix.ui.navigation

import androidx.compose.runtime.DisposableEffectResult

import app.meldarix.di.AppContainer

class MainScreenDisposeEffect(
    private val container: AppContainer,
) : DisposableEffectResult {
    override fun dispose() {
        container.completionRouter.setVisible(null)
    }
}
