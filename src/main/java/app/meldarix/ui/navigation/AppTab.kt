/*
 * Lists the app's top-level tabs, pairing each with a title string resource, an icon drawable, a
 * navigation graph value and the root destination within it.
 */
package app.meldarix.ui.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.meldarix.R

/**
 * Declaration order sets each tab's ordinal and its position in entries.
 */
enum class AppTab(
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    val graph: Any,
    val root: Any,
) {
    Search(R.string.tab_search, R.drawable.ic_tab_search, SearchGraph, SearchRoute),
    Checks(R.string.tab_checks, R.drawable.ic_tab_insights, ChecksGraph, ChecksRoute),
    Compare(R.string.tab_compare, R.drawable.ic_tab_compare, CompareGraph, CompareRoute),
    Settings(R.string.tab_settings, R.drawable.ic_tab_settings, SettingsGraph, SettingsRoute),
}
