/*
 * Adds the stored bearer token and the app headers to every API request, and tells the TermsGate
 * when the server answers that the terms must be accepted first.
 */
package app.meldarix.core.network

import app.meldarix.core.storage.TokenStore
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor(
    private val tokens: TokenStore,
    private val termsGate: TermsGate,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("X-Bearer-Auth", "true")
            .header("X-Sent-From-App", "android")
            .apply { tokens.accessToken?.let { header("Authorization", "Bearer $it") } }
            .build()
        val response = chain.proceed(request)
        // Only the start of the body is read, so large answers are not copied.
        if (response.code == 403 &&
            ApiError.TERMS_ACCEPT_REQUIRED in response.peekBody(4096).string()
        ) {
            termsGate.markRequired()
        }
        return response
    }
}
