/*
 * Shows one saved hotel compare and keeps it up to date while it runs. CompareDetailsScreen gets a
 * per-id view model and reads its state. While the compare is in progress it polls refresh, and it
 * wires header actions for chat, share and compare again. It also hosts the replace-confirmation
 * dialog and the restart sheet that the view model's state switches on. CompareDetailsContent
 * draws the list: score bars on the scale from researchScoreScale, error and summary cards, and
 * per-criterion rankings. CriterionComparison and ExpandableSection keep their own saveable expand
 * state, and compareStage maps the status to the overlay symbols.
 */
package app.meldarix.feature.compare

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import app.meldarix.R
import app.meldarix.core.util.SUPPORT_EMAIL
import app.meldarix.core.util.localized
import app.meldarix.core.util.sendEmail
import app.meldarix.data.model.AIReportEntityType
import app.meldarix.data.model.AIReportTarget
import app.meldarix.data.model.CompareDetails
import app.meldarix.data.model.CompareStatus
import app.meldarix.data.model.PublicReportKind
import app.meldarix.data.model.ResearchDetails
import app.meldarix.data.model.ResearchStatus
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.di.PollWhileVisible
import app.meldarix.di.appContainer
import app.meldarix.feature.ai.AINotice
import app.meldarix.feature.ai.AIReportLink
import app.meldarix.feature.ai.AIReportSheetHost
import app.meldarix.feature.referrals.ReferralInviteCard
import app.meldarix.feature.share.rememberReportSharer
import app.meldarix.ui.components.AdaptiveGrid
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.BackButton
import app.meldarix.ui.components.CircleIconButton
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.ErrorState
import app.meldarix.ui.components.ProgressSymbols
import app.meldarix.ui.components.HotelAvatar
import app.meldarix.ui.components.LoadingState
import app.meldarix.ui.components.MarkdownText
import app.meldarix.ui.components.ProgressStage
import app.meldarix.ui.components.ScoreChip
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SkTip
import app.meldarix.ui.components.SkTipAnchor
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.components.invalidate
import app.meldarix.ui.components.isTipPending
import app.meldarix.ui.components.pulsing
import app.meldarix.ui.components.rememberAnimationTime
import app.meldarix.ui.components.rememberAnimationsEnabled
import app.meldarix.ui.components.rememberScoreReveal
import app.meldarix.ui.components.rememberTips
import app.meldarix.ui.components.stateArea
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme
import app.meldarix.ui.theme.scoreColor

