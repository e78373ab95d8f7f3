/*
 * Turns nullable scores and ISO-8601 instant strings into display text, and opens outside screens
 * (browser, mail client, app settings) from a Context. The three date formatters all go through
 * parseInstant, so null or unparseable input gives null instead of throwing, and output follows
 * the device's default locale and time zone. Each launch helper wraps startActivity in
 * runCatching, so a missing handler fails silently.
 */
package app.meldarix.core.util

import app.meldarix.BuildConfig
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** Score with one decimal, Latin digits (e.g. "4.5"). */
fun formatScore(score: Double?): String {
    // Null, zero and negative scores all show a dash; otherwise 4.46 rounds to "4.5", and
    // Locale.US keeps the dot separator on any device.
    if (score == null || score <= 0.0) return "—"
    return String.format(Locale.US, "%.1f", score)
}

private fun parseInstant(iso: String?): Instant? =
    iso?.runCatching { Instant.parse(this) }?.getOrNull()

fun formatDateTime(iso: String?): String? =
    parseInstant(iso)?.let {
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault())
            .format(it)
    }

fun formatDate(iso: String?): String? =
    parseInstant(iso)?.let {
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault())
            .format(it)
    }

fun formatShortDateTime(iso: String?): String? =
    parseInstant(iso)?.let {
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault())
            .format(it)
    }

/* ---------------- External content / actions ---------------- */

/** Language segment used in the public site's page paths. */
fun webLanguage(): String = if (Locale.getDefault().language == "ru") "ru" else "en"

/**
 * Every locale except Russian falls back to the English path segment.
 */
fun termsUrl(): String = "${BuildConfig.LEGAL_SITE_URL}/${webLanguage()}/terms-and-conditions"
fun privacyUrl(): String = "${BuildConfig.LEGAL_SITE_URL}/${webLanguage()}/privacy-policy"

const val DEVELOPER_EMAIL = "developer@mail.example"
const val INFO_EMAIL = "info@mail.example"
const val SUPPORT_EMAIL = "support@mail.example"

fun Context.openUrl(url: String) {
    runCatching {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

fun Context.sendEmail(address: String, subject: String? = null) {
    // The subject is URL-encoded so spaces or '&' cannot break the mailto query.
    val uri = if (subject != null) "mailto:$address?subject=${Uri.encode(subject)}"
    else "mailto:$address"
    runCatching {
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(uri)))
    }
}

/** Opens this app's system settings. */
fun Context.openAppSettings() {
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context.
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/**
 * A blank id gives null; baseUrl is joined without a separator, so it must end with a slash.
 */
fun hotelImageUrl(baseUrl: String, placeId: String): String? =
    placeId.takeIf { it.isNotBlank() }?.let { "${baseUrl}files/hotel-image/$it" }
