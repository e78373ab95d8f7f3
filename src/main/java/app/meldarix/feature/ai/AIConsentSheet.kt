/*
 * Provides the AI consent flow: a remembered gate built on the app's stored consent, a modal
 * bottom sheet that discloses what is sent and to whom, and an empty state that invites the user
 * to review consent. The sheet reports its result only through its two callbacks. Every button
 * first animates the sheet away and only then calls back, so a caller that removes the sheet in
 * response never cuts off the hide animation. Swiping the sheet away or tapping outside it counts
 * as declining.
 */
package app.meldarix.feature.ai

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.meldarix.R
import app.meldarix.core.util.openUrl
import app.meldarix.core.util.privacyUrl
import app.meldarix.di.appContainer
import app.meldarix.feature.search.SheetHeader
import app.meldarix.ui.components.EmptyState
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkButtonVariant
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme
import kotlinx.coroutines.launch

/** Remembers the AI consent gate bound to the app's stored consent. */
@Composable
fun rememberAIConsentGate(): AIConsentGate {
    // The consent store comes from the app container reached through the current context, so this
    // works only under a context that exposes that container.
    val aiConsent = LocalContext.current.appContainer.aiConsent
    // Keyed on the consent object, so the same gate survives recomposition and a new one is built
    // only if the container hands back a different instance.
    return remember(aiConsent) { AIConsentGate(aiConsent) }
}

/**
 * Bottom sheet disclosing what data is sent for AI features and to whom,
 * letting the user allow or decline.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AIConsentSheet(onAllow: () -> Unit, onDecline: () -> Unit) {
    // Skipping the half-open state makes the sheet open fully, and hide() goes straight to hidden
    // instead of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val colors = SkTheme.colors

    // Hides the sheet, then runs the given callback once hiding has finished.
    fun close(onDone: () -> Unit) {
        // invokeOnCompletion fires when the launched job ends for any reason, including
        // cancellation, so onDone still runs if the hide is interrupted or the scope leaves
        // composition.
        scope.launch { sheetState.hide() }.invokeOnCompletion { onDone() }
    }

    // A swipe-down or scrim tap hides the sheet by itself, so onDecline is passed straight through
    // rather than routed through close().
    ModalBottomSheet(
        onDismissRequest = onDecline,
        sheetState = sheetState,
        containerColor = colors.groupedBackground,
    ) {
        // Header and buttons stay fixed; only the disclosure in the middle scrolls.
        Column(modifier = Modifier.navigationBarsPadding(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Closing from the header is treated as declining, not as a neutral dismissal.
            SheetHeader(title = stringResource(R.string.ai_consent_title), onClose = { close(onDecline) })

            // weight with fill = false lets this column shrink to its content but never grow past
            // the space left by the header and buttons. That bound is what lets verticalScroll
            // work; without it, long text would push the buttons off-screen.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.L),
                horizontalAlignment = Alignment.Start,
            ) {
                // The icon is decorative, so a null description keeps screen readers from
                // announcing it.
                Icon(Icons.Outlined.AutoAwesome, contentDescription = null, modifier = Modifier.size(40.dp).align(Alignment.CenterHorizontally), tint = colors.primary)

                Text(stringResource(R.string.ai_consent_intro), color = colors.textPrimary, style = MaterialTheme.typography.bodyLarge)

                SkCard {
                    SectionTitle(stringResource(R.string.ai_consent_what_title))
                    // Each string id becomes one bullet row, so adding a disclosed data item only
                    // needs another id in this list.
                    listOf(
                        R.string.ai_consent_data_hotels,
                        R.string.ai_consent_data_criteria,
                        R.string.ai_consent_data_chat,
                    ).forEach {
                        Row(modifier = Modifier.padding(top = SkSpacing.Xs), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            // The bullet is its own Text, so wrapped lines of the item align after
                            // the bullet rather than under it.
                            Text("•", modifier = Modifier.padding(end = SkSpacing.S), color = colors.textSecondary)
                            Text(stringResource(it), color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }

                SkCard {
                    SectionTitle(stringResource(R.string.ai_consent_who_title))
                    Text(stringResource(R.string.ai_consent_providers), modifier = Modifier.padding(top = SkSpacing.Xs), color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
                }

                // Revoke hint followed by a link to the privacy policy.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(stringResource(R.string.ai_consent_revoke_hint), color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)

                    // Opens the privacy policy.
                    Text(
                        stringResource(R.string.privacy_policy),
                        modifier = Modifier
                            .padding(top = SkSpacing.Xs)
                            .clickable(role = Role.Button) { context.openUrl(privacyUrl()) },
                        color = colors.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // These buttons sit outside the scrolling column, so Allow and Decline stay visible
            // however long the disclosure is.
            Column(modifier = Modifier.fillMaxWidth().padding(SkSpacing.L), verticalArrangement = Arrangement.spacedBy(SkSpacing.S), horizontalAlignment = Alignment.Start) {
                // Routed through close() so onAllow runs only after the sheet has finished hiding.
                SkButton(
                    text = stringResource(R.string.ai_consent_allow),
                    onClick = { close(onAllow) },
                )
                SkButton(
                    text = stringResource(R.string.ai_consent_decline),
                    onClick = { close(onDecline) },
                    variant = SkButtonVariant.Outline,
                )
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // Heading semantics let screen-reader users jump between the two section titles.
    Text(text, modifier = Modifier.semantics { heading() }, color = SkTheme.colors.textPrimary, style = MaterialTheme.typography.titleMedium)
}

/** Empty state shown when chat needs AI consent, offering to review it. */
@Composable
fun AIConsentRequired(onReview: () -> Unit, modifier: Modifier = Modifier) {
    // Reuses the consent sheet's title so this empty state and the sheet read as one flow. The
    // action hands straight to onReview, which is expected to bring up the review.
    EmptyState(
        icon = Icons.Outlined.AutoAwesome,
        title = stringResource(R.string.ai_consent_title),
        text = stringResource(R.string.ai_consent_chat_required),
        actionLabel = stringResource(R.string.ai_consent_review),
        onAction = onReview,
        modifier = modifier,
    )
}
