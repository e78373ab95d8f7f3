/*
 * A report opened from the checks list shows the failed and the review-less states as
 * the compiled screen drew them, shares its public link through the system share sheet, and opens
 * the map of the hotels around it.
 */
package app.meldarix.feature.checks

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Checks are started through startChecks and waited on with awaitChecksFinished from ChecksTest.kt
 * before the app is launched.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResearchDetailsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * This reuses openChecksTab from ChecksTest.kt in the same package, then opens the row that
     * shows the hotel name.
     */
    private fun openReport(hotel: String) {
        rule.openChecksTab()
        rule.waitForText(hotel)
        rule.onNodeWithText(hotel).performClick()
    }

    @Test
    fun failedAndReviewlessChecksShowTheirCards() {
        val email = signIn()
        // The stub server ends krk-vistula in the failed state and lis-lantern with no reviews.
        // awaitChecksFinished treats Error as finished, so it returns for both.
        startChecks("krk-vistula", "lis-lantern")
        awaitChecksFinished(email)
        launchApp().use {
            openReport("Vistula Budget Rooms")
            rule.waitForText("The check failed")
            rule.onNodeWithText("Something went wrong. Please try again.").assertExists()
            // Back returns to the list, where the second report is opened.
            rule.onNodeWithContentDescription("Back").performClick()
            openReport("Bairro Lantern Inn")
            rule.waitForText("No reviews on the platforms")
            rule.onNodeWithText("The check has been returned to your balance.").assertExists()
        }
    }

    @Test
    fun shareHandsThePublicLinkToTheShareSheet() {
        val email = signIn()
        startChecks("lis-belem")
        awaitChecksFinished(email)
        launchApp().use {
            openReport("Belém Garden Suites")
            // More actions appears once the report header has loaded.
            rule.waitUntilAtLeastOneExists(hasContentDescription("More actions"), 20_000)
            rule.onNodeWithContentDescription("More actions").performClick()
            rule.onNodeWithText("Share report").performClick()
            // The application's shadow records activities started through it, and the chooser is
            // read from there.
            val shadow = shadowOf(RuntimeEnvironment.getApplication())
            // peekNextStartedActivity only looks and does not consume, so the wait can poll it
            // repeatedly.
            rule.waitUntil(10_000) { shadow.peekNextStartedActivity() != null }
            // nextStartedActivity takes the recorded intent off the queue.
            val chooser = shadow.nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The untyped getParcelableExtra is deprecated from API 33 on, hence the suppression.
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The shared text must contain the report's public /web/ path.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/web/"))
        }
    }

    @Test
    fun mapShowsTheHotelsAroundTheCheckedOne() {
        val email = signIn()
        startChecks("lis-azulejo")
        awaitChecksFinished(email)
        launchApp().use { app ->
            openReport("Casa do Azulejo")
            rule.waitUntilAtLeastOneExists(hasContentDescription("More actions"), 20_000)
            // The wait for More actions above makes sure the header, including On map, has loaded
            // before this click.
            rule.onNodeWithContentDescription("On map").performClick()
            rule.waitForText("Hotels nearby")
            // The loading text disappearing means the list of nearby hotels has arrived.
            rule.waitUntilDoesNotExist(hasText("Looking for hotels nearby…"), 20_000)
            lateinit var webView: WebView
            // onActivity runs on the main thread. The !! fails the test if the view tree holds no
            // WebView.
            app.onActivity { webView = findWebView(it.window.decorView)!! }
            // What the bundled page does once loaded: it reports ready, then a pin tap.
            val bridge = shadowOf(webView).getJavascriptInterface("MeldaRixMap")
            // The method is looked up with one String parameter per argument, so onReady takes
            // none and onSelect takes one. isAccessible allows the call when the class is not
            // public.
            fun call(name: String, vararg args: String) {
                bridge.javaClass.getMethod(name, *args.map { String::class.java }.toTypedArray())
                    .apply { isAccessible = true }.invoke(bridge, *args)
                // The bridge posts to the main thread.
                ShadowLooper.idleMainLooper()
            }
            call("onReady")
            rule.waitForIdle()
            // The page gets every hotel nearby as a pin.
            val state = shadowOf(webView).lastEvaluatedJavascript.orEmpty()
            // Besides the checked hotel, the page must hold the four other Lisbon hotels.
            for (id in listOf("s-lis-azulejo", "s-lis-tejo", "s-lis-alfama", "s-lis-belem", "s-lis-lantern")) {
                assertTrue(id, state.contains("\"id\":\"$id\""))
            }
            // This acts like a tap on the Tejo pin, which should open that hotel's card.
            call("onSelect", "s-lis-tejo")
            rule.waitForText("Tejo Riverside Hotel")
            rule.onNodeWithText("Open in Google Maps").assertExists()
        }
    }

    /**
     * The search is depth-first, in child order, and returns the first WebView it finds, or null.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
