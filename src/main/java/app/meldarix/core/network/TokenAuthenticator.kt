/*
 * Recovers from 401 responses by trading the stored refresh token for a new pair and retrying the
 * failed request once. The TokenStore is the only shared state. Locking this instance makes
 * concurrent 401s queue so one refresh serves all of them, and a rejected refresh empties the
 * store.
 */
package app.meldarix.core.network

import app.meldarix.BuildConfig
import app.meldarix.core.storage.TokenStore
import app.meldarix.data.model.TokenPair

import java.util.concurrent.TimeUnit

import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

/**
 * On 401: exchange the refresh token for a new token pair, persist it, and retry the
 * original request once. If the server rejects the refresh with 401/403, clear tokens
 * and give up. All token reads happen inside the synchronized block.
 */
internal class TokenAuthenticator(private val tokens: TokenStore) : Authenticator {

    /**
     * A separate client with no authenticator or interceptor, so a 401 from the refresh endpoint
     * cannot re-enter this method.
     */
    private val refreshClient = OkHttpClient.Builder()
        .callTimeout(30, TimeUnit.SECONDS)
        .build()

    // Retry only once: a response that already came from a retry is given up on.
    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.priorResponse != null) return null

        // Only attempt a refresh if we actually sent a token.
        val sentAuth = response.request.header("Authorization")
            ?: return null
        // For example, "Bearer abc" yields "abc"; a header without that prefix is compared as it
        // is.
        val attemptedAccess = sentAuth.removePrefix("Bearer ")

        synchronized(this) {
            val currentAccess = tokens.accessToken ?: return null

            // Another thread may already have refreshed while we waited on the lock.
            if (currentAccess != attemptedAccess) {
                // Example: thread A swapped token old for new; thread B, which sent old, now
                // retries with new without refreshing again.
                return response.request.withToken(currentAccess)
            }

            val refreshToken = tokens.refreshToken ?: return null

            val refreshRequest = Request.Builder()
                .url("${BuildConfig.API_BASE_URL}auth/refresh")
                .header("Accept", "application/json")
                .header("X-Bearer-Auth", "true")
                .header("X-Sent-From-App", "android")
                .header("Refresh", refreshToken)
                .post("{}".toRequestBody(JsonMediaType))
                .build()

            // A throwing refresh call (DNS, offline) must not escape authenticate();
            // treat it as no retry.
            val refreshResponse = runCatching { refreshClient.newCall(refreshRequest).execute() }.getOrNull()
            // use closes the response on every path, including the early return.
            refreshResponse?.use { r ->
                if (r.isSuccessful) {
                    // Decode with the shared JSON config.
                    val pair = runCatching {
                        // A body that fails to decode leaves the tokens untouched and ends in no
                        // retry.
                        AppJson.decodeFromString(TokenPair.serializer(), r.body.string())
                    }.getOrNull()
                    if (pair != null) {
                        tokens.save(pair)
                        return response.request.withToken(pair.accessToken)
                    }
                } else if (r.code == 401 || r.code == 403) {
                    // Later 401s then stop at the null access-token check; other failures such as
                    // 5xx keep the tokens.
                    tokens.clear()
                }
            }
            return null
        }
    }

    private fun Request.withToken(token: String): Request =
        newBuilder().header("Authorization", "Bearer $token").build()
}
