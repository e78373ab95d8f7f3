/*
 * Shared page size and doubling retry delays in milliseconds.
 */
package app.meldarix.data.repository

const val PAGE_SIZE = 25

val STALE_RETRY_DELAYS_MS = listOf(1_000L, 2_000L, 4_000L)
