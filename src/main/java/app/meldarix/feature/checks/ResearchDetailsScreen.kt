/*
 * Shows one hotel research report. A view model keyed by the report id supplies state, and the
 * screen renders the report, a loading spinner, or an error with retry. While the report is still
 * being produced, the content crossfades to a progress view and the details are refreshed on a
 * timer. Once it is finished, a lazy list shows the photo header, the short verdict, platform
 * chips, per-criterion analysis, the full review and an AI notice. Above the list sits a row of
 * header actions that fades in as the photo scrolls away; buttons that do not fit move into an
 * overflow menu. The restart sheet and the free-chat confirmation are overlays driven by flags in
 * the view-model state.
 */
package app.meldarix.feature.checks

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.meldarix.R
import app.meldarix.core.util.formatDateTime
import app.meldarix.core.util.formatScore
import app.meldarix.core.util.localized
import app.meldarix.core.util.openUrl
import app.meldarix.core.util.SUPPORT_EMAIL
import app.meldarix.core.util.sendEmail
import app.meldarix.data.model.AIReportEntityType
import app.meldarix.data.model.AIReportTarget
import app.meldarix.data.model.CriteriaAnalysis
import app.meldarix.data.model.Criterion
import app.meldarix.data.model.PlatformSummary
import app.meldarix.data.model.PublicReportKind
import app.meldarix.data.model.ResearchDetails
import app.meldarix.data.model.ResearchStatus
import app.meldarix.di.PollWhileVisible
import app.meldarix.di.appContainer
import app.meldarix.feature.ai.AINotice
import app.meldarix.feature.ai.AIReportLink
import app.meldarix.feature.ai.AIReportSheetHost
import app.meldarix.feature.referrals.ReferralInviteCard
import app.meldarix.feature.search.ResearchStartSheet
import app.meldarix.feature.share.rememberReportSharer
import app.meldarix.ui.components.AdaptiveGrid
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.BackButton
import app.meldarix.ui.components.CircleIconButton
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.ErrorState
import app.meldarix.ui.components.HotelImage
import app.meldarix.ui.components.LoadingState
import app.meldarix.ui.components.LocalWideLayout
import app.meldarix.ui.components.MarkdownText
import app.meldarix.ui.components.ProgressStage
import app.meldarix.ui.components.ResearchProgressView
import app.meldarix.ui.components.ScoreChip
import app.meldarix.ui.components.ScoreRing
import app.meldarix.ui.components.SkBackground
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SkTip
import app.meldarix.ui.components.SkTipAnchor
import app.meldarix.ui.components.SkTipGroups
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.components.currentTip
import app.meldarix.ui.components.invalidate
import app.meldarix.ui.components.rememberTips
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * Width budgeted per header button when counting how many actions fit inline. It is used only in
 * that arithmetic and is never applied as a size, so it must stay in step with the real button
 * width or the fit count drifts.
 */
private val HeaderButtonSize = 48.dp

/** One header button: inline as a round button, or as an item of the overflow menu. */
private class HeaderAction(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit,
    val tint: Color? = null,
    val active: Boolean = false,
    val tip: SkTip? = null,
)

/** Высота фото в шапке отчёта. */
private val PHOTO_HEIGHT = 340.dp

/**
 * Entry point for a report. The navigation callbacks are invoked from here and from the content
 * below: onOpenMap gets the report's searchId, and onOpenChat gets its queryName.
 */
