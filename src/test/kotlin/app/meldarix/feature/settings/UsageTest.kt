/*
 * Usage shows the balance and the plans and refreshes them; the store lists the catalog
 * in both currencies and a buy opens the web checkout without crediting anything (or, closed for
 * the user's region, offers the support mail); the invite card
 * shows the user's code and passes the invite link on.
 */
package app.meldarix.feature.settings

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import app.meldarix.R
import app.meldarix.feature.referrals.ReferralCode
import app.meldarix.feature.store.StoreOffer
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifiers give a 411 by 891 dp screen for each test here.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UsageTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Waiting for the balance label means the usage screen has loaded.
     */
    private fun ComposeTestRule.openUsage() {
        openTab(R.string.tab_settings)
        tap(text(R.string.usage_title))
        waitForText(text(R.string.balance_remaining))
    }

    private fun balance(email: String) = Stub.user(email)["totalResearchRemaining"]!!.jsonPrimitive.int

    @Test
    fun showsBalanceAndPlansAndRefreshes() {
        val email = signIn()
        // The granted plan shows on the usage screen as one active plan with 30 of 30 left.
        Stub.grantPlan(email, "travelPlanner")
        launchApp().use {
            rule.openUsage()
            rule.waitForText(text(R.string.active_plans, 1))
            rule.onNodeWithText(text(R.string.billing_plan_remaining, 30, 30), substring = true).assertExists()
            // The number on screen must equal the server balance, read as text.
            rule.onNodeWithText("${balance(email)}").assertExists()
            // Without realtime, only the refresh button brings the new balance.
            container.socket.stop()
            // The balance changes on the server only; with the socket stopped, the screen still
            // shows the old value.
            Stub.setBalance(email, 7)
            rule.tapIcon(text(R.string.refresh_usage))
            // After the refresh, the screen must show the new server value, 7.
            rule.waitForText("${balance(email)}")
        }
    }

    @Test
    fun storeListsBothCurrenciesAndABuyOnlyOpensTheCheckout() {
        val email = signIn()
        val before = balance(email)
        launchApp().use {
            rule.openUsage()
            // A package tile reads "Buy 5 checks for <price>".
            val fiveChecks = context.resources.getQuantityString(R.plurals.store_research_count, 5, 5)
            // A tile is found by its accessibility text: count and price formatted from micros and
            // currency, matched as a substring.
            fun tile(micros: Long, currency: String) =
                hasContentDescription(text(R.string.store_buy_accessibility, fiveChecks, StoreOffer.formatPrice(micros, currency)), substring = true)
            // 6_990_000 micros are 6.99 USD, the default currency.
            rule.waitUntilAtLeastOneExists(tile(6_990_000, "USD"), 20_000)
            // Switching the currency chip re-lists the same packages in RUB.
            rule.tap("₽  RUB")
            // 590_000_000 micros are 590 RUB.
            rule.waitUntilAtLeastOneExists(tile(590_000_000, "RUB"), 20_000)
            rule.onNode(tile(590_000_000, "RUB")).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
            rule.nextIntent().let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                // Checkout opens in the browser on the Stub's own origin under /web/.
                assertTrue(it.dataString, it.dataString!!.startsWith(Stub.origin + "/web/"))
            }
            rule.waitForText(text(R.string.store_web_payment_opened))
        }
        // Opening the checkout credits nothing: the balance equals the value read before.
        assertEquals(before, balance(email))
    }

    @Test
    fun aStoreClosedForTheRegionOffersSupportMail() {
        val email = signIn()
        // Tells the Stub to report the store as unavailable for this user, so the region message
        // shows.
        Stub.json("POST", "/__stub/users/$email/store", """{"available":false}""")
        launchApp().use {
            rule.openUsage()
            rule.waitForText(text(R.string.store_region_unavailable))
            rule.tap(text(R.string.store_contact_support))
            // Only the mail action is checked here, not the address.
            assertEquals(Intent.ACTION_SENDTO, rule.nextIntent().action)
        }
    }

    @Test
    fun inviteCardShowsTheCodeAndPassesTheLinkOn() {
        val email = signIn()
        val code = Stub.user(email)["referralCode"]!!.jsonPrimitive.content
        // The link the share and copy actions must pass on is built from the user's own code.
        val link = ReferralCode.inviteLink(code)
        launchApp().use {
            rule.openUsage()
            rule.waitForText(code)
            rule.tap(text(R.string.referral_share))
            val share = rule.nextIntent()
            // Sharing goes through the system chooser, which wraps the real send intent.
            assertEquals(Intent.ACTION_CHOOSER, share.action)
            @Suppress("DEPRECATION")
            val text = (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text, text.contains(link))
            rule.tap(text(R.string.referral_copy_link))
            val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
            // Copy puts exactly the link, and nothing else, in the first clip item.
            assertEquals(link, clip.getItemAt(0).text.toString())
        }
    }
}