@Composable
fun CompareDetailsScreen(
    id: String,
    onBack: () -> Unit,
    onOpenCompare: (String) -> Unit,
    onOpenChat: () -> Unit,
) {
    // The factory below builds the view model from this container's compare, compareList and
    // changes objects together with the screen's id.
    val container = LocalContext.current.appContainer
    // Keying by "compare-$id" gives each compare id its own view model instance in the store, so
    // opening another compare never reuses this one's state.
    val viewModel: CompareDetailsViewModel = viewModel(
        key = "compare-$id",
        factory = viewModelFactory {
            initializer {
                CompareDetailsViewModel(id, container.compare, container.compareList, container.changes)
            }
        },
    )
    // collectAsStateWithLifecycle only collects while the lifecycle is at least started, so state
    // updates pause when the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Messages from the view model's messages flow are collected here once, at the top level, not
    // inside any of the conditional branches below.
    CollectMessages(viewModel.messages.flow)
    val details = state.details
    // The flag is false while details are still null, so the first load never starts polling; only
    // a loaded, running compare does.
    val inProgress = details != null && details.status.isInProgress()
    // PollWhileVisible gets inProgress and 3000L and repeats viewModel.refresh. Once a refresh
    // returns a settled status, inProgress turns false on the next recomposition.
    PollWhileVisible(inProgress, 3000L) {
        viewModel.refresh()
    }

    TransparentHeaderLayout(
        {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BackButton(onBack)
                Spacer(modifier = Modifier.weight(1f))
                // Chat is offered only for a Done compare; the Spacer after it sits inside the
                // same branch, so no gap is left when the button is hidden.
                if (details?.status == CompareStatus.Done) {
                    val tips = rememberTips()
                    // takeIf passes the tip only while isTipPending holds for it; otherwise the
                    // anchor gets null.
                    SkTipAnchor(SkTip.CompareChat.takeIf { isTipPending(it) }) {
                        // The click invalidates the CompareChat tip before calling onOpenChat, so
                        // the pending check fails for this tip from then on.
                        CircleIconButton(
                            icon = ImageVector.vectorResource(R.drawable.ic_chat_sparkles),
                            contentDescription = stringResource(R.string.chat_with_compare),
                            onClick = {
                                tips.invalidate(SkTip.CompareChat)
                                onOpenChat()
                            },
                        )
                    }
                    Spacer(modifier = Modifier.width(SkSpacing.S))
                }
                if (details?.status == CompareStatus.Done) {
                    // sharer.isPending drives the button's loading spinner while a share started
                    // here is still pending.
                    val sharer = rememberReportSharer()
                    CircleIconButton(
                        icon = Icons.Outlined.Share,
                        contentDescription = stringResource(R.string.share_report),
                        onClick = { sharer.share(PublicReportKind.Compare, details.id) },
                        loading = sharer.isPending,
                    )
                    Spacer(modifier = Modifier.width(SkSpacing.S))
                }
                // Refresh calls compareAgain() with no argument. The view model may answer by
                // setting showReplaceConfirmation or restartCriteria, which the dialog and sheet
                // below react to.
                if (details != null && !inProgress) {
                    CircleIconButton(
                        icon = Icons.Outlined.Refresh,
                        contentDescription = stringResource(R.string.compare_again),
                        onClick = { viewModel.compareAgain() },
                    )
                }
            }
        },
    ) { headerPadding ->
        if (details != null) {
            // The Box stacks the content and the progress symbols overlay in the same area, with
            // the symbols drawn on top.
            Box(modifier = Modifier.fillMaxSize()) {
                CompareDetailsContent(details = details, topPadding = headerPadding.calculateTopPadding())
                // compareStage returns null once the compare settles, so the overlay fades from
                // the last stage to null with the same 900 ms in and 600 ms out crossfade.
                AnimatedContent(
                    targetState = compareStage(details.status),
                    transitionSpec = {
                        fadeIn(animationSpec = tween(900)) togetherWith
                            fadeOut(animationSpec = tween(600))
                    },
                    label = "compareSymbols",
                ) { stage ->
                    ProgressSymbols(stage)
                }
            }
        } else if (state.isLoading) {
            // The loading indicator only shows while there are no details; on later refreshes
            // existing details stay on screen instead.
            LoadingState(Modifier.stateArea(headerPadding))
        } else {
            // A null error resource falls back to the generic message, and retry loads again.
            ErrorState(
                stringResource(state.error ?: R.string.error_generic),
                CompareDetailsLoad(viewModel),
                Modifier.stateArea(headerPadding),
            )
        }
    }

    // The dialog stays visible as long as showReplaceConfirmation is true; both cancel and outside
    // taps go through dismissReplace, and confirm calls compareAgain(true).
    if (state.showReplaceConfirmation) {
        val dismissReplace = CompareDetailsDismissReplace(viewModel)
        AlertDialog(
            onDismissRequest = dismissReplace,
            confirmButton = {
                TextButton(onClick = { viewModel.compareAgain(true) }) {
                    Text(stringResource(R.string.continue_action))
                }
            },
            dismissButton = {
                TextButton(onClick = dismissReplace) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.compare_again)) },
            text = { Text(stringResource(R.string.replace_compare_list)) },
        )
    }

    // A non-null restartCriteria is what shows the start sheet, seeded with those criteria.
    val criteria = state.restartCriteria
    if (criteria != null) {
        CompareStartSheet(
            viewModel::dismissRestart,
            { newId ->
                viewModel.dismissRestart()
                // dismissRestart is called before onOpenCompare so the sheet state is cleared
                // before navigating to the newly created compare.
                onOpenCompare(newId)
            },
            criteria,
        )
    }
}

