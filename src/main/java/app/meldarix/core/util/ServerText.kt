/*
 * Maps known English strings sent by the backend to string resources, so the UI can show them in
 * the user's language. Any text not in the table is shown as sent.
 */
package app.meldarix.core.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.meldarix.R

// English texts the backend sends (criteria, plan names), mapped to string resources so they can be
// shown translated.
private val serverTexts = mapOf(
    "Clean and tidy rooms" to R.string.criterion_clean_rooms,
    "Comfortable beds" to R.string.criterion_comfortable_beds,
    "Friendly staff" to R.string.criterion_friendly_staff,
    "Quiet environment" to R.string.criterion_quiet,
    "Fast and free Wi-Fi" to R.string.criterion_wifi,
    "Good location" to R.string.criterion_location,
    "Safe and secure" to R.string.criterion_safe,
    "Quality breakfast" to R.string.criterion_breakfast,
    "Modern facilities" to R.string.criterion_facilities,
    "Reasonable price" to R.string.criterion_price,
    "No insects in rooms" to R.string.criterion_no_insects,
    "Travel Planner" to R.string.plan_travel_planner,
    "Travel Pro" to R.string.plan_travel_pro,
)

/**
 * Lookup needs an exact, case-sensitive match; any other string gives null, and localized then
 * returns the text unchanged.
 */
private fun serverTextRes(text: String): Int? = serverTexts[text]

// Returns the translated resource for a known server text, or the text itself.
@Composable
fun localized(text: String): String =
    serverTextRes(text)?.let { stringResource(it) } ?: text
