/*
 * Maps plan stable ids to localized titles and descriptions. Only "travelPlanner" and "pro" have
 * dedicated strings.
 */
package app.meldarix.feature.store

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.meldarix.R
import app.meldarix.data.model.planDisplayName

/**
 * Other ids fall back to planDisplayName.
 */
@Composable
fun planTitle(stableId: String): String = when (stableId) {
    "travelPlanner" -> stringResource(R.string.plan_travel_planner)
    "pro" -> stringResource(R.string.plan_travel_pro)
    else -> planDisplayName(stableId)
}

/**
 * Returns null for any other id, so callers must handle a missing description.
 */
@Composable
fun planDescription(stableId: String): String? = when (stableId) {
    "travelPlanner" -> stringResource(R.string.plan_description_travel_planner)
    "pro" -> stringResource(R.string.plan_description_pro)
    else -> null
}
