/*
 * Turns any failure from a backend call into one of a closed set of typed errors. from() takes a
 * thrown Throwable and sends HTTP failures to parse(), which reads the envelope's "error" code and
 * optional "data" object to pick a subclass, pulling extra fields such as an email or quota out of
 * data. The UI then reads messageRes for the text to show, while code keeps a stable string for
 * logic such as isChatAccessDenied.
 *
 * Wraps a suspending network call so callers only ever see failures as an ApiError built by
 * ApiError.from, while cancellation passes through unchanged.
 */
package app.meldarix.core.network

import androidx.annotation.StringRes
import app.meldarix.R
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

/**
 * Every failure the data layer can produce, mapped from the backend's error envelope
 * (or a transport failure). Each case carries a stable [code] and maps to a string resource
 * via [messageRes] — the UI shows a friendly message instead of raw JSON.
 */
sealed class ApiError(val code: String = "") : Exception(code) {

    /**
     * parse() also maps "auth.notFound" here, so an unknown account and a wrong password show the
     * same message.
     */
    class InvalidCredentials : ApiError("auth.invalidCredentials")

    class InvalidPassword : ApiError("auth.invalidPassword")

    /** Email not yet confirmed; [email] is taken from the response data, if present. */
    class EmailConfirmationRequired(val email: String?) : ApiError("auth.emailConfirmationRequired")

    /** Terms acceptance is required. */
    class TermsAcceptanceRequired : ApiError(TERMS_ACCEPT_REQUIRED)

    /** Email already registered. [isNotGoogle] (conflictNotGoogle) selects the not-Google message. */
    class EmailTaken(val isNotGoogle: Boolean) : ApiError("auth.register.conflict")

    /**
     * parse() produces this for "auth.session.NotFound" and for any code starting with
     * "auth.refreshToken"; its own code is "auth.session", not the received one.
     */
    class SessionExpired : ApiError("auth.session")

    /** The search returned nothing (`search.notFound` or `provider.notFound`). */
    class NothingFound : ApiError("search.notFound")

    /** Any other `provider.` error code. */
    class ProviderUnavailable : ApiError("provider")

    /**
     * Plan ran out of searches (`payment.noResearchesLeft`). [consumingQuota] is read from the
     * response data, 0 when missing.
     */
    class NoResearchesLeft(val consumingQuota: Int) : ApiError("payment.noResearchesLeft")

    /** True when [code] is a `payment.needUpgradeFor.` code. */
    val isChatAccessDenied: Boolean
        get() = code.startsWith("payment.needUpgradeFor.")

    /**
     * parse() returns this for HTTP 429 before looking at the body, so the envelope's code is
     * never kept.
     */
    class TooManyAttempts : ApiError("429")

    /**
     * parse() never builds this; it reaches callers only when an existing Cancelled instance
     * passes through from() unchanged.
     */
    class Cancelled : ApiError("cancelled")

    /** Transport failure, or an error response without a JSON body. */
    class Network : ApiError("network")

    /** Any other server error; [status] is the HTTP status, 0 when there is none. */
    class Server(code: String, val status: Int) : ApiError(code)

    /**
     * The when is exhaustive over the sealed subclasses, so a new subclass will not compile until
     * it gets a message here; Cancelled and Server share the generic text.
     */
    @get:StringRes
    val messageRes: Int
        get() = when (this) {
            is InvalidCredentials -> R.string.error_invalid_credentials
            is InvalidPassword -> R.string.error_invalid_password
            is EmailConfirmationRequired -> R.string.need_confirm_title
            is EmailTaken -> if (isNotGoogle) R.string.error_email_taken_not_google
            else R.string.error_email_taken
            is Cancelled -> R.string.error_generic
            is TooManyAttempts -> R.string.error_too_many_attempts
            is SessionExpired -> R.string.error_session_expired
            is TermsAcceptanceRequired -> R.string.please_accept_terms
            is NothingFound -> R.string.search_nothing_found
            is ProviderUnavailable -> R.string.search_provider_error
            is NoResearchesLeft -> R.string.error_no_researches_left
            is Network -> R.string.error_network
            is Server -> R.string.error_generic
        }

