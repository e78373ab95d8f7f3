/*
 * Builds the store catalog from the server's web products and plans, sends the user to a
 * server-made checkout page in the browser, and refreshes the balance through onCredited once they
 * come back. purchase records when the page was opened in checkoutOpenedAt. appForegrounded reads
 * that time and starts a short run of refresh checks only within the waiting window. sessionEnded
 * clears the time and stops any running checks, so a refresh happens only after a successful
 * purchase call in the same session.
 */
package app.meldarix.core.billing

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.apiCall
import app.meldarix.data.model.StoreCatalogItem
import app.meldarix.feature.store.StoreCatalog
import app.meldarix.feature.store.StoreOffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/**
 * Веб-флейвор: покупка через сайт.
 *
 * Клиент никогда не платит сам: [purchase] просит у сервера ссылку на свою страницу
 * оплаты ([MeldaRixApi.webCheckout]) и открывает её в системном браузере. Сам клиент
 * баланс не меняет. [appForegrounded] лишь обновляет баланс вскоре после возврата,
 * чтобы не ждать следующего старта.
 */
class WebPurchaseProvider(
    private val api: MeldaRixApi,
    private val scope: CoroutineScope,
    private val onCredited: suspend () -> Unit,
) : PurchaseProvider {

    override val supportsRestore = false
    override val currencies = listOf(StoreCurrency.USD, StoreCurrency.RUB)

    // Время открытия страницы оплаты: только после него возврат в приложение может
    // означать возврат с оплаты. Сбрасывается по истечении срока ожидания и в конце сессии.
    @Volatile
    private var checkoutOpenedAt: Long? = null

    /**
     * Проверка зачисления после возврата из браузера; перезапускается при каждом возврате.
     */
    private var refreshJob: Job? = null

    /**
     * Products and plans are requested concurrently inside coroutineScope, so if either request
     * throws, the other is cancelled and the exception leaves loadCatalog. A null currency falls
     * back to USD.
     */
    override suspend fun loadCatalog(currency: StoreCurrency?): StoreCatalog = coroutineScope {
        val code = currency ?: StoreCurrency.USD
        val products = async { apiCall { api.webProducts() } }
        val plans = async { apiCall { api.plans() } }

        // Товары без цены в выбранной валюте пропускаются, а не считаются ошибкой магазина.
        val consumables = products.await().mapNotNull { product ->
            val price = product.prices[code.code] ?: return@mapNotNull null
            // Prices become integer micros for sorting and labels: 4.99 becomes 4_990_000, and
            // rounding to nearest keeps floating-point error from shifting the result by one
            // micro.
            val micros = (price.amount * 1_000_000.0).roundToLong()
            StoreOffer(
                item = StoreCatalogItem(
                    id = product.id,
                    kind = "product",
                    addReviewsCount = product.reviewsCount,
                    featured = product.reviewsCount == 5,
                ),
                plan = null,
                priceMicros = micros,
                displayPrice = StoreOffer.formatPrice(micros, code.code),
                pricePerResearch = StoreOffer.perResearch(micros, code.code, product.reviewsCount),
            )
        }
        // A plan needs both a providerId and a price in the chosen currency, or it is left out;
        // the offer id is the providerId, while planId carries stableId.
        val subs = plans.await().mapNotNull { plan ->
            val id = plan.providerId ?: return@mapNotNull null
            val price = plan.prices?.get(code.code) ?: return@mapNotNull null
            val micros = (price * 1_000_000.0).roundToLong()
            StoreOffer(
                item = StoreCatalogItem(
                    id = id,
                    kind = "plan",
                    planStableId = plan.stableId,
                ),
                priceMicros = micros,
                displayPrice = StoreOffer.formatPrice(micros, code.code),
                pricePerResearch = null,
                plan = plan,
            )
        }
        // Both lists are sorted cheapest first, and because sortedBy is stable, offers with equal
        // prices keep the server's order.
        StoreCatalog(
            packages = consumables.sortedBy { it.priceMicros },
            plans = subs.sortedBy { it.priceMicros },
        )
    }

    override suspend fun purchase(
        activity: Activity,
        offer: StoreOffer,
        userId: String,
        currency: StoreCurrency?,
    ): StorePurchaseOutcome {
        // Серверу уходят только идентификатор предложения и код валюты, сумму клиент не отправляет.
        val code = currency ?: StoreCurrency.USD
        // If the checkout request throws, no browser is opened and checkoutOpenedAt keeps its
        // previous value.
        val url = apiCall { api.webCheckout(productId = offer.id, currency = code.code) }.url
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            )
        } catch (e: ActivityNotFoundException) {
            // На устройстве нет ни одного браузера — открывать страницу оплаты нечем.
            Log.w(TAG, "Нет браузера для страницы оплаты")
            throw StoreError.BrowserUnavailable()
        }
        // Set only after startActivity succeeds; elapsedRealtime is monotonic and counts deep
        // sleep, so wall-clock changes cannot stretch or shorten the window.
        checkoutOpenedAt = SystemClock.elapsedRealtime()
        return StorePurchaseOutcome.OpenedInBrowser
    }

    override suspend fun restore(): Int = 0  // веб-флейвор покупки не восстанавливает

    /**
     * Возврат с оплаты учитывается только в течение [AWAIT_PAYMENT_MS] после открытия страницы.
     */
    override fun appForegrounded() {
        // With no checkout opened in this session, returning to the app triggers no refresh.
        val openedAt = checkoutOpenedAt ?: return
        // With a window of 3_600_000 ms, a page opened at 1_000_000 and a return at 4_700_000
        // gives 3_700_000, so the mark is dropped; within the window it is kept, so every return
        // restarts the checks.
        if (SystemClock.elapsedRealtime() - openedAt > AWAIT_PAYMENT_MS) {
            checkoutOpenedAt = null
            return
        }
        // Cancelling the previous run keeps repeated returns from stacking parallel checks.
        refreshJob?.cancel()
        refreshJob = scope.launch {
            // Три проверки: сразу, через 5 и ещё через 15 секунд — на случай, если
            // зачисление на сервере запаздывает. Ошибки отдельной проверки не прерывают цикл.
            for (pause in REFRESH_PAUSES_MS) {
                // The pauses add up, so checks run about 0, 5 and 20 seconds after the return.
                delay(pause)
                // runCatching also swallows a cancellation thrown inside onCredited, but the next
                // delay still stops the cancelled job.
                runCatching { onCredited() }
            }
        }
    }

    override fun sessionStarted() {}

    /**
     * After the session ends, a later return to the app no longer counts as coming back from
     * payment.
     */
    override fun sessionEnded() {
        checkoutOpenedAt = null
        refreshJob?.cancel()
    }

    private companion object {
        const val TAG = "MeldaRixStore"

        /** Сколько после открытия страницы оплаты возврат в приложение считается возвратом с неё. */
        const val AWAIT_PAYMENT_MS = 60 * 60 * 1000L

        /** Паузы перед проверками зачисления после возврата в приложение. */
        val REFRESH_PAUSES_MS = listOf(0L, 5_000L, 15_000L)
    }
}
