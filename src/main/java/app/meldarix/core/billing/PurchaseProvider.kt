package app.meldarix.core.billing

import android.app.Activity

import app.meldarix.feature.store.StoreCatalog
import app.meldarix.feature.store.StoreOffer

/**
 * Store-side source of the purchase flow. The store screen talks to this
 * seam instead of a concrete store implementation.
 */
interface PurchaseProvider {
    /** Fetch the catalog, priced in [currency]; null means the provider's default. */
    suspend fun loadCatalog(currency: StoreCurrency?): StoreCatalog

    /** Launch the checkout for [offer], attributed to [userId], in [currency]. */
    suspend fun purchase(
        activity: Activity,
        offer: StoreOffer,
        userId: String,
        currency: StoreCurrency?,
    ): StorePurchaseOutcome

    /** Reconcile pending purchases with the server. */
    suspend fun restore(): Int

    /** The store currencies this build prices and charges in. */
    val currencies: List<StoreCurrency>

    /** Whether this provider can restore purchases. */
    val supportsRestore: Boolean

    /** A session exists (after login): start watching the store's purchase stream. */
    fun sessionStarted()

    /** Stop the active session's listener. */
    fun sessionEnded()

    /** The app returned to the foreground. */
    fun appForegrounded()
}
