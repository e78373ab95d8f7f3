/*
 * Adapts a StoreViewModel into a no-argument callback, so that calling it starts loadCatalog with
 * its defaults.
 */
package app.meldarix.feature.settings

import app.meldarix.feature.store.StoreViewModel

/**
 * Forwards to [StoreViewModel.loadCatalog] with its default argument.
 */
internal class UsageScreenLoadCatalog(private val viewModel: StoreViewModel) :
    () -> Unit {
  override operator fun invoke() {
    viewModel.loadCatalog()
  }
}
