/*
 * Groups store offers into one-off packages and subscription plans and can build a fixed sample
 * catalog. The fixture prices come from either USD micros or whole roubles, depending on the
 * currency given.
 */
package app.meldarix.feature.store

import app.meldarix.core.billing.StoreCurrency
import app.meldarix.data.model.BasePlan
import app.meldarix.data.model.StoreCatalogItem
import java.text.NumberFormat
import java.util.Currency

/** One thing to buy, priced in the catalog's currency. */
data class StoreOffer(
    val item: StoreCatalogItem,
    val plan: BasePlan?,
    val displayPrice: String,
    val priceMicros: Long,
    val pricePerResearch: String?,
    val availableForPurchase: Boolean = true,
) {
    val id: String get() = item.id

    companion object {
        fun formatPrice(micros: Long, currencyCode: String): String =
            NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(currencyCode) }
                .format(micros / 1_000_000.0)

        /** The price of one research in a package of [count]; null when there is nothing to divide. */
        fun perResearch(micros: Long, currencyCode: String, count: Int): String? =
            if (count > 1) formatPrice(micros / count, currencyCode) else null
    }
}

data class StoreCatalog(
    val packages: List<StoreOffer>,
    val plans: List<StoreOffer>,
) {
    /**
     * True only when both lists are empty; either list alone keeps the catalog non-empty.
     */
    val isEmpty: Boolean get() = packages.isEmpty() && plans.isEmpty()

    /**
     * First package flagged featured, or null when none is. In the fixtures only the 5-count
     * package is flagged, giving "com.meldarix.package.5".
     */
    val featuredPackageId: String?
        get() = packages.firstOrNull { it.item.featured }?.id

    companion object {
        fun fixtures(currency: StoreCurrency?): StoreCatalog {
            // A null currency falls back to "USD". Any currency other than RUB still takes the USD
            // micro amounts but formats them with its own code.
            val code = currency?.code ?: "USD"
            // RUB prices are given in whole roubles and converted to micros.
            val rub = currency == StoreCurrency.RUB
            // Example: pkg(5, 6_990_000, 590) gives 590_000_000 micros under RUB and 6_990_000
            // otherwise. The same value feeds the formatted price, priceMicros and the
            // per-research price for count.
            fun pkg(count: Int, usdMicros: Long, rubAmount: Long) = StoreOffer(
                item = StoreCatalogItem(
                    id = "com.meldarix.package.$count",
                    kind = "product",
                    addReviewsCount = count,
                    featured = count == 5,
                ),
                plan = null,
                displayPrice = StoreOffer.formatPrice(if (rub) rubAmount * 1_000_000L else usdMicros, code),
                priceMicros = if (rub) rubAmount * 1_000_000L else usdMicros,
                pricePerResearch = StoreOffer.perResearch(if (rub) rubAmount * 1_000_000L else usdMicros, code, count),
                availableForPurchase = true,
            )
            // The id lowercases stableId, so "travelPlanner" becomes
            // "com.meldarix.plan.travelplanner". Plans never carry a per-research price.
            fun plan(stableId: String, usdMicros: Long, rubAmount: Long, plan: BasePlan?) = StoreOffer(
                item = StoreCatalogItem(
                    id = "com.meldarix.plan.${stableId.lowercase()}",
                    kind = "plan",
                    planStableId = stableId,
                ),
                plan = plan,
                displayPrice = StoreOffer.formatPrice(if (rub) rubAmount * 1_000_000L else usdMicros, code),
                priceMicros = if (rub) rubAmount * 1_000_000L else usdMicros,
                pricePerResearch = null,
                availableForPurchase = true,
            )
            return StoreCatalog(
                packages = listOf(
                    pkg(2, 3_990_000L, 290L),
                    pkg(5, 6_990_000L, 590L),
                    pkg(10, 12_990_000L, 1_120L),
                    pkg(15, 17_990_000L, 1_590L),
                ),
                plans = listOf(
                    plan("travelPlanner", 24_990_000L, 2_500L, BasePlan("travelPlanner", 14, 30, 10, true, false, false, 8)),
                    plan("pro", 99_990_000L, 9_900L, BasePlan("pro", 90, 200, null, true, true, true, 15)),
                ),
            )
        }
    }
}
