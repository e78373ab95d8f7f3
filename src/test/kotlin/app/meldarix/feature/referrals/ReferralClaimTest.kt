/*
 * A referral code given at a social sign-in waits for the terms to be accepted, is then
 * claimed: the bonus is announced and the inviter gets it too.
 */
package app.meldarix.feature.referrals

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.meldarix.R
import app.meldarix.feature.auth.SocialSignInViewModel
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.waitForText
import java.util.Base64
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric runs the app on the JVM, so the test drives the real Compose screens while reading
 * and changing accounts through the Stub backend.
 */
@RunWith(RobolectricTestRunner::class)
class ReferralClaimTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The getter asks ApplicationProvider again on each use, so each test gets the application
     * Robolectric set up for it.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Reads the remaining checks from the Stub's user record; the `!!` fails the test at once if
     * the field is absent.
     */
    private fun balance(email: String) = Stub.user(email)["totalResearchRemaining"]!!.jsonPrimitive.int

    @Test
    fun codeGivenAtGoogleSignInIsClaimedAfterTheTerms() {
        val inviter = Stub.newUser()
        // The new user will sign in with this code, so the inviter's balance is read first as the
        // baseline.
        val code = Stub.user(inviter)["referralCode"]!!.jsonPrimitive.content
        val before = balance(inviter)
        val email = Stub.newEmail()
        // A URL-safe encoder without padding, applied to each part of the token below.
        val b64 = Base64.getUrlEncoder().withoutPadding()
        // Builds a dotted three-part token: encoded header, encoded payload carrying the new
        // e-mail, and an encoded literal signature, so the payload holds the e-mail of the account
        // to sign in.
        val idToken = listOf("""{"alg":"none"}""", """{"email":"$email"}""", "sig")
            .joinToString(".") { b64.encodeToString(it.toByteArray()) }
        // With onboarding marked seen, the launch should reach the screen showing the tagline, and
        // the test waits for it before signing in.
        container.preferences.markOnboardingSeen()
        launchApp().use {
            rule.waitForText(context.getString(R.string.tagline))
            // The view model is built outside the UI from the container's account, Apple sign-in
            // and referral objects; the lambda hands the prepared token to the Google sign-in,
            // together with the code.
            SocialSignInViewModel(container.account, container.appleSignIn, container.referrals)
                .signInWithGoogle(code) { idToken }
            rule.waitForText(context.getString(R.string.accept_terms_title))
            // The first toggleable node on the terms screen is taken as the agreement check, which
            // must be set before accepting.
            rule.onAllNodes(isToggleable()).onFirst().performClick()
            // Matching the clickable node leaves out any plain text that reads the same.
            rule.onNode(hasText(context.getString(R.string.accept_terms_action)) and hasClickAction()).performClick()
            // The stand-in grants 2 checks per invite by default.
            rule.waitForText(context.resources.getQuantityString(R.plurals.referral_bonus_received, 2, 2))
        }
        // The inviter gets the same 2 checks the message announced; a balance of 10 before must
        // read 12 after.
        assertEquals(before + 2, balance(inviter))
    }
}
