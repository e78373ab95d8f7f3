/*
 * The store's currencies, its errors and the outcome of a purchase.
 */
package app.meldarix.core.billing

import androidx.annotation.StringRes
import app.meldarix.R

enum class StoreCurrency(val code: String, val symbol: String) {
    USD("USD", "$"),
    RUB("RUB", "₽"),
}

sealed class StoreError(@StringRes val messageRes: Int) : Exception() {
    /** No browser can open the checkout page. */
    class BrowserUnavailable : StoreError(R.string.store_error_browser_unavailable)
}

enum class StorePurchaseOutcome {
    /** The checkout page opened in the browser; the server credits the payment. */
    OpenedInBrowser,
}
