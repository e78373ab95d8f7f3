/*
 * Builds the app's HTTP stack: one shared JSON setup, an OkHttp client that adds tokens and
 * refreshes them on 401, and a Retrofit MeldaRixApi on that client using the same JSON converter.
 */
package app.meldarix.core.network

import app.meldarix.BuildConfig
import app.meldarix.core.storage.TokenStore

import java.util.concurrent.TimeUnit

import kotlinx.serialization.json.Json

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Shared JSON config. */
val AppJson = Json {
    ignoreUnknownKeys = true   // never break on unknown fields
    coerceInputValues = true   // tolerate nulls/unknown enums
    // Properties still holding their default value are left out of encoded request bodies.
    encodeDefaults = false
    // Null properties are written as explicit JSON nulls.
    explicitNulls = true
}

/**
 * Builds the OkHttp client:
 *  - [AuthInterceptor] attaches the access token.
 *  - [TokenAuthenticator] silently refreshes on 401.
 */
fun createOkHttpClient(tokens: TokenStore, termsGate: TermsGate): OkHttpClient =
    OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(tokens, termsGate))
        .authenticator(TokenAuthenticator(tokens))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

/** The JSON media type used for request bodies and the converter. */
internal val JsonMediaType: MediaType = "application/json".toMediaType()

/**
 * Relative endpoint paths resolve under the /api/ base, whose trailing slash Retrofit requires.
 */
fun createApi(client: OkHttpClient): MeldaRixApi =
    Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(client)
        .addConverterFactory(AppJson.asConverterFactory(JsonMediaType))
        .build()
        .create(MeldaRixApi::class.java)
