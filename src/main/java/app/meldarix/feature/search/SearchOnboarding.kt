/*
 * The first-run hint of the search tab: a short quick start that walks through finding a hotel,
 * choosing criteria, starting the check, reading the report and looking around on the map, one
 * step at a time. Hide, or the last step's button, dismisses it for good.
 */
package app.meldarix.feature.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.meldarix.R
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** Title and two lines of each step. */
private val Steps = listOf(
    Triple(R.string.search_onboarding_find_title, R.string.search_onboarding_find_text1, R.string.search_onboarding_find_text2),
    Triple(R.string.search_onboarding_criteria_title, R.string.search_onboarding_criteria_text1, R.string.search_onboarding_criteria_text2),
    Triple(R.string.search_onboarding_action_title, R.string.search_onboarding_action_text1, R.string.search_onboarding_action_text2),
    Triple(R.string.search_onboarding_results_title, R.string.search_onboarding_results_text1, R.string.search_onboarding_results_text2),
    Triple(R.string.search_onboarding_map_title, R.string.search_onboarding_map_text1, R.string.search_onboarding_map_text2),
)

/**
 * Keeps only the step index itself; whether the hint stays hidden is up to onDismiss, which both
 * the Hide button and the final button call. Because the index is saved with rememberSaveable, it
 * survives configuration changes.
 */
@Composable
fun SearchOnboarding(onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    val colors = SkTheme.colors
    // One past the last step is the closing "you are ready" card.
    var step by rememberSaveable { mutableIntStateOf(0) }
    // The caller's modifier comes first, then scrolling and padding, so the image, header, card
    // and button stay reachable when they are taller than the space given.
    Column(
        modifier.verticalScroll(rememberScrollState()).padding(SkSpacing.L),
        verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description marks the picture as decorative for accessibility services.
        Image(painterResource(R.drawable.hotel_3d), contentDescription = null, modifier = Modifier.size(140.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the title all the width left over, which pushes the Hide button to
            // the end of the row.
            Text(
                stringResource(R.string.search_onboarding_quick_start),
                Modifier.weight(1f),
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
            // Hide ends the hint from any step, without going through the closing card.
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.search_onboarding_hide)) }
        }
        SkCard {
            // getOrNull returns null once the index passes the list. With five steps, indexes 0 to
            // 4 show a step and index 5 shows the closing card.
            val current = Steps.getOrNull(step)
            if (current != null) {
                // The counter is one-based: index 2 of five steps reads as step 3 of 5.
                Text(
                    stringResource(R.string.search_onboarding_step, step + 1, Steps.size),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(stringResource(current.first), color = colors.textPrimary, style = MaterialTheme.typography.titleMedium)
                Text(stringResource(current.second), color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                // The second line is the supporting text, so it uses the secondary colour.
                Text(stringResource(current.third), color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
            } else {
                Text(
                    stringResource(R.string.search_onboarding_done_title),
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    stringResource(R.string.search_onboarding_done_text),
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // Next stays on the last step too (index 4 of 5), so pressing it reaches the closing card
        // at index 5. From there the button changes, so the index never goes past Steps.size.
        if (step < Steps.size) {
            SkButton(stringResource(R.string.next), onClick = { step++ })
        } else {
            // This calls the same onDismiss as Hide, so finishing the steps and hiding them early
            // end the hint the same way.
            SkButton(stringResource(R.string.search_onboarding_start_searching), onClick = onDismiss)
        }
    }
}
