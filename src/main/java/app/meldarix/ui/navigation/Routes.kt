/*
 * The destinations of the main navigation graph, and the helpers that map a destination to its
 * tab and move between tabs and detail routes. tab() finds the owning tab graph, and the open
 * helpers use it to switch tabs first, then push a detail route on top.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import app.meldarix.data.model.ChatKind
import kotlinx.serialization.Serializable

// Each tab is a nested graph whose start is the tab's root; its details live inside it.
@Serializable
object SearchGraph

@Serializable
object SearchRoute

@Serializable
object ChecksGraph

@Serializable
object ChecksRoute

@Serializable
object CompareGraph

@Serializable
object CompareRoute

@Serializable
object SettingsGraph

@Serializable
object SettingsRoute

@Serializable
data class ResearchDetailsRoute(val id: String)

/** The map of hotels near a research's hotel. */
@Serializable
data class NearbyMapRoute(val searchId: String)

@Serializable
data class CompareDetailsRoute(val id: String)

@Serializable
object UsageRoute

@Serializable
object AccountSettingsRoute

@Serializable
object CriteriaRoute

/** The chat about a research or a compare; it belongs to no tab and hides the tab bar. */
@Serializable
data class ChatRoute(val kind: ChatKind, val entityId: String, val hotelName: String? = null)

fun NavDestination?.tab(): AppTab? {
    this ?: return null
    // The hierarchy starts at the destination itself and climbs through parent graphs, so a null
    // result means no tab graph contains it.
    return hierarchy.firstNotNullOfOrNull { dest ->
        AppTab.entries.firstOrNull { dest.hasRoute(it.graph::class) }
    }
}

// Clears the back stack down to the start destination before showing the tab's graph. The start
// destination stays, so Back from another tab's root returns to Search instead of leaving the app,
// and the popped tab's stack is saved for a later restore.
fun NavController.switchTab(tab: AppTab, restore: Boolean = true) {
    navigate(tab.graph) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = restore
    }
}

fun NavController.openResearch(id: String) {
    // Restore is off so the details open over a fresh Checks stack instead of a previously saved
    // one.
    if (currentDestination.tab() != AppTab.Checks) switchTab(AppTab.Checks, restore = false)
    navigate(ResearchDetailsRoute(id))
}

fun NavController.openUsage() {
    val alreadyThere = currentDestination?.hasRoute(UsageRoute::class) == true
    // Returning here keeps a second UsageRoute from being stacked on the one showing.
    if (alreadyThere) return
    if (currentDestination.tab() != AppTab.Settings) switchTab(AppTab.Settings, restore = false)
    navigate(UsageRoute)
}

fun NavController.openCompare(id: String) {
    if (currentDestination.tab() != AppTab.Compare) switchTab(AppTab.Compare, restore = false)
    navigate(CompareDetailsRoute(id))
}
