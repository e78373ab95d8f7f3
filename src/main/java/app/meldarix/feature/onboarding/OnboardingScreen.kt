/*
 * The first-run introduction: four swipeable pages (sources, criteria, results, no surprises) with
 * page dots, a Skip link and a Next button that becomes Start on the last page. Skip and Start
 * both call onFinish, which marks onboarding as seen.
 */
package app.meldarix.feature.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.CompareArrows
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.meldarix.R
import app.meldarix.ui.components.SkBackground
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme
import kotlinx.coroutines.launch

/**
 * Holds one page's icon and two string resource ids, since title and text are passed to
 * stringResource when the page is drawn.
 */
private class OnboardingPage(val icon: ImageVector, val title: Int, val text: Int)

/**
 * The pager shows the pages in this order; the page count, the dots and the last-page check all
 * come from pages.size and pages.lastIndex, so adding or removing an entry needs no other change.
 */
private val pages = listOf(
    OnboardingPage(Icons.Outlined.Public, R.string.onboarding_sources_title, R.string.onboarding_sources_text),
    OnboardingPage(Icons.Outlined.Tune, R.string.onboarding_criteria_title, R.string.onboarding_criteria_text),
    OnboardingPage(Icons.Outlined.StarOutline, R.string.onboarding_results_title, R.string.onboarding_results_text),
    OnboardingPage(Icons.AutoMirrored.Outlined.CompareArrows, R.string.onboarding_no_surprises_title, R.string.onboarding_no_surprises_text),
)

@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    val pager = rememberPagerState { pages.size }
    /**
     * A scope is needed because animateScrollToPage is a suspend function and the button's onClick
     * is not.
     */
    val scope = rememberCoroutineScope()
    /**
     * Recomputed on every recomposition from the pager; with four pages it is true only when
     * currentPage is 3, which switches the button label and action together.
     */
    val isLast = pager.currentPage == pages.lastIndex
    SkBackground {
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(SkSpacing.L)) {
            // Skip finishes on any page without scrolling through the rest.
            TextButton(onClick = onFinish, modifier = Modifier.align(Alignment.End)) {
                Text(stringResource(R.string.skip))
            }
            // weight(1f) gives the pager all the height left after the Skip link, the dots and the
            // button, so those stay pinned top and bottom.
            HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { index ->
                val page = pages[index]
                Column(
                    Modifier.fillMaxSize().padding(SkSpacing.L),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon has no content description, so screen readers skip it and read the
                    // title and text below.
                    Icon(page.icon, contentDescription = null, modifier = Modifier.size(96.dp), tint = SkTheme.colors.primary)
                    Spacer(Modifier.height(SkSpacing.Xl))
                    Text(
                        stringResource(page.title),
                        style = MaterialTheme.typography.headlineSmall,
                        color = SkTheme.colors.textPrimary,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(SkSpacing.M))
                    Text(
                        stringResource(page.text),
                        style = MaterialTheme.typography.bodyLarge,
                        color = SkTheme.colors.textSecondary,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(vertical = SkSpacing.L),
                horizontalArrangement = Arrangement.spacedBy(SkSpacing.S, Alignment.CenterHorizontally),
            ) {
                // One dot per page; only the dot whose index equals currentPage gets the primary
                // colour. For example, on page index 1 the second of four dots is highlighted.
                pages.indices.forEach { i ->
                    val color = if (i == pager.currentPage) SkTheme.colors.primary else SkTheme.colors.fieldBorder
                    Box(Modifier.size(8.dp).background(color, CircleShape))
                }
            }
            // Next scrolls to currentPage + 1; on index 3 the button has already turned into Start
            // and calls onFinish, so the target never passes lastIndex.
            SkButton(
                text = stringResource(if (isLast) R.string.start else R.string.next),
                onClick = { if (isLast) onFinish() else scope.launch { pager.animateScrollToPage(pager.currentPage + 1) } },
            )
        }
    }
}
