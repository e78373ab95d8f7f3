/*
 * Runs the account's profile refresh inside runCatching, so an exception it throws stops there.
 */
package app.meldarix.ui.navigation

import app.meldarix.di.AppContainer
import kotlinx.coroutines.CoroutineScope

// Failures of the refresh are swallowed.
suspend inline fun CoroutineScope.refreshProfileSafely(container: AppContainer) {
          // The Result that runCatching returns is discarded.
          runCatching {
            container.account.refreshProfile()
          }
        }
