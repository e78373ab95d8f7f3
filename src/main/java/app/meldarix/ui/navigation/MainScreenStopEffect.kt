/*
 * Pauses the container's socket whenever its stop-or-dispose effect runs.
 */
package app.meldarix.ui.navigation

import androidx.lifecycle.compose.h
import androidx.lifecycle.compose.i

import app.meldarix.di.AppContainer

class MainScreenStopEffect(
    private val owner: h,
    private val container: AppContainer,
) : i {
    override fun runStopOrDisposeEffect() {
        container.socket.pause()
    }
}
