/*
 * The pieces of the filter sheets of the checks and compare lists: FiltersSheetScaffold, a bottom
 * sheet with a title, a reset action, the caller's filter controls and an apply button; SortGroup,
 * a titled single-choice list of sort orders; and ToggleRow, a labelled switch row (also used in
 * the account settings).
 */
package app.meldarix.feature.checks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import app.meldarix.R
import app.meldarix.feature.search.SheetHeader
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** A filter sheet: header with reset, the scrolling [content], and the apply button at the bottom. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FiltersSheetScaffold(
    onDismiss: () -> Unit,
    onApply: () -> Unit,
    onReset: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet straight at full height, so the apply button is
    // on screen without a drag. A swipe or a tap outside calls onDismiss, never onApply.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = SkTheme.colors.groupedBackground,
    ) {
        // navigationBarsPadding keeps the apply button above the system navigation bar.
        Column(Modifier.navigationBarsPadding().padding(bottom = SkSpacing.L)) {
            // Reset sits in the header's action slot and calls onReset at once, with no
            // confirmation. ResearchFiltersSheet's reset hands over the defaults immediately
            // rather than editing the draft.
            SheetHeader(stringResource(R.string.filters_title), onDismiss, action = {
                TextButton(onClick = onReset) { Text(stringResource(R.string.filters_reset)) }
            })
            // weight(1f, fill = false) lets the caller's controls take only the height they need,
            // yet shrink and scroll when the sheet is too short. Without it the scrolling column
            // could push the apply button off screen. The controls are stacked with spacing M.
            Column(
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
                content = content,
            )
            // The apply button sits outside the scrolling column, so it is always visible. It only
            // calls onApply; nothing here closes the sheet, so hiding it is the caller's job.
            SkButton(
                stringResource(R.string.filters_apply),
                onClick = onApply,
                modifier = Modifier.padding(start = SkSpacing.L, end = SkSpacing.L, top = SkSpacing.L),
            )
        }
    }
}

/** The sort section of a filter sheet: one radio row per option, [selected] checked. */
@Composable
fun <T> SortGroup(options: List<T>, selected: T, label: (T) -> Int, onSelect: (T) -> Unit) {
    val c = SkTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.S)) {
        Text(stringResource(R.string.filters_sort_title), style = MaterialTheme.typography.titleSmall, color = c.textSecondary)
        // selectableGroup marks the card as one group for accessibility, so each row is read as
        // one choice among the options.
        SkCard(contentPadding = PaddingValues(0.dp), modifier = Modifier.selectableGroup()) {
            // A row is checked when option == selected by equals; if no option equals [selected],
            // no row is checked. The options are enum entries in ResearchFiltersSheet.
            options.forEach { option ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp)
                        .selectable(selected = option == selected, role = Role.RadioButton, onClick = { onSelect(option) })
                        .padding(horizontal = SkSpacing.L),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(label(option)), Modifier.weight(1f), color = c.textPrimary, style = MaterialTheme.typography.bodyLarge)
                    // onClick = null makes the radio button display only. The row's selectable
                    // modifier handles taps and semantics, so the whole row of at least 52dp is
                    // the touch target and the choice is not announced twice.
                    RadioButton(selected = option == selected, onClick = null, colors = RadioButtonDefaults.colors(selectedColor = c.primary))
                }
            }
        }
    }
}

/** A row with [label] and a switch; the whole row toggles it. */
@Composable
fun ToggleRow(label: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    val c = SkTheme.colors
    // The row keeps no state: toggleable calls onToggle with the negated value, e.g. checked =
    // false and a tap gives onToggle(true). The switch moves only once the caller passes the new
    // checked back in.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onToggle)
            .padding(horizontal = SkSpacing.L, vertical = SkSpacing.M),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = c.textPrimary, style = MaterialTheme.typography.bodyLarge)
        // As with the radio button, onCheckedChange = null leaves taps and semantics to the
        // toggleable row.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = c.primaryFill, checkedThumbColor = c.onPrimary),
        )
    }
}
