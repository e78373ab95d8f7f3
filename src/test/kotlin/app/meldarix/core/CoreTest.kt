/*
 * Exercises the data layer through the shared container against the Stub backend. It covers stored
 * login tokens, a single refresh after a 401, sign-out when a refresh is refused, error envelopes
 * arriving as ApiError types, paging with PagedLoader, reports that depend on hotel and criteria,
 * and compare picks that persist. A restart is modelled by building a second AppContainer over the
 * same context, which must find the same stored state.
 */
package app.meldarix.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.meldarix.core.network.ApiError
import app.meldarix.core.util.PagedLoader
import app.meldarix.data.model.ResearchFilters
import app.meldarix.data.model.ResearchStatus
import app.meldarix.data.model.SavedCompareItem
import app.meldarix.di.AppContainer
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.signIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer against the backend stand-in: session, errors, paging, reports, stored picks. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored value, so each read fetches the preferences file where the
     * container keeps its tokens.
     */
    private val tokens get() = context.getSharedPreferences("meldarix_tokens", Context.MODE_PRIVATE)

    @Test
    fun loginStoresTheTokensForTheNextStart() = runBlocking {
        val email = signIn()
        container.account.refreshProfile()
        assertEquals(email, container.account.profile.value?.email)
        // A new container, as after a restart, reads the stored session.
        assertTrue(AppContainer(context).account.isLoggedIn().value)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnce401Comes() = runBlocking {
        val email = signIn()
        // Captures the access token before the Stub expires it on the server side. After
        // refreshProfile succeeds, the stored token must differ, which shows that a refresh
        // happened and was saved.
        val before = tokens.getString("access_token", null)
        Stub.json("POST", "/__stub/users/$email/expire-tokens")
        container.account.refreshProfile()
        assertEquals(email, container.account.profile.value?.email)
        assertNotEquals(before, tokens.getString("access_token", null))
    }

    @Test
    fun aRefusedRefreshSignsTheUserOut() = runBlocking {
        signIn()
        // Someone else uses the refresh token first: the app's pair no longer counts.
        Stub.call("POST", "/api/auth/refresh", "{}", headers = mapOf("Refresh" to tokens.getString("refresh_token", null)!!))
        // The direct refresh call above already used the stored refresh token, so the app's own
        // refresh is refused. refreshProfile then throws an ApiError, and the account becomes
        // logged out.
        val error = runCatching { container.account.refreshProfile() }.exceptionOrNull()
        assertTrue("$error", error is ApiError)
        assertFalse(container.account.isLoggedIn().value)
    }

    @Test
    fun errorEnvelopesReachTheCallerAsTypedErrors() = runBlocking {
        val email = Stub.newEmail()
        container.account.register(email, Stub.PASSWORD, allowEmails = false, referralCode = null)
        // Registration succeeds, but logging in before the e-mail is confirmed fails with
        // EmailConfirmationRequired, which carries the address. Registering the same address a
        // second time gives EmailTaken.
        val unconfirmed = runCatching { container.account.login(email, Stub.PASSWORD) }.exceptionOrNull()
        assertEquals(email, (unconfirmed as ApiError.EmailConfirmationRequired).email)
        val taken = runCatching { container.account.register(email, Stub.PASSWORD, false, null) }.exceptionOrNull()
        assertTrue("$taken", taken is ApiError.EmailTaken)
    }

    @Test
    fun pagedLoaderPagesTheResearchList() = runBlocking {
        val email = signIn()
        // The 27 researches started below need enough balance, and 30 leaves a margin.
        Stub.setBalance(email, 30)
        val criteria = listOf("clean", "staff")
        // it % 3 cycles through the three hotels, so each one gets 9 researches.
        repeat(27) { container.research.start(listOf("s-lis-azulejo", "s-krk-wawel", "s-tbs-sulfur")[it % 3], criteria) }
        // The loader works on Dispatchers.IO, so the test polls its state instead of awaiting a
        // result.
        val loader = PagedLoader(CoroutineScope(Dispatchers.IO)) { container.research.page(it, ResearchFilters()) }
        loader.reload()
        awaitUntil { !loader.state.value.isLoading }
        // With 27 researches, the first page holds 25 and the end is not yet reached. loadMore
        // then fetches the last 2, making 27 in total and setting endReached.
        assertEquals(25, loader.state.value.items.size)
        assertFalse(loader.state.value.endReached)
        loader.loadMore()
        awaitUntil { loader.state.value.items.size == 27 }
        assertTrue(loader.state.value.endReached)
    }

    @Test
    fun reportsAreComputedFromTheHotelAndItsCriteria() = runBlocking {
        signIn()
        val first = container.research.start("s-lis-azulejo", listOf("clean", "quiet"))
        val second = container.research.start("s-krk-wawel", listOf("wifi", "breakfast"))
        // Each research is polled every 100 ms until it is Done, for up to 20 s, and is then read
        // once more to get the full report.
        val reports = listOf(first, second).map { id ->
            awaitUntil { container.research.details(id).status == ResearchStatus.Done }
            container.research.details(id)
        }
        // There is one analysis entry per requested criterion. Sorting makes the comparison
        // independent of the order the entries come in.
        assertEquals(listOf("clean", "quiet"), reports[0].criteriaDetailedAnalysis!!.map { it.criteriaId }.sorted())
        assertEquals(listOf("breakfast", "wifi"), reports[1].criteriaDetailedAnalysis!!.map { it.criteriaId }.sorted())
        // Different hotels with different criteria must give different scores and different review
        // text.
        assertNotEquals(reports[0].aiScore, reports[1].aiScore)
        assertNotEquals(reports[0].aiReview, reports[1].aiReview)
    }

    @Test
    fun comparePicksSurviveARestart() {
        // The pick is added through one container and read from a fresh one, which shows it was
        // written to storage and not only held in memory.
        container.compareList.add(SavedCompareItem("s-lis-tejo", "lis-tejo", "Tejo", "Portugal", "Lisbon"))
        assertEquals(listOf("s-lis-tejo"), AppContainer(context).compareList.items.value.map { it.searchId })
    }

    /**
     * Polls every 100 ms. withTimeout throws after 20 s, so the test fails instead of hanging.
     */
    private suspend fun awaitUntil(condition: suspend () -> Boolean) = withTimeout(20_000) {
        while (!condition()) delay(100)
    }
}
