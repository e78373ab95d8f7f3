/*
 * The application: it owns the one AppContainer of the process.
 */
package app.meldarix.di

import android.app.Application

class MeldaRixApplication : Application() {
    val container: AppContainer by lazy { AppContainer(this) }
}
