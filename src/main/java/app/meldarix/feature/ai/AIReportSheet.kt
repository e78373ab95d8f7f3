/*
 * Builds a bottom sheet for reporting generated content, plus a small link that opens it. The host
 * shows the sheet only while a target is set. The sheet reads and updates state through an
 * AIReportViewModel: picking a reason, editing a comment and sending. When the view model marks
 * the report as sent, the sheet hides itself first and then calls back. The host then dismisses
 * the sheet and shows a confirmation snackbar. While a send is in progress, the sheet cannot be
 * dismissed and the comment field is locked.
 */
package app.meldarix.feature.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.meldarix.R
import app.meldarix.data.model.AIReportReason
import app.meldarix.data.model.AIReportTarget
import app.meldarix.di.appViewModel
import app.meldarix.feature.search.SheetHeader
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.LocalSnackbarHostState
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

import kotlinx.coroutines.launch

/**
 * Sets the display order of the reason rows. Each reason is paired with the string resource id of
 * its label, and the divider logic below depends on this list's last index.
 */
private val reasons: List<Pair<AIReportReason, Int>> = listOf(
    AIReportReason.Inaccurate to R.string.ai_report_reason_inaccurate,
    AIReportReason.Offensive to R.string.ai_report_reason_offensive,
    AIReportReason.Other to R.string.ai_report_reason_other,
)

/**
 * Mounts the report sheet only while [target] is non-null; the sheet's ViewModel is keyed
 * by the target. Once the report is sent, the sheet closes and a confirmation snackbar is shown.
 */
@Composable
fun AIReportSheetHost(target: AIReportTarget?, onDismiss: () -> Unit) {
    val snackbarHostState = LocalSnackbarHostState.current
    val context = LocalContext.current
    // The scope belongs to the host rather than the sheet, so the snackbar coroutine launched from
    // onSent is not cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    if (target != null) {
        AIReportSheet(
            target = target,
            onDismiss = onDismiss,
            onSent = {
                onDismiss()
                // Replace any visible snackbar with the confirmation.
                scope.launch {
                    snackbarHostState.currentSnackbarData?.dismiss()
                    // getString is used here because stringResource cannot be called inside a
                    // coroutine. showSnackbar suspends until the snackbar is dismissed or times
                    // out.
                    snackbarHostState.showSnackbar(context.getString(R.string.ai_report_sent))
                }
            },
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AIReportSheet(target: AIReportTarget, onDismiss: () -> Unit, onSent: () -> Unit) {
    // Keying by target.key gives each target its own view model. Reopening the same target reuses
    // its state, while a different target starts fresh with the container's aiReports.
    val model: AIReportViewModel = appViewModel(key = "ai-report-${target.key}") {
        AIReportViewModel(target, aiReports)
    }
    val state by model.state.collectAsStateWithLifecycle()
    // The sheet opens straight to full height instead of stopping at a half-expanded position.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Hide the sheet first, then report success.
    val currentOnSent by rememberUpdatedState(onSent)
    // The effect restarts only when isSent changes. hide() suspends until the hide animation ends,
    // so the callback runs after the sheet has left the screen. rememberUpdatedState makes sure
    // the latest onSent is called without restarting the effect.
    LaunchedEffect(state.isSent) {
        if (state.isSent) {
            sheetState.hide()
            currentOnSent()
        }
    }

    val c = SkTheme.colors
    // Used for both the scrim or swipe dismissal and the header close button. Dismissal is ignored
    // while isSending is true, so an in-flight send cannot be abandoned.
    val requestDismiss = {
        if (!state.isSending) onDismiss()
    }
    ModalBottomSheet(
        onDismissRequest = requestDismiss,
        sheetState = sheetState,
        containerColor = c.groupedBackground,
    ) {
        // imePadding lifts the content above the keyboard while the comment is being typed.
        Column(Modifier.navigationBarsPadding().imePadding()) {
            SheetHeader(title = stringResource(R.string.ai_report_title), onClose = requestDismiss)

            // A weight with fill = false lets the scrolling area shrink when space is tight, so
            // the send button below stays visible. It does not stretch the area when the content
            // is short.
            Column(
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
            ) {
                SectionCaption(stringResource(R.string.ai_report_reason_title))
                // selectableGroup together with Role.RadioButton on each row lets accessibility
                // services treat the rows as one single-choice group. Zero content padding lets
                // the rows and dividers reach the card edges.
                SkCard(modifier = Modifier.selectableGroup(), contentPadding = PaddingValues(0.dp)) {
                    reasons.forEachIndexed { index, (reason, label) ->
                        val selected = state.reason == reason
                        // The whole row is the touch target, with a height of at least 52dp.
                        // Tapping it passes the row's reason to selectReason.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 52.dp)
                                .selectable(
                                    selected = selected,
                                    onClick = { model.selectReason(reason) },
                                    role = Role.RadioButton,
                                )
                                .padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(label),
                                style = MaterialTheme.typography.bodyLarge,
                                color = c.textPrimary,
                                modifier = Modifier.weight(1f),
                            )
                            if (selected) {
                                // The check mark is only visual, so it has no description. The
                                // selected state is already exposed through the selectable
                                // semantics.
                                Icon(
                                    imageVector = Icons.Outlined.Check,
                                    contentDescription = null,
                                    tint = c.primary,
                                    modifier = Modifier.size(20.dp),
                                )
                            }
                        }
                        // Dividers go only between rows. With three reasons, rows 0 and 1 get one
                        // and row 2 does not.
                        if (index < reasons.lastIndex) {
                            HorizontalDivider(Modifier.padding(start = SkSpacing.L), color = c.cardBorder)
                        }
                    }
                }

                SectionCaption(
                    stringResource(R.string.ai_report_comment_title),
                    modifier = Modifier.padding(top = SkSpacing.S),
                )
                // The field is disabled while sending, so the comment cannot change during a send.
                CommentField(
                    value = state.comment,
                    onValueChange = model::onComment,
                    enabled = !state.isSending,
                )
                Text(
                    text = stringResource(R.string.ai_report_footer),
                    style = MaterialTheme.typography.bodySmall,
                    color = c.textSecondary,
                    modifier = Modifier.padding(horizontal = SkSpacing.Xs),
                )

                // error holds a string resource id. The alert is shown only while it is non-null.
                state.error?.let { SkAlertBox(stringResource(it), kind = AlertKind.Danger) }
            }

            Box(Modifier.padding(SkSpacing.L)) {
                // Whether sending is allowed comes entirely from the view model's canSend. While
                // isSending is true, the button shows its loading state.
                SkButton(
                    text = stringResource(R.string.ai_report_send),
                    onClick = model::send,
                    enabled = state.canSend,
                    loading = state.isSending,
                )
            }
        }
    }
}