/** Items for seeding a repeat compare; researches without a search id are skipped. */
internal fun CompareDetails.compareAgainItems(): List<SavedCompareItem> =
    researches.mapNotNull { research ->
        val searchId = research.searchId ?: return@mapNotNull null
        // Arguments are positional: searchId, placeId, queryName, queryCountry and queryCity, in
        // that order. Output order follows the researches list, and the result is empty when no
        // research has a searchId.
        SavedCompareItem(
            searchId,
            research.placeId,
            research.queryName,
            research.queryCountry,
            research.queryCity,
        )
    }

@Composable
private fun CompareDetailsContent(details: CompareDetails, topPadding: Dp) {
    val context = LocalContext.current
    // sortedResearches fixes the order used both for the score bars and as the tie order in every
    // criterion ranking.
    val researches = details.sortedResearches

    // A non-null target opens the AI report sheet; the host's dismiss callback sets it back to
    // null, which closes it.
    var aiReportTarget by remember { mutableStateOf<AIReportTarget?>(null) }
    AIReportSheetHost(aiReportTarget) { aiReportTarget = null }

    val bottomInset = LocalBottomBarInset.current
    // The bottom content padding adds the bottom bar inset to the extra-large spacing, so the last
    // items can scroll clear of the navigation bar.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = SkSpacing.L,
            top = topPadding,
            end = SkSpacing.L,
            bottom = SkSpacing.Xl + bottomInset,
        ),
        verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
    ) {
        if (details.status.isInProgress()) {
            item { CompareProgress(details.status) }
        }

        if (researches.isNotEmpty()) {
            item {
                SkCard {
                    // The winner text is hidden while the compare runs, even if a previous run
                    // left one, and is also hidden when it is blank.
                    if (!details.status.isInProgress() && !details.winner.isNullOrBlank()) {
                        MarkdownText(text = details.winner, color = SkTheme.colors.textPrimary)
                        Spacer(modifier = Modifier.height(SkSpacing.M))
                    }
                    // One scale for all bars — see researchScoreScale.
                    val scale = remember(researches) { researchScoreScale(researches) }
                    Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.M)) {
                        researches.forEach { research ->
                            ResearchScoreBar(
                                research = research,
                                scale = scale,
                                isWinner = research.id == details.winnerResearchId &&
                                    details.status == CompareStatus.Done,
                            )
                        }
                    }
                }
            }
        }
        if (details.status == CompareStatus.Error) {
            item {
                // Known error reasons map to specific messages; a null or unknown reason falls
                // back to the generic error string.
                val message = when (details.errorReason) {
                    "compare.notFound" -> R.string.compare_not_found
                    "compare.error.oneOfResearchFailed" -> R.string.compare_one_of_researches_failed
                    "compare.error.aiAnalysisFailed" -> R.string.compare_analysis_failed
                    else -> R.string.error_generic
                }
                SkAlertBox(
                    text = stringResource(message),
                    kind = AlertKind.Danger,
                    title = stringResource(R.string.compare_failed),
                )
            }
        }
        // The summary card is skipped while the compare is running and when the summary is null or
        // blank; the text's smart cast relies on the isNullOrBlank check.
        if (!details.status.isInProgress() && !details.summary.isNullOrBlank()) {
            item {
                ExpandableSection(title = stringResource(R.string.compare_summary_title)) {
                    MarkdownText(text = details.summary, color = SkTheme.colors.textPrimary)
                }
            }
        }
        // Criteria cards need both a Done status and at least one criterion; each criterion ranks
        // the same sorted researches.
        if (details.status == CompareStatus.Done && details.criteria.isNotEmpty()) {
            item {
                SkCard {
                    Text(
                        text = stringResource(R.string.criteria_analysis),
                        style = MaterialTheme.typography.titleMedium,
                        color = SkTheme.colors.textPrimary,
                    )
                    Spacer(modifier = Modifier.height(SkSpacing.M))
                    AdaptiveGrid(details.criteria) { criterion ->
                        CriterionComparison(
                            label = localized(criterion.label),
                            criterionId = criterion.id,
                            researches = researches,
                        )
                    }
                }
            }
        }
        if (details.status == CompareStatus.Done) {
            item { ReferralInviteCard() }
        }
        if (details.status == CompareStatus.Done) {
            item {
                // The notice, support button and AI report link form one list item, so they scroll
                // as a unit and are only shown once the compare is Done.
                AINotice(
                    text = stringResource(R.string.ai_result_notice),
                    modifier = Modifier.padding(bottom = SkSpacing.Xs),
                )
                TextButton(
                    onClick = {
                        context.sendEmail(SUPPORT_EMAIL)
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        text = stringResource(R.string.something_wrong_write_us),
                        color = SkTheme.colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                AIReportLink(
                    onClick = {
                        aiReportTarget = AIReportTarget(AIReportEntityType.Compare, details.id)
                    },
                )
            }
        }
    }
}

