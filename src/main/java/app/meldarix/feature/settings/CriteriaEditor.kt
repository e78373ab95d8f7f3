/*
 * Compose UI for a collapsible card where the user switches criteria on and off, deletes them
 * after confirming, and adds new ones as free text. CriteriaEditorCard reads the criteria,
 * selected ids and adding flag from CriteriaSelectionState and only forwards user actions to its
 * callbacks. The caller must therefore feed back an updated state before switches, counts or the
 * spinner change. CriterionRow keeps its own delete-dialog flag, and AddCriterionRow owns the
 * draft text, which it passes to onAdd with a callback that clears the field.
 */
package app.meldarix.feature.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import app.meldarix.R
import app.meldarix.core.util.localized
import app.meldarix.data.model.Criterion
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SkTextField
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * Minimum trimmed length of a new criterion; AddCriterionRow uses it both for the too-short hint
 * and for enabling the add button.
 */
const val MIN_CRITERION_LENGTH = 3

/** Collapsible editor for toggling, adding and deleting criteria. */
@Composable
fun CriteriaEditorCard(
    state: CriteriaSelectionState,
    onToggle: (Criterion, Boolean) -> Unit,
    onAdd: (String, onCleared: () -> Unit) -> Unit,
    onDelete: (Criterion) -> Unit,
    modifier: Modifier = Modifier,
    initiallyExpanded: Boolean = false,
    onExpandedChange: (Boolean) -> Unit = {},
) {
    // rememberSaveable keeps the expanded flag across configuration changes; initiallyExpanded is
    // read only when the state is first created, so later changes to that argument do not open or
    // close the card.
    var expanded by rememberSaveable { mutableStateOf(initiallyExpanded) }
    // Angle animates between 0 and 180 degrees, so the arrow points down when collapsed and turns
    // upside down when expanded.
    val chevron by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "chevron",
    )

    SkCard(modifier = modifier, contentPadding = PaddingValues(0.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    expanded = !expanded
                    // The flip happens first, so onExpandedChange receives the new value: true
                    // when the card has just opened.
                    onExpandedChange(expanded)
                }
                .padding(SkSpacing.L),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    stringResource(R.string.research_change_criteria),
                    style = MaterialTheme.typography.titleMedium,
                    color = SkTheme.colors.textPrimary,
                )
                // The selected-id count and the total criteria count are passed as format
                // arguments, e.g. 2 and 5 when two of five criteria are selected.
                Text(
                    stringResource(
                        R.string.research_criteria_summary,
                        state.selectedIds.size,
                        state.criteria.size,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = SkTheme.colors.textSecondary,
                )
            }
            Icon(
                imageVector = Icons.Outlined.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.rotate(chevron),
                tint = SkTheme.colors.textSecondary,
            )
        }

        // The body stays composed only while it is visible, so on collapse the rows' local state,
        // such as an open delete dialog or an unsent draft, is dropped.
        AnimatedVisibility(
            visible = expanded,
        ) {
            Column(
                modifier = Modifier.padding(
                    start = SkSpacing.L,
                    end = SkSpacing.S,
                    bottom = SkSpacing.L,
                ),
            ) {
                Text(
                    stringResource(R.string.research_change_criteria_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = SkTheme.colors.textSecondary,
                    modifier = Modifier.padding(end = SkSpacing.S),
                )

                Spacer(Modifier.height(SkSpacing.S))
                // Warns only when criteria exist but none is selected; an empty list shows no
                // warning because there is nothing to enable.
                if (state.selectedIds.isEmpty() && state.criteria.isNotEmpty()) {
                    SkAlertBox(
                        text = stringResource(R.string.criteria_all_disabled),
                        kind = AlertKind.Warning,
                        modifier = Modifier.padding(end = SkSpacing.S, bottom = SkSpacing.S),
                    )
                }
                // Rows follow list order, and each switch's checked value comes only from whether
                // the criterion's id is in selectedIds.
                for (criterion in state.criteria) {
                    CriterionRow(
                        label = localized(criterion.label),
                        checked = criterion.id in state.selectedIds,
                        onCheckedChange = { onToggle(criterion, it) },
                        onDelete = { onDelete(criterion) },
                    )
                }

                Spacer(Modifier.height(SkSpacing.Xl))
                // onAdd is passed through unchanged, so clearing the field on success depends on
                // the caller invoking the supplied callback.
                AddCriterionRow(
                    isAdding = state.isAdding,
                    onAdd = onAdd,
                    modifier = Modifier.padding(end = SkSpacing.S),
                )
            }
        }
    }
}

