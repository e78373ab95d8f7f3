/*
 * Backs the store wherever it is shown (the usage screen and the store sheet): loads the catalog
 * in the chosen currency (the fixed sample when BuildConfig.STORE_FIXTURES is set), starts a
 * purchase through the PurchaseProvider and restores purchases. The web provider only opens the
 * checkout page; the server credits a payment, and the view model sees it as a rise of the
 * balance or of the active plans in the profile, which bumps completedCount.
 */
package app.meldarix.feature.store

import android.app.Activity
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meldarix.BuildConfig
import app.meldarix.R
import app.meldarix.core.billing.PurchaseProvider
import app.meldarix.core.billing.StoreCurrency
import app.meldarix.core.billing.StoreError
import app.meldarix.core.billing.StorePurchaseOutcome
import app.meldarix.core.network.ApiError
import app.meldarix.data.model.UserProfile
import app.meldarix.data.repository.AccountRepository
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.UiMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

sealed interface CatalogState {
    data object Loading : CatalogState
    data class Failed(@StringRes val message: Int) : CatalogState
    data object RegionUnavailable : CatalogState
    data class Loaded(val catalog: StoreCatalog) : CatalogState
}

data class StoreUiState(
    val catalog: CatalogState = CatalogState.Loading,
    val currency: StoreCurrency? = null,
    val currencies: List<StoreCurrency> = emptyList(),
    /** A purchase error to show above the catalog. */
    @StringRes val error: Int? = null,
    val isPending: Boolean = false,
    /** The checkout page was opened and the payment has not been seen yet. */
    val isAwaitingWebPayment: Boolean = false,
    val supportsRestore: Boolean = false,
    val isRestoring: Boolean = false,
    /** The offer whose purchase is starting. */
    val purchasingId: String? = null,
    /** How many purchases were credited while this store was shown. */
    val completedCount: Int = 0,
) {
    val isBusy: Boolean get() = purchasingId != null || isRestoring
}

class StoreViewModel(
    private val store: PurchaseProvider,
    private val account: AccountRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(
        StoreUiState(
            currency = store.currencies.firstOrNull(),
            currencies = store.currencies,
            supportsRestore = store.supportsRestore,
        ),
    )
    val state: StateFlow<StoreUiState> = _state.asStateFlow()

    val messages = MessageChannel()

    private var catalogJob: Job? = null

    /** The offer and the profile when its checkout page was opened; a later profile that holds it is a credit. */
    private var checkout: Pair<StoreOffer, UserProfile>? = null

    init {
        loadCatalog()
        viewModelScope.launch {
            account.profile.collect { profile ->
                val (offer, before) = checkout ?: return@collect
                if (profile != null && profile.hasBought(offer, before)) {
                    checkout = null
                    _state.update { it.copy(isAwaitingWebPayment = false, completedCount = it.completedCount + 1) }
                    messages.send(UiMessage(R.string.store_purchase_success))
                }
            }
        }
    }

    fun loadCatalog(currency: StoreCurrency? = _state.value.currency) {
        catalogJob?.cancel()
        _state.update { it.copy(catalog = CatalogState.Loading) }
        catalogJob = viewModelScope.launch {
            val catalog = try {
                CatalogState.Loaded(if (BuildConfig.STORE_FIXTURES) StoreCatalog.fixtures(currency) else store.loadCatalog(currency))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val error = ApiError.from(e)
                if (error.code == REGION_UNAVAILABLE) CatalogState.RegionUnavailable else CatalogState.Failed(error.messageRes)
            }
            _state.update { it.copy(catalog = catalog) }
        }
    }

    fun selectCurrency(currency: StoreCurrency) {
        if (currency == _state.value.currency) return
        _state.update { it.copy(currency = currency) }
        loadCatalog(currency)
    }

    /** Opens the checkout for [offer]; needs the activity the checkout is started from. */
    fun buy(activity: Activity?, offer: StoreOffer) {
        if (_state.value.isBusy) return
        if (activity == null) {
            _state.update { it.copy(error = R.string.store_error_generic) }
            return
        }
        _state.update { it.copy(purchasingId = offer.id, error = null) }
        viewModelScope.launch {
            try {
                val profile = account.profile.value
                val outcome = store.purchase(activity, offer, profile?.id.orEmpty(), _state.value.currency)
                if (outcome == StorePurchaseOutcome.OpenedInBrowser) {
                    checkout = profile?.let { offer to it }
                    _state.update { it.copy(isAwaitingWebPayment = true) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(error = e.storeMessage()) }
            } finally {
                _state.update { it.copy(purchasingId = null) }
            }
        }
    }

    fun restore() {
        if (_state.value.isBusy) return
        _state.update { it.copy(isRestoring = true, error = null) }
        viewModelScope.launch {
            runCatching { store.restore() }
                .onSuccess { count ->
                    if (count > 0) {
                        runCatching { account.refreshProfile() }
                        messages.send(UiMessage(R.plurals.store_restore_credited, listOf(count), count))
                    } else {
                        messages.send(UiMessage(R.string.store_restore_nothing))
                    }
                }
                .onFailure { e -> _state.update { it.copy(error = e.storeMessage()) } }
            _state.update { it.copy(isRestoring = false) }
        }
    }

    private fun Throwable.storeMessage(): Int = (this as? StoreError)?.messageRes ?: ApiError.from(this).messageRes

    /** A refund or a referral bonus also adds checks, so only the offer's own credit counts. */
    private fun UserProfile.hasBought(offer: StoreOffer, before: UserProfile): Boolean = when (val plan = offer.item.planStableId) {
        null -> packagesResearchRemaining >= before.packagesResearchRemaining + (offer.item.addReviewsCount ?: 1)
        else -> activePlans.count { it.planStableId == plan } > before.activePlans.count { it.planStableId == plan }
    }

    private companion object {
        /** The server's answer when the store does not sell in the user's region. */
        const val REGION_UNAVAILABLE = "store.regionUnavailable"
    }
}
