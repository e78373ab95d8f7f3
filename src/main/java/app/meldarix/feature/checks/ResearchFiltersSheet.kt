/*
 * The filter sheet of the research history: sort order, only top rated and only favourites. The
 * choices are kept as a draft until Apply hands them over; Reset hands over the defaults.
 */
package app.meldarix.feature.checks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import app.meldarix.R
import app.meldarix.data.model.ResearchFilters
import app.meldarix.data.model.ResearchSort

/** Edits a copy of [filters]; [onApply] receives the new filters (the search text is the caller's). */
@Composable
fun ResearchFiltersSheet(
    filters: ResearchFilters,
    onDismiss: () -> Unit,
    onApply: (ResearchFilters) -> Unit,
) {
    var draft by remember { mutableStateOf(filters) }
    FiltersSheetScaffold(
        onDismiss = onDismiss,
        onApply = { onApply(draft) },
        onReset = { onApply(ResearchFilters()) },
    ) {
        SortGroup(ResearchSort.entries, draft.sort, label = ::sortLabel) { draft = draft.copy(sort = it) }
        ToggleRow(stringResource(R.string.filters_only_top), draft.topOnly) { draft = draft.copy(topOnly = it) }
        ToggleRow(stringResource(R.string.filters_only_favorites), draft.favoritesOnly) {
            draft = draft.copy(favoritesOnly = it)
        }
    }
}

private fun sortLabel(sort: ResearchSort): Int = when (sort) {
    ResearchSort.NewestFirst -> R.string.filters_newest_first
    ResearchSort.OldestFirst -> R.string.filters_oldest_first
    ResearchSort.BestFirst -> R.string.filters_best_first
    ResearchSort.WorstFirst -> R.string.filters_worst_first
}