    companion object {
        /** Error code used by the backend when terms acceptance is required. */
        const val TERMS_ACCEPT_REQUIRED = "auth.termsAcceptRequired"

        private val json = Json { ignoreUnknownKeys = true }

        /**
         * ApiError is matched first so an error that is already mapped passes through unchanged.
         * An unrecognised throwable becomes Server with its class's simple name as code and status
         * 0.
         */
        fun from(throwable: Throwable): ApiError = when (throwable) {
            is ApiError -> throwable
            is HttpException -> {
                // A missing response or error body gives null, which parse() treats like a body
                // that is not JSON.
                val body = throwable.response()?.errorBody()?.string()
                parse(throwable.code(), body)
            }
            is IOException -> Network()
            is SerializationException -> Server("decode", 0)
            else -> Server(throwable::class.simpleName ?: "", 0)
        }

        /** Map an error-response body `{"error": CODE, "data": ...}` to an [ApiError]. */
        fun parse(status: Int, body: String?): ApiError {
            if (status == 429) return TooManyAttempts()
            // Without a JSON body, a status below 500 (other than 0) is a server error, anything else a network one.
            val envelope = runCatching { json.parseToJsonElement(body ?: "").jsonObject }.getOrNull()
                ?: return if (status < 500 && status != 0) Server("", status) else Network()

            // A missing "error" key gives an empty code, which falls through to Server("",
            // status).
            val errorCode = envelope["error"]?.jsonPrimitive?.content.orEmpty()
            // runCatching makes a "data" value that is not an object, such as a string or array,
            // count as absent instead of throwing.
            val data = runCatching { envelope["data"]?.jsonObject }.getOrNull()

            // Order matters: "provider.notFound" must be tested before the "provider." prefix, or
            // it would become ProviderUnavailable instead of NothingFound.
            return when {
                errorCode == "auth.invalidCredentials" || errorCode == "auth.notFound" ->
                    InvalidCredentials()
                errorCode == "auth.invalidPassword" -> InvalidPassword()
                errorCode == "auth.register.conflict" -> EmailTaken(isNotGoogle = false)
                errorCode == "auth.register.conflictNotGoogle" -> EmailTaken(isNotGoogle = true)
                errorCode == "auth.emailConfirmationRequired" ->
                    EmailConfirmationRequired(data?.get("email")?.jsonPrimitive?.content)
                errorCode == TERMS_ACCEPT_REQUIRED -> TermsAcceptanceRequired()
                errorCode == "auth.session.NotFound" ||
                    errorCode.startsWith("auth.refreshToken") -> SessionExpired()
                errorCode == "search.notFound" || errorCode == "provider.notFound" ->
                    NothingFound()
                errorCode.startsWith("provider.") -> ProviderUnavailable()
                // For example 3 gives 3, 2.7 fails intOrNull and is truncated to 2 through
                // doubleOrNull, and a missing key or missing data gives 0.
                errorCode == "payment.noResearchesLeft" ->
                    // The quota may arrive as an integer or as a floating-point number
                    NoResearchesLeft(consumingQuota = data?.get("consumingQuota")?.jsonPrimitive?.intOrNull
                        ?: data?.get("consumingQuota")?.jsonPrimitive?.doubleOrNull?.toInt() ?: 0)
                else -> Server(errorCode, status)
            }
        }

    }
}

/**
 * Runs a network call, surfacing every failure as an [ApiError].
 *
 * [CancellationException] is re-thrown untouched: structured concurrency depends on it
 * propagating unchanged, and mapping it to a generic network error would both hide the
 * cancellation and break any caller doing cleanup on cancel.
 */
suspend fun <T> apiCall(block: suspend () -> T): T = try {
    block()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    // Catches every other Throwable, including Errors.
    throw ApiError.from(e)
}