/** Single toggleable criterion with a delete button that asks for confirmation. */
@Composable
fun CriterionRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onDelete: () -> Unit,
) {
    // Plain remember, so an open confirmation dialog closes on a configuration change.
    var confirmDelete by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            color = SkTheme.colors.textPrimary,
        )
        // The switch shows only the checked argument; onCheckedChange reports the requested value,
        // and the switch moves only once the caller changes the state.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedTrackColor = SkTheme.colors.primaryFill,
            ),
        )
        // This button only opens the confirmation dialog; nothing is deleted until the dialog's
        // confirm button is pressed.
        IconButton(onClick = { confirmDelete = true }) {
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = stringResource(R.string.criteria_delete_button),
                tint = SkTheme.colors.danger,
            )
        }
    }
    if (confirmDelete) {
        // Tapping outside, pressing back or pressing cancel only clears the flag. Confirm clears
        // it before calling onDelete, so the dialog closes even if the row is then removed.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDelete = false
                        onDelete()
                    },
                ) {
                    Text(stringResource(R.string.criteria_delete_button), color = SkTheme.colors.danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.criteria_delete_title)) },
            text = { Text(stringResource(R.string.criteria_delete_message, label)) },
        )
    }
}

/** Free-text field with an add button. */
@Composable
fun AddCriterionRow(
    isAdding: Boolean,
    onAdd: (String, onCleared: () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The draft is cleared only through the callback handed to onAdd, never simply by submitting.
    var newText by rememberSaveable { mutableStateOf("") }
    // Empty text gives no hint. "ab " trims to length 2 and is too short, and whitespace-only text
    // trims to 0, so it shows the hint as well.
    val tooShort = newText.isNotEmpty() && newText.trim().length < MIN_CRITERION_LENGTH
    // isBlank rejects empty input, which tooShort lets through. The untrimmed text goes to onAdd,
    // so " abc " is passed with its spaces.
    val submit = {
        if (!isAdding && !tooShort && !newText.isBlank()) {
            // The trailing lambda is the onCleared callback; the caller invokes it to empty the
            // field, for example once the criterion is stored.
            onAdd(newText) { newText = "" }
        }
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
    ) {
        SkTextField(
            value = newText,
            onValueChange = { newText = it },
            label = stringResource(R.string.criteria_add_title),
            modifier = Modifier.weight(1f),
            placeholder = stringResource(R.string.criteria_add_placeholder),
            supportingText = if (tooShort) stringResource(R.string.criteria_add_too_short) else null,
            imeAction = ImeAction.Done,
            keyboardActions = KeyboardActions(onDone = { submit() }),
        )
        Spacer(Modifier.width(SkSpacing.S))
        // The keyboard's Done action and this button both run the same submit lambda, so they
        // follow the same length rules.
        FilledIconButton(
            onClick = submit,
            // Extra bottom padding keeps the button level with the field while the hint is shown.
            modifier = Modifier
                .padding(bottom = if (tooShort) 22.dp else 2.dp)
                .size(48.dp),
            enabled = newText.trim().length >= MIN_CRITERION_LENGTH && !isAdding,
        ) {
            // While an add is running, the spinner takes the place of the plus icon.
            if (isAdding) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(
                    imageVector = Icons.Outlined.Add,
                    contentDescription = stringResource(R.string.criteria_add_action),
                )
            }
        }
    }
}
