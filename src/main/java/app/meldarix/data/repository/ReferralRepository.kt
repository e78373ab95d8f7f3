/*
 * Holds the signed-in user's referral state: a referral summary cached in a StateFlow for up to a
 * minute, and one referral code waiting to be claimed. loadIfStale runs summary refreshes one at a
 * time behind its own mutex, and a second mutex lets only one claim request run at a time. A code
 * is stored in pendingClaim and then sent by claimPending, which clears it on success or on any
 * failure except a terms-acceptance error. That error leaves the code in place so
 * claimPendingAfterTermsAccepted can send it again. clear resets both the cache and the pending
 * code.
 */
package app.meldarix.data.repository

import android.util.Log
import app.meldarix.R
import app.meldarix.core.network.ApiError
import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.apiCall
import app.meldarix.data.model.ClaimReferralRequest
import app.meldarix.data.model.ReferralSummary
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.UiMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Referral state: the cached referral summary and a pending referral code to claim.
 * A pending claim is kept while the terms have not been accepted yet.
 */
class ReferralRepository(
    private val api: MeldaRixApi,
    private val account: AccountRepository,
    private val scope: CoroutineScope,
    private val messages: MessageChannel,
) {

    private val _summary = MutableStateFlow<ReferralSummary?>(null)
    val summary: StateFlow<ReferralSummary?> = _summary.asStateFlow()
    private var loadedAt = 0L
    @Volatile private var pendingClaim: String? = null
    private val mutex = Mutex()
    private val claimMutex = Mutex()

    /**
     * Loads the current user's referral summary, with a short freshness window
     * shared by all callers.
     */
    suspend fun loadIfStale(): Unit = mutex.withLock {
        // With a non-null summary loaded 30,000 ms ago, this returns without a request; a null
        // summary always forces a load.
        if (_summary.value != null && System.currentTimeMillis() - loadedAt < STALE_MS) return
        // A failure is only logged, and the old summary and loadedAt stay unchanged, so the next
        // call tries again.
        runCatching { apiCall { api.referralSummary() } }
            .onSuccess {
                _summary.value = it
                loadedAt = System.currentTimeMillis()
            }
            .onFailure { Log.w(TAG, "Referral summary failed", it) }
    }

    fun claimAfterSignIn(code: String?) {
        code ?: return
        // A newer code replaces any earlier pending one before the claim is launched.
        pendingClaim = code
        scope.launch { claimPending() }
    }

    fun claimPendingAfterTermsAccepted() {
        scope.launch { claimPending() }
    }

    private suspend fun claimPending(): Unit = claimMutex.withLock {
        val code = pendingClaim ?: return
        try {
            val response = apiCall { api.claimReferral(ClaimReferralRequest(code)) }
            // The code is cleared as soon as the server answers, so if a later step fails the code
            // is not sent again.
            finish(code)
            if (!response.isCredited) return
            // A failed profile refresh is ignored, because the claim has already been accepted.
            runCatching { account.refreshProfile() }
            if (response.granted > 0) {
                messages.send(
                    UiMessage(
                        res = R.plurals.referral_bonus_received,
                        args = listOf(response.granted),
                        quantity = response.granted,
                    ),
                )
            }
        } catch (error: ApiError.TermsAcceptanceRequired) {
            // Keep the code until the user accepts the terms.
        } catch (error: CancellationException) {
            // Cancellation is rethrown rather than treated as a failed claim, so the code stays
            // pending.
            throw error
        } catch (error: Exception) {
            finish(code)
            Log.w(TAG, "Referral claim failed", error)
        }
    }

    private fun finish(code: String) {
        // Comparing with the code that was sent keeps a newer code, set while the request ran,
        // from being cleared.
        if (pendingClaim == code) pendingClaim = null
    }

    /**
     * Forgets the cached referral data and any pending referral code.
     */
    fun clear() {
        _summary.value = null
        loadedAt = 0L
        pendingClaim = null
    }

    private companion object {
        const val TAG = "Referrals"
        const val STALE_MS = 60_000L
    }
}
