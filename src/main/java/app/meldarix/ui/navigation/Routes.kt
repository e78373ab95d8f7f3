/*
 * Maps a destination to its tab and moves between tabs and detail routes. tab() finds the owning
 * tab graph, and the open helpers use it to switch tabs first, then push a detail route on top.
 */
package app.meldarix.ui.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination

fun NavDestination?.tab(): AppTab? {
    this ?: return null
    // The hierarchy starts at the destination itself and climbs through parent graphs, so a null
    // result means no tab graph contains it.
    return hierarchy.firstNotNullOfOrNull { dest ->
        AppTab.entries.firstOrNull { dest.hasRoute(it.graph::class) }
    }
}

// Clears the back stack down to the start destination before showing the tab's graph.
fun NavController.switchTab(tab: AppTab, restore: Boolean = true) {
    navigate(tab.graph) {
        popUpTo(graph.findStartDestination().id) { inclusive = true }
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
