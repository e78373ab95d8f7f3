/*
 * Normalizes referral codes taken from typed text or links, and builds the web invite link that
 * carries them. parse first takes any ref= value, then uppercases it and checks its length and
 * alphabet. inviteLink puts the code under QUERY_PARAM on an origin, which by default comes from
 * webOrigin. The object holds no state.
 */
package app.meldarix.feature.referrals

import app.meldarix.BuildConfig
import java.net.URI

/**
 * Parsing and link building for referral codes.
 */
object ReferralCode {
    /** Number of characters in a referral code. */
    const val LENGTH = 8

    /** Uppercase characters a referral code may contain (no 0, 1, I, L or O). */
    const val ALPHABET = "23456789ABCDEFGHJKMNPQRSTUVWXYZ"

    /** The attribution query parameter shared with the web app. */
    const val QUERY_PARAM = "ref"

    /**
     * Matches ref= at the start of the input or right after ?, & or #, and captures the value up
     * to the next & or #, so "xref=…" is not taken.
     */
    private val refParam = Regex("""(?:^|[?&#])ref=([^&#]*)""")

    /**
     * Extract a referral code from raw user input or an incoming URI, returning `null` when
     * the input does not carry a plausible code.
     *
     * Accepts a bare code ("abc12345") or any link that embeds it as `ref=` ("…?ref=ABC12345").
     * Case-insensitive; whitespace is trimmed. Validates the length and the alphabet.
     */
    fun parse(raw: String): String? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null

        val candidate = refParam.find(trimmed)?.groupValues?.get(1) ?: trimmed
        val upper = candidate.trim().uppercase()
        // The length is checked before the alphabet, so any input that is not exactly LENGTH
        // characters returns null.
        if (upper.length != LENGTH) return null
        return if (upper.all { it in ALPHABET }) upper else null
    }

    /**
     * The invite link for [code] on the web origin. UTM tags classify the source as the
     * Android share; the `ref` parameter carries the code.
     */
    fun inviteLink(code: String, origin: String = webOrigin()): String =
        "${origin.trimEnd('/')}/auth/register" +
            "?$QUERY_PARAM=$code" +
            "&utm_source=android_invite&utm_medium=referral&utm_campaign=give2get2"

    /**
     * The web origin (scheme + host + port) derived from the API base URL, or the URL itself
     * when it cannot be parsed.
     */
    fun webOrigin(apiBaseUrl: String = BuildConfig.API_BASE_URL): String =
        runCatching {
            // If parsing throws, runCatching falls back to returning apiBaseUrl unchanged.
            val uri = URI(apiBaseUrl)
            val port = if (uri.port != -1) ":${uri.port}" else ""
            "${uri.scheme}://${uri.host}$port"
        }.getOrElse { apiBaseUrl }
}
