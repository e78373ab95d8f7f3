/*
 * Model helpers that turn stored values and hotels into display names, address strings and
 * comparison items.
 */
package app.meldarix.data.model

/**
 * Trims each part, drops nulls and blanks, and joins the rest with ", ".
 */
private fun addressOf(vararg parts: String?): String =
    parts.mapNotNull { it?.trim() }.filter(String::isNotEmpty).joinToString(", ")

fun planDisplayName(stableId: String) = when (stableId) {
    "travelPlanner" -> "Travel Planner"
    "pro" -> "Travel Pro"
    else -> stableId
}

fun Hotel.toCompareItem() = SavedCompareItem(
    id,
    placeId,
    name,
    country,
    city,
)
