/*
 * Wraps a suspending network call so callers only ever see failures as an ApiError built by
 * ApiError.from, while cancellation passes through unchanged.
 */
package app.meldarix.core.network

import java.util.concurrent.CancellationException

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
