/*
 * Adapts a StoreViewModel into a one-argument callback: each StoreCurrency passed to invoke goes
 * directly to selectCurrency.
 */
package app.meldarix.feature.settings

import app.meldarix.feature.store.StoreViewModel

/**
 * Forwards the picked currency to [StoreViewModel.selectCurrency].
 */
internal class UsageScreenSelectCurrency(private val viewModel: StoreViewModel) :
    (app.meldarix.core.billing.StoreCurrency) -> Unit {
  /**
   * The currency is forwarded as received, with no filtering or deduplication.
   */
  override operator fun invoke(currency: app.meldarix.core.billing.StoreCurrency) {
    viewModel.selectCurrency(currency)
  }
}
