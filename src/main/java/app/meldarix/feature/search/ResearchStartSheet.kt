/*
 * The bottom sheet that starts a check of one hotel: the hotel, the criteria editor, and at the
 * bottom either the slide-to-start control or, when no checks are left, the card that opens the
 * store. The quota is checked when the sheet opens and again when the store closes. A started
 * check reports its id through onStarted.
 */
package app.meldarix.feature.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.core.network.ApiError
import app.meldarix.data.model.Hotel
import app.meldarix.data.repository.AccountRepository
import app.meldarix.data.repository.ResearchRepository
import app.meldarix.di.appViewModel
import app.meldarix.feature.ai.rememberAIConsentGate
import app.meldarix.feature.settings.CriteriaEditorCard
import app.meldarix.feature.settings.CriteriaSelection
import app.meldarix.feature.store.StoreLimitReachedCard
import app.meldarix.feature.store.StoreSheet
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.HotelAvatar
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SlideToConfirm
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Quota check and start of a check of the hotel with search id [searchId]. */
class ResearchStartViewModel(
    private val research: ResearchRepository,
    account: AccountRepository,
    private val searchId: String,
    prefillCriteria: List<String>?,
) : ViewModel() {
    val messages = MessageChannel()

    /** The criteria the check is scored on; a restart starts from the earlier check's ones. */
    val criteria = CriteriaSelection(account, viewModelScope, messages, prefillCriteria)

    /** Null while the quota is being checked; false when no checks are left. */
    private val _canStart = MutableStateFlow<Boolean?>(null)
    val canStart: StateFlow<Boolean?> = _canStart.asStateFlow()

    private val _isStarting = MutableStateFlow(false)
    val isStarting: StateFlow<Boolean> = _isStarting.asStateFlow()

    /** The user's balance, null until the profile is known. */
    val remaining: StateFlow<Int?> = account.profile.map { it?.totalResearchRemaining }
        .stateIn(viewModelScope, SharingStarted.Eagerly, account.profile.value?.totalResearchRemaining)

    /** Any failure other than an empty balance leaves the start open; starting reports it then. */
    fun recheckQuota() {
        _canStart.value = null
        viewModelScope.launch {
            _canStart.value = try {
                research.canStart(searchId)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                true
            }
        }
    }

    fun start(onStarted: (String) -> Unit) {
        if (_isStarting.value) return
        _isStarting.value = true
        viewModelScope.launch {
            try {
                onStarted(research.start(searchId, criteria.selectedIds))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                if (e is ApiError.NoResearchesLeft) _canStart.value = false
                messages.send(e)
            } finally {
                _isStarting.value = false
            }
        }
    }
}

/**
 * Starts a check of [hotel]. [prefillCriteria], when given, are the criteria of an earlier check of
 * it ("research again"); otherwise the user's criteria are used.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResearchStartSheet(
    hotel: Hotel,
    onDismiss: () -> Unit,
    onStarted: (String) -> Unit,
    prefillCriteria: List<String>? = null,
) {
    // Keyed by hotel and criteria, so another hotel or restart never reuses this sheet's model.
    val model = appViewModel(key = "research-start-${hotel.id}-${prefillCriteria?.joinToString()}") {
        ResearchStartViewModel(research, account, hotel.id, prefillCriteria)
    }
    val criteria by model.criteria.state.collectAsStateWithLifecycle()
    val canStart by model.canStart.collectAsStateWithLifecycle()
    val isStarting by model.isStarting.collectAsStateWithLifecycle()
    val remaining by model.remaining.collectAsStateWithLifecycle()
    CollectMessages(model.messages.flow)
    // The model outlives the sheet, so the quota is asked for again each time the sheet opens.
    LaunchedEffect(model) { model.recheckQuota() }
    val aiGate = rememberAIConsentGate()
    aiGate.Sheet()
    var showStore by rememberSaveable { mutableStateOf(false) }
    if (showStore) {
        StoreSheet(onDismiss = {
            showStore = false
            model.recheckQuota()
        })
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = SkTheme.colors.groupedBackground,
    ) {
        var grown by rememberSaveable { mutableStateOf(false) }
        Column(Modifier.startSheetHeight(grown).navigationBarsPadding()) {
            SheetHeader(
                stringResource(if (prefillCriteria != null) R.string.restart_with_other_criteria else R.string.research_start_title),
                onDismiss,
            )
            Column(
                Modifier.weight(1f, fill = false)
                    .growOnScroll(grown) { grown = true }
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
            ) {
                SkCard(contentPadding = PaddingValues(SkSpacing.M)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        HotelAvatar(hotel.placeId, size = 52.dp)
                        Spacer(Modifier.width(SkSpacing.M))
                        Column(Modifier.weight(1f)) {
                            Text(hotel.name, color = SkTheme.colors.textPrimary, style = MaterialTheme.typography.bodyLarge)
                            if (hotel.address.isNotBlank()) {
                                Text(hotel.address, color = SkTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
                CriteriaEditorCard(
                    state = criteria,
                    onToggle = model.criteria::toggle,
                    onAdd = model.criteria::add,
                    onDelete = model.criteria::delete,
                    initiallyExpanded = prefillCriteria != null,
                    onExpandedChange = { grown = it },
                )
            }
            Column(
                Modifier.padding(SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
            ) {
                if (canStart == false) {
                    StoreLimitReachedCard(onBuy = { showStore = true })
                } else {
                    SlideToConfirm(
                        text = stringResource(R.string.slide_to_check),
                        confirmText = stringResource(R.string.check_hotel),
                        onConfirm = { aiGate.run { model.start(onStarted) } },
                        enabled = canStart == true,
                        loading = isStarting || canStart == null || aiGate.isAsking,
                    )
                    remaining?.let {
                        Text(
                            stringResource(R.string.research_remaining, it),
                            Modifier.align(Alignment.CenterHorizontally),
                            color = SkTheme.colors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
