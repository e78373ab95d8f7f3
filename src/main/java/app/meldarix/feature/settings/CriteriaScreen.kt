/*
 * Shows the criteria settings screen, backed by a CriteriaViewModel built from the app container's
 * account. The profile flow decides between a loading placeholder and the list. The selection
 * state supplies the criteria, the selected ids and the adding flag. Toggle, delete and add
 * actions go back through model.selection, and its updated state recomposes the list, while model
 * messages are collected for as long as the screen is composed.
 */
package app.meldarix.feature.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.meldarix.R
import app.meldarix.core.util.localized
import app.meldarix.di.appContainer
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.EmptyState
import app.meldarix.ui.components.LoadingState
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.components.stateArea
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** Screen for choosing, adding and deleting criteria. */
@Composable
fun CriteriaScreen(onBack: () -> Unit) {
    val container = LocalContext.current.appContainer
    // The factory lambda runs only when no model exists yet for this owner, so later
    // recompositions reuse the same model and its account.
    val model: CriteriaViewModel = viewModel {
        CriteriaViewModel(container.account)
    }
    // Collection happens only while the lifecycle is at least started, so state changes made in
    // the background show up once the screen resumes.
    val state by model.selection.state.collectAsStateWithLifecycle()
    val profile by model.profile.collectAsStateWithLifecycle()
    CollectMessages(model.messages.flow)

    TransparentHeaderLayout(
        { DetailTopBar(title = stringResource(R.string.criteria_title), onBack = onBack) },
        modifier = Modifier.imePadding(),
    ) { padding ->
        Column {
            // The whole list waits for a non-null profile, even if the selection state already
            // holds criteria.
            if (profile == null) {
                LoadingState(modifier = Modifier.stateArea(padding))
            } else {
                // Only the top inset of the header padding is applied, plus a small gap, and the
                // bottom adds the bottom-bar inset so the last item is not hidden under the bar.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(
                        start = SkSpacing.L,
                        top = padding.calculateTopPadding() + SkSpacing.S,
                        end = SkSpacing.L,
                        bottom = SkSpacing.L + LocalBottomBarInset.current,
                    ),
                ) {
                    // Hint shown when criteria exist but none of them is selected.
                    if (state.criteria.isNotEmpty() && state.selectedIds.isEmpty()) {
                        item { emptySelectionHint() }
                    }
                    // This hint and the selection hint never show together, because the selection
                    // hint needs a non-empty list.
                    if (state.criteria.isEmpty()) {
                        item { emptyCriteriaHint() }
                    } else {
                        // All rows sit in one lazy item, so they are composed together inside a
                        // single card rather than one by one.
                        item {
                            SkCard(
                                contentPadding = PaddingValues(start = SkSpacing.L, top = SkSpacing.Xs, end = SkSpacing.Xs, bottom = SkSpacing.Xs),
                            ) {
                                state.criteria.forEachIndexed { index, criterion ->
                                    CriterionRow(
                                        label = localized(criterion.label),
                                        checked = criterion.id in state.selectedIds,
                                        onCheckedChange = { model.selection.toggle(criterion, it) },
                                        onDelete = { model.selection.delete(criterion) },
                                    )
                                    // Dividers appear only between rows; with three criteria, rows
                                    // 0 and 1 get one and row 2 does not.
                                    if (index < state.criteria.lastIndex) {
                                        HorizontalDivider(color = SkTheme.colors.cardBorder)
                                    }
                                }
                            }
                        }
                    }
                    item {
                        Spacer(Modifier.height(SkSpacing.M))
                        SkCard {
                            // The add card is always shown, including when there are no criteria,
                            // and it stays tied to the selection's adding flag.
                            AddCriterionRow(isAdding = state.isAdding, onAdd = model.selection::add)
                            Spacer(Modifier.height(SkSpacing.S))
                            Text(
                                text = stringResource(R.string.criteria_add_hint),
                                style = MaterialTheme.typography.bodySmall,
                                color = SkTheme.colors.textSecondary,
                            )
                        }
                    }
                    item { criteriaFooter() }
                }
            }
        }
    }
}

/** Shown when the user has no criteria at all. */
@Composable
private fun emptyCriteriaHint() {
    EmptyState(Icons.Outlined.Tune, stringResource(R.string.criteria_empty_title))
}

/** Shown when criteria exist but none is switched on. */
@Composable
private fun emptySelectionHint() {
    SkAlertBox(
        stringResource(R.string.criteria_all_disabled),
        AlertKind.Warning,
        Modifier.padding(bottom = SkSpacing.M),
    )
}

/** Says what the selected criteria are for. */
@Composable
private fun criteriaFooter() {
    Text(
        stringResource(R.string.criteria_footer),
        modifier = Modifier.padding(SkSpacing.M),
        color = SkTheme.colors.textSecondary,
        style = MaterialTheme.typography.bodySmall,
    )
}