/** The progress stage of a running compare; null once it has settled. */
private fun compareStage(status: CompareStatus): ProgressStage? = when (status) {
    // Created and InProgress both show the collecting stage, Summarizing shows analyzing, and any
    // other status yields null, which ends the overlay.
    CompareStatus.Created, CompareStatus.InProgress -> ProgressStage.Collecting
    CompareStatus.Summarizing -> ProgressStage.Analyzing
    else -> null
}

@Composable
private fun CompareProgress(status: CompareStatus) {
    // The pulse animation is driven by an animation clock that depends on whether animations are
    // enabled.
    val animations = rememberAnimationsEnabled()
    val time = rememberAnimationTime(animations)
    AnimatedContent(
        targetState = if (status == CompareStatus.Summarizing) {
            R.string.compare_status_summarizing
        } else {
            R.string.compare_status_researches_in_progress
        },
        modifier = Modifier.fillMaxWidth().padding(vertical = SkSpacing.Xl),
        transitionSpec = {
            fadeIn(animationSpec = tween(900)) togetherWith
                fadeOut(animationSpec = tween(600))
        },
        label = "compareStage",
    ) { label ->
        Text(
            text = stringResource(label),
            style = MaterialTheme.typography.bodyLarge,
            color = SkTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().pulsing({ time.floatValue }, animations),
        )
    }
}

/**
 * The score-bars scale shared by every research in a compare, built from the scores of finished
 * researches only: from the lowest score minus 0.5 (not below 0) up to the highest one. Without
 * any score the scale runs from 0 to 5.
 */
internal fun researchScoreScale(researches: List<ResearchDetails>): ScoreScale {
    // Only Done researches count toward the range, so unfinished or failed ones with a leftover
    // aiScore can't stretch it.
    val scores = researches
        .filter { it.status == ResearchStatus.Done }
        .mapNotNull { it.aiScore }
    // The two fallbacks apply separately: with no scores the range is 0 to 5, and with scores both
    // ends come from them.
    val min = scores.minOrNull() ?: 0.0
    val max = scores.maxOrNull() ?: 5.0
    // Example: scores 7.2 and 8.5 give a scale from 6.7 to 8.5; a single score of 0.3 gives 0.0 to
    // 0.3, because a minimum under 0.5 clamps the lower end to 0.
    return ScoreScale(if (min >= 0.5) min - 0.5 else 0.0, max)
}

@Composable
private fun ResearchScoreBar(research: ResearchDetails, scale: ScoreScale, isWinner: Boolean) {
    // In-progress researches haven't been scored yet, so their bar stays empty.
    val reveal = rememberScoreReveal(
        if (research.status.isInProgress()) 0f else scale.fraction(research.aiScore),
        300,
    )

    Row(verticalAlignment = Alignment.CenterVertically) {
        Box {
            HotelAvatar(research.placeId, size = 52.dp)
            // The winner badge is a small card-colored circle with a check. It is drawn in the Box
            // over the avatar at the Box's default top-start position.
            if (isWinner) {
                Box(
                    modifier = Modifier.size(22.dp)
                        .background(SkTheme.colors.card, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = stringResource(R.string.winner),
                        modifier = Modifier.size(15.dp),
                        tint = SkTheme.colors.primary,
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(SkSpacing.M))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = research.queryName,
                style = MaterialTheme.typography.titleMedium,
                color = SkTheme.colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The track takes the remaining row width, and the inner fill covers reveal.value
                // of that width, colored by the research's own score.
                Box(
                    modifier = Modifier.weight(1f)
                        .height(14.dp)
                        .background(SkTheme.colors.ringTrack, CircleShape),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(reveal.value)
                            .height(14.dp)
                            .background(scoreColor(research.aiScore), CircleShape),
                    )
                }
                Spacer(Modifier.width(SkSpacing.S))
                // A running research shows a spinner where the score chip would be, matching its
                // empty bar.
                if (research.status.isInProgress()) {
                    // Still being analyzed: a spinner instead of the score.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = SkTheme.colors.primary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    ScoreChip(research.aiScore)
                }
            }
        }
    }
}

