package app.meldarix.di

import android.content.Context

import app.meldarix.core.billing.PurchaseProvider
import app.meldarix.core.billing.WebPurchaseProvider
import app.meldarix.core.network.MeldaRixApi

import kotlinx.coroutines.CoroutineScope

/**
 * Creates the Pro purchase provider. This build always uses the web provider;
 * [onCredited] is called once a purchase has been credited.
 */
fun createPurchaseProvider(
    context: Context,
    api: MeldaRixApi,
    scope: CoroutineScope,
    onCredited: suspend () -> Unit,
): PurchaseProvider = WebPurchaseProvider(
    api = api,
    scope = scope,
    onCredited = onCredited,
)
