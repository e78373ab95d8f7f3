/*
 * Shows the store as a fully expanded modal bottom sheet, backed by a StoreViewModel built from
 * the app container's store and account. The model's state drives StoreSections, whose buy,
 * restore, retry and currency callbacks go back to the model, and its messages are shown through
 * CollectMessages. A rise in completedCount hides the sheet and then calls the latest onDismiss.
 */
package app.meldarix.feature.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.meldarix.R
import app.meldarix.di.appContainer
import app.meldarix.feature.search.SheetHeader
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** The store bottom sheet. Dismisses itself once a purchase completes. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreSheet(onDismiss: () -> Unit) {
    val container = LocalContext.current.appContainer
    // The fixed key makes every StoreSheet under the same ViewModelStoreOwner share one model, and
    // the factory runs only when none exists yet under that key.
    val model = viewModel(key = "store-sheet") {
        StoreViewModel(container.store, container.account)
    }
    val state by model.state.collectAsStateWithLifecycle()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val activity = LocalContext.current.findActivity()
    // Lets the effect below call the newest onDismiss without restarting when the caller passes a
    // new lambda.
    val dismiss = rememberUpdatedState(onDismiss)

    CollectMessages(model.messages.flow)

    // Close the sheet once completedCount rises above its value at first composition.
    val completedAtLaunch = remember { state.completedCount }
    // The effect restarts on each count change, and hide() suspends until the slide-out ends, so
    // dismiss runs after the sheet is gone.
    LaunchedEffect(state.completedCount) {
        if (state.completedCount > completedAtLaunch) {
            sheetState.hide()
            dismiss.value()
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = SkTheme.colors.groupedBackground,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            SheetHeader(title = stringResource(R.string.store_get_researches), onClose = onDismiss)
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(start = SkSpacing.L, end = SkSpacing.L, bottom = SkSpacing.L),
            ) {
                StoreSections(
                    state = state,
                    onBuy = { offer -> model.buy(activity, offer) },
                    onRestore = model::restore,
                    onRetry = model::loadCatalog,
                    onSelectCurrency = model::selectCurrency,
                )
            }
        }
    }
}
