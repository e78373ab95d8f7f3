/*
 * Shows a modal bottom sheet listing the hotels queued for comparison, a criteria editor, and a
 * bottom area that holds either a slide-to-confirm control or a store card, depending on quota
 * eligibility. A view model built from the app container supplies the items, the start state, the
 * criteria state and the messages as flows, which are collected here. User actions such as
 * removing, clearing, editing criteria and starting go straight back to that model. The start runs
 * inside the AI consent gate, and closing the store sheet asks the model to recheck eligibility.
 */
package app.meldarix.feature.compare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.meldarix.R
import app.meldarix.di.appContainer
import app.meldarix.feature.ai.rememberAIConsentGate
import app.meldarix.feature.search.SheetHeader
import app.meldarix.feature.search.growOnScroll
import app.meldarix.feature.search.startSheetHeight
import app.meldarix.feature.settings.CriteriaEditorCard
import app.meldarix.feature.settings.CriteriaSelectionState
import app.meldarix.feature.store.StoreLimitReachedCard
import app.meldarix.feature.store.StoreSheet
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.HotelAvatar
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SlideToConfirm
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * Entry sheet to start a hotel comparison.
 *
 * - Sliding to confirm starts the comparison behind the AI consent gate; onStarted receives the jobId.
 * - Empty: dismiss immediately.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CompareStartSheet(
    onDismiss: () -> Unit,
    onStarted: (jobId: String) -> Unit,
    prefilledCriteria: List<String>? = null,
) {
    val ctx = LocalContext.current
    // Only the container's compare, compareList, hotels and account members are used, all passed
    // to the view model constructor.
    val container = ctx.appContainer
    // The key is built from the prefilled criteria so the VM factory's `prefilledCriteria`
    // capture never goes stale: same criteria → same key; new criteria → new key → fresh VM.
    val key = "compare-start-${prefilledCriteria?.joinToString()}"
    // viewModel returns the instance already stored under this key and runs the factory only when
    // none exists. A null list gives the key "compare-start-null", and listOf("pool", "spa") gives
    // "compare-start-pool, spa", because joinToString separates with ", " by default.
    val model: CompareStartViewModel = viewModel(
        key = key,
        factory = viewModelFactory {
            // The initializer captures container and prefilledCriteria from the composition that
            // first creates the model for this key.
            initializer {
                CompareStartViewModel(
                    container.compare, container.compareList, container.hotels, container.account, prefilledCriteria
                )
            }
        },
    )
    // Runs for as long as this sheet is on screen. Keyed on the model so it follows the same instance.
    LaunchedEffect(model) { model.prepareLinksWhileShown() }
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so items
    // keeps its last value in the meantime.
    val items by model.items.collectAsStateWithLifecycle()
    // Skipping the partially expanded state makes the sheet open fully, and hide() then animates
    // straight to hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Closes the sheet once the list is empty.
    LaunchedEffect(items.isEmpty()) {
        // The effect is keyed on the boolean rather than the list, so it restarts only when
        // emptiness flips. hide() suspends until the animation ends, so onDismiss fires after the
        // sheet is gone. If the effect is cancelled mid-animation, onDismiss is not reached.
        if (items.isEmpty()) {
            sheetState.hide()
            onDismiss()
        }
    }
    // state drives the bottom area: eligibility picks the card or slider, and isStarting feeds the
    // slider's loading flag.
    val state by model.state.collectAsStateWithLifecycle()
    val criteria by model.criteria.state.collectAsStateWithLifecycle()
    CollectMessages(model.messages.flow)
    val aiGate = rememberAIConsentGate()
    // The consent sheet is composed on every pass, outside the ModalBottomSheet, so the gate can
    // show its prompt whenever run is called.
    aiGate.Sheet()
    // rememberSaveable keeps the store sheet open across configuration changes.
    var showStore by rememberSaveable { mutableStateOf(false) }
    if (showStore) {
        // The flag is cleared first, then eligibility is rechecked, so any quota change made in
        // the store reaches state.eligibility.
        StoreSheet(onDismiss = {
            showStore = false
            model.recheckEligibility()
        })
    }

    // A swipe or scrim tap calls onDismiss directly, without the hide() animation used by the
    // empty-list path.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = SkTheme.colors.groupedBackground,
    ) {
        // Whether the sheet has grown past its start height (by scrolling or from the criteria editor).
        var grown by rememberSaveable { mutableStateOf(false) }
        Column(
            Modifier.startSheetHeight(grown).navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
        ) {
            // The delete action appears only when there are items; null gives a header with no
            // action. If clear leaves items empty, the effect keyed on emptiness closes the sheet.
            SheetHeader(stringResource(R.string.do_compare), onDismiss, action = if (items.isNotEmpty()) {
                {
                    IconButton(onClick = model::clear) {
                        Icon(Icons.Outlined.Refresh, contentDescription = stringResource(R.string.reset_compare_list))
                    }
                }
            } else {
                null
            })
            // Takes only the space its content needs, so the bottom CTA sits right under it.
            Column(
                Modifier.weight(1f, fill = false)
                    .growOnScroll(grown) { grown = true }
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
            ) {
                // With no items the card is left out, and only the criteria editor remains in the
                // scroll area.
                if (items.isNotEmpty()) {
                    SkCard(contentPadding = PaddingValues(vertical = SkSpacing.S)) {
                        items.forEach { item ->
                            Row(
                                Modifier.fillMaxWidth().padding(start = SkSpacing.M, top = SkSpacing.Xs, bottom = SkSpacing.Xs),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The avatar is resolved from placeId at a fixed 52 dp size.
                                HotelAvatar(item.placeId, size = 52.dp)
                                Spacer(Modifier.width(SkSpacing.M))
                                Column(Modifier.weight(1f)) {
                                    Text(item.name, color = SkTheme.colors.textPrimary, style = MaterialTheme.typography.bodyLarge)
                                    // Blank addresses are skipped, so an entry can be a single
                                    // line.
                                    if (item.address.isNotBlank()) Text(item.address, color = SkTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                                }
                                // Removing the last entry empties items, which triggers the close
                                // effect.
                                IconButton(onClick = { model.remove(item) }) {
                                    Icon(
                                        Icons.Outlined.Delete,
                                        contentDescription = stringResource(R.string.compare_remove_hotel),
                                        tint = SkTheme.colors.danger,
                                    )
                                }
                            }
                        }
                    }
                }
                // Criteria edits go to model.criteria, whose state flow is collected above as
                // criteria.
                CriteriaEditorCard(
                    state = criteria,
                    onToggle = model.criteria::toggle,
                    onAdd = model.criteria::add,
                    onDelete = model.criteria::delete,
                    onExpandedChange = { grown = it },
                )
                Spacer(Modifier.height(SkSpacing.S))
            }
            // This column sits outside the scrolling column, so the quota card or slider stays
            // visible while the list scrolls.
            Column(
                Modifier.padding(SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
            ) {
                // Without quota the store card takes the place of the slider.
                when (val e = state.eligibility) {
                    is CompareEligibility.NoQuota -> StoreLimitReachedCard(
                        onBuy = { showStore = true }, requiredCount = e.consumingQuota.takeIf { it > 0 }
                    )
                    // Show the research cost only when this start actually consumes quota.
                    is CompareEligibility.Allowed -> if (e.consumingQuota > 0) Text(
                        stringResource(R.string.researches_required, e.consumingQuota),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = SkTheme.colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    else -> Unit
                }
                // The slider appears for every eligibility except NoQuota. It is enabled only for
                // Allowed or UnknownError, and it shows the minimum-two-hotels text for
                // NotEnoughHotels. Loading is shown while starting, while eligibility is Checking,
                // or while the gate is asking. On confirm, aiGate.run wraps model.start, which
                // receives onStarted.
                if (state.eligibility !is CompareEligibility.NoQuota) {
                    Box {
                        SlideToConfirm(
                            text = stringResource(if (state.eligibility == CompareEligibility.NotEnoughHotels) R.string.minimum_two_hotels else R.string.slide_to_compare),
                            confirmText = stringResource(R.string.do_compare),
                            onConfirm = { aiGate.run { model.start(onStarted) } },
                            enabled = state.eligibility is CompareEligibility.Allowed ||
                                state.eligibility == CompareEligibility.UnknownError,
                            loading = state.isStarting ||
                                state.eligibility == CompareEligibility.Checking ||
                                aiGate.isAsking,
                        )
                    }
                }
            }
        }
    }
}