@Composable
fun ResearchDetailsScreen(
    id: String,
    onBack: () -> Unit,
    onOpenResearch: (id: String) -> Unit,
    onOpenMap: (searchId: String) -> Unit,
    onOpenChat: (queryName: String) -> Unit,
) {
    // The app container is reached through the Context extension; it holds the repositories the
    // view model needs.
    val container = LocalContext.current.appContainer
    // The key includes the report id, so each report gets its own view model in the store and
    // opening another report never reuses this one's state. The factory lambda runs only when no
    // model exists under that key yet.
    val viewModel: ResearchDetailsViewModel = viewModel(key = "research-$id") {
        ResearchDetailsViewModel(
            id,
            container.research,
            container.hotels,
            container.account,
            container.compareList,
            container.changes,
        )
    }
    // State collection follows the lifecycle, so it pauses while the screen is stopped.
    // compareItems is collected separately because compare membership can change outside this
    // report.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val compareItems by viewModel.compareItems.collectAsStateWithLifecycle()
    // One-off messages from the view model are surfaced here and are not part of the state.
    CollectMessages(viewModel.messages.flow)

    // details stays null until a load succeeds; a null value routes rendering to the loading or
    // error branch.
    val details = state.details
    // Пока исследование в работе, обновляем детали каждые 3 секунды.
    PollWhileVisible(details?.status?.isInProgress() == true, 3000L) { viewModel.refresh() }
    when {
        // Loaded details always win over the loading and error flags, so a failed or ongoing
        // refresh keeps showing the last good report. isInCompare is recomputed whenever details
        // or compareItems change. The map click is ignored when searchId is null. Chat navigation
        // is passed to requestChat as a callback instead of being called directly.
        details != null -> ResearchDetailsContent(
            details = details,
            isBusy = state.isBusy,
            onBack = onBack,
            onToggleFavorite = viewModel::toggleFavorite,
            onRestart = viewModel::prepareRestart,
            isInCompare = viewModel.isInCompare(details, compareItems),
            onCompare = viewModel::toggleCompare,
            onOpenMap = { details.searchId?.let(onOpenMap) },
            onOpenChat = { viewModel.requestChat { onOpenChat(details.queryName) } },
        )
        else -> SkBackground {
            // isLoading matters only when there are no details yet: it chooses between the spinner
            // and the error view.
            if (state.isLoading) {
                LoadingState()
            } else {
                Column(
                    Modifier.statusBarsPadding().padding(SkSpacing.L),
                    verticalArrangement = Arrangement.Top,
                ) {
                    BackButton(onBack)
                    // state.error holds a string resource id. A null id falls back to the generic
                    // message, and retry loads again with the full-screen loader.
                    ErrorState(stringResource(state.error ?: R.string.error_generic), remember(viewModel) { LoadResearchDetailsAction(viewModel) })
                }
            }
        }
    }

    // При перезапуске подставляем критерии из текущего отчёта
    state.restartHotel?.let { hotel ->
        ResearchStartSheet(
            hotel = hotel,
            onDismiss = { viewModel.dismissRestart() },
            onStarted = { newId ->
                viewModel.dismissRestart()
                onOpenResearch(newId)
            },
            prefillCriteria = details?.criteria?.map(Criterion::id),
        )
    }

    // Подтверждение перехода в бесплатный чат
    if (state.showFreeChatConfirmation) {
        // On confirm, the dialog flag is cleared before navigating. queryName falls back to an
        // empty string if the details are no longer present.
        val dismissFreeChat = remember(viewModel) { DismissFreeChatAction(viewModel) }
        AlertDialog(
            onDismissRequest = dismissFreeChat,
            confirmButton = {
                TextButton(onClick = {
                    viewModel.dismissFreeChat()
                    onOpenChat(details?.queryName ?: "")
                }) { Text(stringResource(R.string.yes_start)) }
            },
            dismissButton = {
                TextButton(onClick = dismissFreeChat) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.start_free_chat_title)) },
            text = { Text(stringResource(R.string.start_free_chat_text)) },
        )
    }
}