@Composable
private fun SectionCaption(text: String, modifier: Modifier = Modifier) {
    // The horizontal padding is added after any caller modifier, so captions always align with the
    // footer text.
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = SkTheme.colors.textSecondary,
        modifier = modifier.padding(horizontal = SkSpacing.Xs),
    )
}

/**
 * Multi-line comment input built on [BasicTextField], showing a placeholder while empty.
 */
@Composable
private fun CommentField(value: String, onValueChange: (String) -> Unit, enabled: Boolean) {
    val c = SkTheme.colors
    val shape = RoundedCornerShape(SkRadius.Field)
    // The field starts at three lines, grows up to eight, and then scrolls its own text. Its
    // background and border share one rounded shape.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = c.textPrimary),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        maxLines = 8,
        minLines = 3,
        cursorBrush = SolidColor(c.primary),
        modifier = Modifier
            .fillMaxWidth()
            .background(c.card, shape)
            .border(1.dp, c.fieldBorder, shape)
            .padding(horizontal = SkSpacing.L, vertical = SkSpacing.M),
        decorationBox = { inner ->
            Box {
                // The placeholder sits in the same Box as the text field. It is drawn first, so
                // the cursor drawn by inner() appears over it.
                if (value.isEmpty()) {
                    Text(
                        text = stringResource(R.string.ai_report_comment_placeholder),
                        color = c.textTertiary,
                    )
                }
                inner()
            }
        },
    )
}

/** Full-width text button for reporting generated content. */
@Composable
fun AIReportLink(onClick: () -> Unit, modifier: Modifier = Modifier) {
    TextButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
    ) {
        // The icon is decorative and the text label names the action, so it has no content
        // description.
        Icon(imageVector = Icons.Outlined.Flag, contentDescription = null, modifier = Modifier.size(16.dp), tint = SkTheme.colors.textSecondary)
        Text(
            text = stringResource(R.string.ai_report_action),
            modifier = Modifier.padding(start = SkSpacing.Xs),
            color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
