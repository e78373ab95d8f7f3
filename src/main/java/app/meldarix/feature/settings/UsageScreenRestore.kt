/*
 * Wraps a StoreViewModel as a no-argument function, so that calling it triggers restore.
 */
package app.meldarix.feature.settings

import app.meldarix.feature.store.StoreViewModel

/**
 * Forwards to [StoreViewModel.restore].
 */
internal class UsageScreenRestore(private val viewModel: StoreViewModel) :
    () -> Unit {
  override operator fun invoke() {
    viewModel.restore()
  }
}
