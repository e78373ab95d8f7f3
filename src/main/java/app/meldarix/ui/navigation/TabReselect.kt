/*
 * Lets screens react when their tab is tapped again, through a reselect flow that defaults to
 * empty, so nothing fires without a provider.
 */
package app.meldarix.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

val LocalTabReselects: ProvidableCompositionLocal<Flow<Unit>> = staticCompositionLocalOf<Flow<Unit>> { emptyFlow() }

@Composable
fun OnTabReselected(action: suspend () -> Unit) {
    val reselects = LocalTabReselects.current
    // The collector always calls the newest action without restarting, since the effect only
    // relaunches when the flow changes.
    val currentAction = rememberUpdatedState(action)
    LaunchedEffect(reselects) { reselects.collect { currentAction.value() } }
}