/**
 * Stateless report body: it reads only the passed details and flags, and every change goes back
 * out through the callbacks.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ResearchDetailsContent(
    details: ResearchDetails,
    isBusy: Boolean,
    onBack: () -> Unit,
    onToggleFavorite: () -> Unit,
    onRestart: () -> Unit,
    isInCompare: Boolean,
    onCompare: () -> Unit,
    onOpenMap: () -> Unit,
    onOpenChat: (queryName: String) -> Unit,
) {
    val context = LocalContext.current
    // While a share request is pending, the sharer's flag is merged into isBusy below, so the
    // header spinner also covers sharing.
    val sharer = rememberReportSharer()
    // Criterion lookup by id, rebuilt only when the criteria list changes. If ids repeat,
    // associateBy keeps the last criterion.
    val criteriaById = remember(details.criteria) { details.criteria.associateBy(Criterion::id) }
    // AI-диалог по отчёту
    var aiTarget by remember { mutableStateOf<AIReportTarget?>(null) }
    // A null aiTarget keeps the AI sheet hidden. Setting it (from the report link at the end of
    // the list) opens the sheet, and dismissing it resets the target to null.
    AIReportSheetHost(target = aiTarget, onDismiss = { aiTarget = null })

    // Шапка проявляется по мере прокрутки фото; порог — высота фото без строки
    // с кнопками. На широком экране шапка непрозрачна сразу.
    val listState = rememberLazyListState()
    // On wide layouts the header is opaque from the start, and the photo is inset and rounded
    // instead of running under the header.
    val wide = LocalWideLayout.current
    // Fade threshold in pixels: 340dp minus 120dp gives 220dp. At a density of 3 that is 660 px.
    val fadeThresholdPx = with(LocalDensity.current) { (PHOTO_HEIGHT - 120.dp).toPx() }
    // The arguments are the header content, the modifier, and a lambda that returns the header's
    // opacity on each read.
    TransparentHeaderLayout(
        {
            DetailsActions(
                details = details,
                isBusy = isBusy || sharer.isPending,
                onBack = onBack,
                onToggleFavorite = onToggleFavorite,
                onRestart = onRestart,
                isInCompare = isInCompare,
                onCompare = onCompare,
                onOpenMap = onOpenMap,
                onOpenChat = onOpenChat,
                onShare = { sharer.share(PublicReportKind.Research, details.id) },
            )
        },
        Modifier,
        {
            // Opacity is the scroll offset within the first item divided by the threshold. For
            // example, 330 px over 660 px gives 0.5. The ratio is not clamped here, and because
            // the photo item is taller than the threshold it can exceed 1 while the photo is still
            // the first visible item.
            if (!wide && listState.firstVisibleItemIndex <= 0) {
                listState.firstVisibleItemScrollOffset / fadeThresholdPx
            } else {
                // Once the photo item has scrolled off entirely, or on a wide screen, the header
                // is fully opaque.
                1f
            }
        },
    ) { headerPadding ->
        Crossfade(
            targetState = details.status.isInProgress(),
            animationSpec = tween(700),
            label = "researchProgress",
        ) { inProgress ->
            if (inProgress) {
                // progressStage turns the status into a progress stage and a label resource.
                val (stage, labelRes) = progressStage(details.status)
                // Top padding keeps the progress view clear of the overlaid header, and the bottom
                // inset keeps it above the bottom bar.
                ResearchProgressView(
                    details.placeId,
                    stage,
                    stringResource(labelRes),
                    Modifier.padding(top = headerPadding.calculateTopPadding(), bottom = LocalBottomBarInset.current),
                )
            } else {
                // On narrow screens the top padding is zero, so the photo slides under the
                // transparent header. On wide screens the list starts below the header. The bottom
                // padding adds the bottom-bar inset so the last item stays reachable.
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(
                        top = if (wide) headerPadding.calculateTopPadding() else 0.dp,
                        bottom = SkSpacing.Xl + LocalBottomBarInset.current,
                    ),
                    verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
                ) {
                    // The photo header is always the first item, which is what the opacity
                    // calculation in the header relies on.
                    item {
                        DetailsHeader(
                            details,
                            if (wide) {
                                // On wide screens the photo becomes an inset card with rounded
                                // corners.
                                Modifier.padding(horizontal = SkSpacing.L).clip(RoundedCornerShape(SkRadius.Card))
                            } else {
                                Modifier
                            },
                        )
                    }

                    // An Error status replaces the whole report with one card, and all later
                    // sections are skipped. This check runs before isWithoutReviews.
                    if (details.status == ResearchStatus.Error) {
                        item {
                            SkAlertBox(
                                stringResource(R.string.error_generic),
                                AlertKind.Danger,
                                Modifier.padding(horizontal = SkSpacing.L),
                                stringResource(R.string.status_failed),
                            )
                        }
                    } else if (details.isWithoutReviews) {
                        // A report without reviews likewise shows a single card and no analysis
                        // sections; the card says the check went back to the balance.
                        item {
                            SkCard(Modifier.padding(horizontal = SkSpacing.L)) {
                                Text(
                                    stringResource(R.string.no_reviews_on_platforms),
                                    color = SkTheme.colors.textPrimary,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                Spacer(Modifier.height(SkSpacing.S))
                                Text(
                                    stringResource(R.string.no_reviews_text),
                                    color = SkTheme.colors.textPrimary,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Spacer(Modifier.height(SkSpacing.S))
                                SkAlertBox(stringResource(R.string.no_reviews_refund), AlertKind.Info)
                            }
                        }
                    } else {
                        // Короткий вывод: одна строка и краткий обзор
                        if (details.aiOneLineSuggestion.isNullOrBlank().not() ||
                            details.aiShortReview.isNullOrBlank().not()
                        ) {
                            // This card is added only when at least one of the two texts is
                            // non-blank.
                            item {
                                SkCard(Modifier.padding(horizontal = SkSpacing.L)) {
                                    details.aiOneLineSuggestion?.takeIf { it.isNotBlank() }?.let { suggestion ->
                                        Text(
                                            suggestion,
                                            color = SkTheme.colors.textPrimary,
                                            style = MaterialTheme.typography.titleMedium,
                                        )
                                    }
                                    // The spacer belongs to the review branch, so a review shown
                                    // without a suggestion still starts with that gap.
                                    details.aiShortReview?.takeIf { it.isNotBlank() }?.let { review ->
                                        Spacer(Modifier.height(SkSpacing.S))
                                        Text(
                                            review,
                                            color = SkTheme.colors.textPrimary,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                }
                            }
                        }

                        // Чипы платформ; тап открывает страницу площадки, если есть ссылка
                        if (details.renderablePlatforms.isNotEmpty()) {
                            // On wide screens the chips wrap onto several lines; on narrow screens
                            // they scroll horizontally.
                            item {
                                if (wide) {
                                    // На широком экране чипы переносятся по строкам, без прокрутки
                                    FlowRow(
                                        Modifier.padding(horizontal = SkSpacing.L),
                                        horizontalArrangement = Arrangement.spacedBy(SkSpacing.S),
                                        verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
                                    ) {
                                        // Tapping a chip opens the platform page only when a link
                                        // is present; chips without a link are disabled anyway.
                                        details.renderablePlatforms.forEach { platform ->
                                            PlatformChip(platform) { platform.platformLink?.let { context.openUrl(it) } }
                                        }
                                    }
                                } else {
                                    LazyRow(
                                        horizontalArrangement = Arrangement.spacedBy(SkSpacing.S),
                                        contentPadding = PaddingValues(horizontal = SkSpacing.L),
                                    ) {
                                        // Lazy keys must be unique, so platformName must not
                                        // repeat within renderablePlatforms.
                                        items(details.renderablePlatforms, key = { it.platformName }) { platform ->
                                            PlatformChip(platform) { platform.platformLink?.let { context.openUrl(it) } }
                                        }
                                    }
                                }
                            }
                        }

                        // The criteria card appears only when there is at least one analysis. The
                        // analyses are shown in the order sortedCriteriaAnalysis already provides.
                        if (details.sortedCriteriaAnalysis.isNotEmpty()) {
                            item {
                                SkCard(
                                    Modifier.padding(horizontal = SkSpacing.L),
                                    contentPadding = PaddingValues(SkSpacing.M),
                                ) {
                                    Text(
                                        stringResource(R.string.criteria_analysis),
                                        Modifier.padding(SkSpacing.Xs),
                                        color = SkTheme.colors.textPrimary,
                                        style = MaterialTheme.typography.titleMedium,
                                    )
                                    Spacer(Modifier.height(SkSpacing.S))
                                    // AdaptiveGrid lays out one card per analysis, with the same
                                    // spacing in both directions.
                                    AdaptiveGrid(
                                        details.sortedCriteriaAnalysis,
                                        horizontalSpacing = SkSpacing.S,
                                        verticalSpacing = SkSpacing.S,
                                    ) { analysis ->
                                        val label = criteriaById[analysis.criteriaId]?.label?.let { localized(it) }
                                            ?: stringResource(R.string.criterion)
                                        // The label is the localized criterion name. If the
                                        // analysis refers to an id missing from details.criteria,
                                        // the generic "criterion" string is used instead.
                                        CriterionAnalysisCard(analysis, label)
                                    }
                                }
                            }
                        }

                        // Полный разбор отчёта
                        details.aiReview?.takeIf { it.isNotBlank() }?.let { review ->
                            item {
                                // The full review is rendered as Markdown and is added only when
                                // it is non-blank.
                                SkCard(Modifier.padding(horizontal = SkSpacing.L)) {
                                    Text(
                                        stringResource(R.string.ai_review),
                                        color = SkTheme.colors.textPrimary,
                                        style = MaterialTheme.typography.titleMedium,
                                    )
                                    Spacer(Modifier.height(SkSpacing.S))
                                    MarkdownText(review, color = SkTheme.colors.textPrimary)
                                }
                            }
                        }

                        // The completion hint appears only for Done; other non-error statuses that
                        // reach this list show no hint.
                        if (details.status == ResearchStatus.Done) {
                            item {
                                SkCard(Modifier.padding(horizontal = SkSpacing.L)) {
                                    Text(stringResource(R.string.status_completed), color = SkTheme.colors.textPrimary)
                                }
                            }
                        }

                        item { ReferralInviteCard(Modifier.padding(horizontal = SkSpacing.L)) }

                        // This closing item appears whenever the report body is shown, regardless
                        // of which optional sections were present.
                        item {
                            AINotice(
                                stringResource(R.string.ai_result_notice),
                                modifier = Modifier.padding(top = SkSpacing.S, bottom = SkSpacing.Xs),
                            )
                            // The dispute button opens an email draft to support through the
                            // sendEmail helper.
                            TextButton(
                                onClick = { context.sendEmail(SUPPORT_EMAIL) },
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(
                                    stringResource(R.string.something_wrong_write_us),
                                    color = SkTheme.colors.textSecondary,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            // Вопросы к полному отчёту в AI-диалоге
                            AIReportLink(onClick = {
                                aiTarget = AIReportTarget(
                                    entityType = AIReportEntityType.Research,
                                    entityId = details.id,
                                )
                            })
                        }
                    }
                }
            }
        }
    }
}

/** Чип платформы: логотип, название и оценка. Без ссылки чип неактивен. */
@Composable
internal fun PlatformChip(platform: PlatformSummary, onClick: () -> Unit) {
    // The chip is enabled only when the platform has a link, so the callback's own null check is
    // only a second guard.
    Surface(
        onClick = onClick,
        enabled = platform.platformLink != null,
        shape = CircleShape,
        color = SkTheme.colors.card,
        border = BorderStroke(1.dp, SkTheme.colors.cardBorder),
    ) {
        Row(
            Modifier.padding(horizontal = SkSpacing.M, vertical = SkSpacing.S),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Unknown platforms get no logo, and the spacer goes with the logo so the title is not
            // offset.
            platformIcon(platform.platformName)?.let { iconRes ->
                Image(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(SkSpacing.S))
            }
            Text(
                platformTitle(platform.platformName),
                color = SkTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.width(SkSpacing.S))
            // The score is formatted by the shared formatScore helper.
            Text(
                formatScore(platform.platformScore),
                color = SkTheme.colors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

@Composable
private fun CriterionAnalysisCard(analysis: CriteriaAnalysis, label: String) {
    // The card's corner radius is the field radius plus 4dp; it fills the grid cell's width.
    Column(
        Modifier
            .fillMaxWidth()
            .background(SkTheme.colors.cardSecondary, RoundedCornerShape(SkRadius.Field + 4.dp))
            .padding(SkSpacing.M),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ScoreChip(analysis.criteriaScore)
            Spacer(Modifier.width(SkSpacing.S))
            Text(label, color = SkTheme.colors.textPrimary, style = MaterialTheme.typography.titleMedium)
        }
        // An empty analysis text leaves just the score chip and the label.
        if (analysis.criteriaReview.isNotBlank()) {
            Spacer(Modifier.height(SkSpacing.Xs))
            MarkdownText(
                analysis.criteriaReview,
                style = MaterialTheme.typography.bodyMedium,
                color = SkTheme.colors.textPrimary,
            )
        }
    }
}

/**
 * Builds every header action up front, then decides at layout time which appear inline, which go
 * to the overflow menu, and which are hidden for the current status.
 */
@Composable
private fun DetailsActions(
    details: ResearchDetails,
    isBusy: Boolean,
    onBack: () -> Unit,
    onToggleFavorite: () -> Unit,
    onRestart: () -> Unit,
    isInCompare: Boolean,
    onCompare: () -> Unit,
    onOpenMap: () -> Unit,
    onOpenChat: (queryName: String) -> Unit,
    onShare: () -> Unit,
) {
    val colors = SkTheme.colors

    // Кнопки в ряду показываются только для готового отчёта
    val isReadyState = details.status == ResearchStatus.Done
    // The favorite icon and label switch with the current state, and a favorite is tinted with the
    // danger color. A null tint means the default color: textPrimary inline, the content color in
    // the menu.
    val favoriteAction = HeaderAction(
        if (details.isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
        stringResource(if (details.isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites),
        onToggleFavorite,
        tint = if (details.isFavorite) colors.danger else null,
    )
    // The compare action uses the primary tint and the selected look while the hotel is in the
    // compare list.
    val compareAction = HeaderAction(
        ImageVector.vectorResource(R.drawable.ic_tab_compare),
        stringResource(if (isInCompare) R.string.compare_remove_hotel else R.string.compare_add_hotel),
        onCompare,
        tint = if (isInCompare) colors.primary else null,
        active = isInCompare,
    )
    // Подсказки снимаются при нажатии на соответствующую кнопку
    val tips = rememberTips()
    // The tip is cleared before navigating, so it does not show again after the user has used the
    // map button.
    val mapAction = HeaderAction(
        Icons.Outlined.Map,
        stringResource(R.string.on_map),
        {
            tips.invalidate(SkTip.ResearchMap)
            onOpenMap()
        },
        tip = SkTip.ResearchMap,
    )
    // Chat follows the same pattern: it clears its tip, then passes queryName on.
    val chatAction = HeaderAction(
        ImageVector.vectorResource(R.drawable.ic_chat_sparkles),
        stringResource(R.string.chat_with_research),
        {
            tips.invalidate(SkTip.ResearchChat)
            onOpenChat(details.queryName)
        },
        tip = SkTip.ResearchChat,
    )

    // Текущая подсказка экрана; показывается только на кнопке с тем же ключом
    val tip = currentTip(SkTipGroups.ResearchDetails)
    // Restart always goes to the overflow menu.
    val restartAction = HeaderAction(
        Icons.Outlined.Refresh,
        stringResource(R.string.research_again),
        onRestart,
    )
    val shareAction = HeaderAction(
        Icons.Outlined.Share,
        stringResource(R.string.share_report),
        onShare,
    )

    // BoxWithConstraints provides maxWidth, the width available after the horizontal padding.
    BoxWithConstraints(
        Modifier.fillMaxWidth()
            .padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
    ) {
        // Only a Done report offers inline candidates, in priority order: compare, chat, then map.
        // Map is included only when searchId is set.
        val visibleActions = if (isReadyState) {
            listOfNotNull(
                compareAction,
                chatAction,
                mapAction.takeIf { details.searchId != null },
            )
        } else {
            emptyList()
        }
        // Справа резервируется место под «назад», «⋮» и индикатор загрузки;
        // что не помещается в ряд, уходит в меню «⋮»
        val actionWidth = SkSpacing.S + HeaderButtonSize
        // Reserved space covers the back button and the overflow button, plus the spinner and its
        // gap when busy.
        val reservedWidth = HeaderButtonSize * 2 + SkSpacing.S +
            (if (isBusy) 24.dp + SkSpacing.S else 0.dp)
        // Available width divided by the per-action width is truncated, then clamped. If the room
        // equals 2.7 action widths, toInt gives 2, so compare and chat stay inline and map spills
        // over. A negative room is clamped to 0, and the count never exceeds the number of
        // candidates.
        val fitCount = ((maxWidth - reservedWidth) / actionWidth).toInt().coerceIn(0, visibleActions.size)
        val inlineActions = visibleActions.take(fitCount)
        // The menu lists spilled actions first, then restart, favorite and share in that fixed
        // order.
        val overflowActions = visibleActions.drop(fitCount) + listOf(restartAction, favoriteAction, shareAction)

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The flexible spacer pushes everything after the back button to the end of the row.
            BackButton(onBack)
            Spacer(Modifier.weight(1f))
            if (isBusy) {
                CircularProgressIndicator(Modifier.size(24.dp), color = colors.primary, strokeWidth = 2.dp)
                Spacer(Modifier.width(SkSpacing.S))
            }

            // The overflow menu exists only in the Done state, so restart and share are reachable
            // only there.
            if (isReadyState) {
                inlineActions.forEach { action ->
                    SkTipAnchor(action.tip?.takeIf { it == tip }) {
                        CircleIconButton(
                            icon = action.icon,
                            contentDescription = action.label,
                            onClick = action.onClick,
                            tint = action.tint ?: colors.textPrimary,
                            selected = action.active,
                            active = action.active,
                        )
                    }
                    Spacer(Modifier.width(SkSpacing.S))
                }
                // menuOpen is remembered per composition. Each menu item closes the menu before
                // running its action.
                var menuOpen by remember { mutableStateOf(false) }
                Box {
                    CircleIconButton(
                        icon = Icons.Outlined.MoreVert,
                        contentDescription = stringResource(R.string.more_actions),
                        onClick = { menuOpen = true },
                    )
                    DropdownMenu(
                        expanded = menuOpen,
                        onDismissRequest = { menuOpen = false },
                    ) {
                        overflowActions.forEach { action ->
                            DropdownMenuItem(
                                text = { Text(action.label) },
                                onClick = {
                                    menuOpen = false
                                    action.onClick()
                                },
                                leadingIcon = {
                                    Icon(
                                        action.icon,
                                        contentDescription = null,
                                        tint = action.tint ?: LocalContentColor.current,
                                    )
                                },
                            )
                        }
                    }
                }
            } else if (!details.status.isInProgress()) {
                CircleIconButton(
                    icon = favoriteAction.icon,
                    contentDescription = favoriteAction.label,
                    onClick = favoriteAction.onClick,
                    tint = favoriteAction.tint ?: colors.textPrimary,
                )
            }
        }
    }
}

/** Шапка отчёта: фото, дата, название, адрес и оценка */
@Composable
private fun DetailsHeader(details: ResearchDetails, modifier: Modifier = Modifier) {
    // The header has a fixed height of PHOTO_HEIGHT, which the fade threshold in the content is
    // derived from.
    Box(modifier.fillMaxWidth().height(PHOTO_HEIGHT)) {
        // The photo fills the box with square corners; on wide screens the caller's clip supplies
        // the rounding.
        HotelImage(placeId = details.placeId, modifier = Modifier.fillMaxSize(), shape = RoundedCornerShape(0.dp))
        // Контраст для читаемого текста поверх фото
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Black.copy(alpha = 0.35f),
                    0.35f to Color.Transparent,
                    0.55f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.75f),
                ),
            ),
        )
        // The text column takes the remaining width, and the score ring, when shown, sits at its
        // bottom-right.
        Row(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(SkSpacing.L),
            verticalAlignment = Alignment.Bottom,
        ) {
            Column(Modifier.weight(1f)) {
                // The date line is skipped when formatDateTime returns null.
                formatDateTime(details.statusDate)?.let { date ->
                    Text(date, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
                }
                Text(
                    details.queryName,
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                )
                // A blank address is omitted instead of leaving an empty line.
                if (details.address.isNotBlank()) {
                    Text(details.address, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
                }
            }
            // The ring is shown only for Done reports with a positive score; a null score counts
            // as 0 and is hidden.
            if (details.status == ResearchStatus.Done && (details.aiScore ?: 0.0) > 0.0) {
                Spacer(Modifier.width(SkSpacing.M))
                ScoreRing(score = details.aiScore, size = 88.dp, textColor = Color.White, trackColor = Color.White.copy(alpha = 0.3f))
            }
        }
    }
}

/**
 * Maps a research status to a progress stage and its label. Queued and any other unlisted status
 * fall into the collecting stage with the queued label.
 */
private fun progressStage(status: ResearchStatus): Pair<ProgressStage, Int> = when (status) {
    ResearchStatus.Analyzing -> ProgressStage.Analyzing to R.string.status_analysis
    ResearchStatus.GatheringReviews -> ProgressStage.Collecting to R.string.status_collecting_reviews
    else -> ProgressStage.Collecting to R.string.status_queued
}

/** Логотип площадки по её названию; для неизвестных площадок — null. */
fun platformIcon(name: String): Int? = when (name.lowercase()) {
    "ostrovok" -> R.drawable.ic_platform_ostrovok
    "google" -> R.drawable.ic_platform_google
    "tripcom" -> R.drawable.ic_platform_tripcom
    "booking" -> R.drawable.ic_platform_booking
    "tripadvisor" -> R.drawable.ic_platform_tripadvisor
    else -> null
}

/** Название платформы: читабельное имя бренда, иначе ключ с заглавной буквы */
fun platformTitle(name: String): String = when (name.lowercase()) {
    "ostrovok" -> "Ostrovok"
    "google" -> "Google"
    "tripcom" -> "Trip.com"
    "booking" -> "Booking"
    "tripadvisor" -> "Tripadvisor"
    else -> name.replaceFirstChar { it.uppercase() }
}