@Composable
private fun ExpandableSection(title: String, content: @Composable () -> Unit) {
    // rememberSaveable keeps the open state across configuration changes; each section starts
    // collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The chevron turns to 180 degrees when open and back to 0 when closed, animated by
    // animateFloatAsState.
    val chevron by animateFloatAsState(targetValue = if (expanded) 180f else 0f, label = "chevron")
    // The card has zero content padding so the whole header row, padding included, is the click
    // target.
    SkCard(contentPadding = PaddingValues(0.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(SkSpacing.L),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                color = SkTheme.colors.textPrimary,
            )
            Icon(
                imageVector = Icons.Outlined.ExpandMore,
                contentDescription = null,
                modifier = Modifier.rotate(chevron),
                tint = SkTheme.colors.textSecondary,
            )
        }
        // The content is only composed while expanded, and it enters and leaves with
        // AnimatedVisibility's default animation.
        AnimatedVisibility(visible = expanded) {
            Box(
                modifier = Modifier.padding(start = SkSpacing.L, end = SkSpacing.L, bottom = SkSpacing.L),
            ) { content() }
        }
    }
}

@Composable
private fun CriterionComparison(
    label: String,
    criterionId: String,
    researches: List<ResearchDetails>,
) {
    // Best score for this criterion first.
    val rows = researches.map { research ->
        research to research.criteriaDetailedAnalysis.orEmpty().firstOrNull { it.criteriaId == criterionId }
    }.sortedByDescending { it.second?.criteriaScore ?: 0.0 }
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(SkTheme.colors.cardSecondary, RoundedCornerShape(SkRadius.Card - 4.dp))
            .padding(SkSpacing.M),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
            color = SkTheme.colors.textSecondary,
        )
        rows.forEach { (research, analysis) ->
            var expanded by rememberSaveable(research.id, criterionId) { mutableStateOf(false) }
            val reviewText = analysis?.criteriaReview
            val hasReview = !reviewText.isNullOrBlank()
            // The row is clickable only when a non-blank review exists. It has no ripple
            // indication and is announced with the button role.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clickable(
                        interactionSource = null,
                        indication = null,
                        enabled = hasReview,
                        role = Role.Button,
                    ) { expanded = !expanded }
                    .padding(vertical = SkSpacing.S)
                    .animateContentSize(),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A missing analysis passes a null score to the chip.
                    ScoreChip(analysis?.criteriaScore)
                    Spacer(modifier = Modifier.width(SkSpacing.S))
                    Text(
                        text = research.queryName,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyLarge,
                        color = SkTheme.colors.textPrimary,
                    )
                    // The chevron is shown only for rows that can expand, and it flips instantly
                    // with no rotation animation.
                    if (hasReview) {
                        Icon(
                            imageVector = Icons.Outlined.ExpandMore,
                            contentDescription = null,
                            modifier = Modifier.rotate(if (expanded) 180f else 0f),
                            tint = SkTheme.colors.textSecondary,
                        )
                    }
                }
                // expanded can only become true through the click, which is disabled without a
                // review. The extra null check still guards the analysis dereference on the next
                // line.
                if (expanded && analysis != null) {
                    Spacer(modifier = Modifier.height(SkSpacing.Xs))
                    MarkdownText(
                        text = analysis.criteriaReview,
                        style = MaterialTheme.typography.bodyMedium,
                        color = SkTheme.colors.textPrimary,
                    )
                }
            }
        }
    }
}
