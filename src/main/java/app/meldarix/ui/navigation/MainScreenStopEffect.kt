/*
 * Pauses the container's socket whenever its stop-or-dispose effect runs.
 */
package app.meldarix.ui.navigation

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

import app.meldarix.di.AppContainer

class MainScreenStopEffect(
    private val owner: LifecycleStartStopEffectScope,
    private val container: AppContainer,
) : LifecycleStopOrDisposeEffectResult {
    override fun runStopOrDisposeEffect() {
        container.socket.pause()
    }
}
