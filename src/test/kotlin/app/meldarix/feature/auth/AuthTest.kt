/*
 * From MainActivity against the stand-in, a new user goes from onboarding through
 * registration and the mailed link to signed in; the login and reset errors and sent states; Apple
 * and Google sign-in; the terms gate.
 */
package app.meldarix.feature.auth

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import java.util.Base64
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Every test uses a fixed window of 411 by 891 dp. The opt-in is needed for waitUntilDoesNotExist.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Scrolls [this] into view when it sits in a scrolling form. */
    private fun SemanticsNodeInteraction.shown() = apply { runCatching { performScrollTo() } }

    /**
     * shown() first tries to scroll the field into view; outside a scrolling container
     * performScrollTo throws, and runCatching ignores that. Replacement overwrites the whole
     * content, so a second call for the same field replaces the earlier text rather than adding to
     * it.
     */
    private fun field(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).shown().performTextReplacement(text)

    /**
     * Requiring a click action keeps a plain text node with the same words from matching.
     */
    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).shown().performClick()

    /**
     * Waits up to 20 s until no node with the text remains.
     */
    private fun waitGone(text: String) = rule.waitUntilDoesNotExist(hasText(text), 20_000)

    /** A user who has seen onboarding starts the app. */
    private fun launchPastOnboarding() = container.preferences.markOnboardingSeen().let { launchApp() }

    /** Welcome -> the login form. */
    private fun openLogin() {
        // Each wait looks for text from the screen being entered, so the next tap does not race
        // the transition.
        rule.waitForText("Know a hotel")
        tap("Log in")
        rule.waitForText("Forgot password?")
    }

    @Test
    fun newUserRegistersConfirmsAndLogsIn() {
        val email = Stub.newEmail()
        // use closes the launched activity when the block exits, also on failure.
        launchApp().use {
            rule.waitForText("Reviews from every platform")
            // Three taps on Next step through onboarding to the page that offers Start.
            repeat(3) { tap("Next") }
            tap("Start")
            // The first Sign up opens the registration form. The second tap on the same label
            // submits the still empty form.
            tap("Sign up")
            rule.waitForText("Create an account")
            // An empty form is refused field by field; a weak password and unticked terms too.
            tap("Sign up")
            rule.waitForText("Enter a valid e-mail")
            field("E-mail", email)
            field("Password", "weakpass")
            field("Confirm password", "weakpass")
            // With weakpass, both the password-rule error and the unticked-terms error are shown.
            rule.waitForText("The password does not meet the rules")
            rule.waitForText("Please accept the Terms of Use and Privacy Policy")
            field("Password", Stub.PASSWORD)
            field("Confirm password", Stub.PASSWORD)
            // Replacing both fields with Stub.PASSWORD clears the password error.
            waitGone("The password does not meet the rules")
            // The first toggleable node on the form is taken to be the terms checkbox.
            rule.onAllNodes(isToggleable()).onFirst().shown().performClick()
            tap("Sign up")
            rule.waitForText("Almost done")

            tap("Go to login")
            field("E-mail", email)
            field("Password", Stub.PASSWORD)
            tap("Log in")
            // Logging in to an unconfirmed account leads to the confirmation screen instead of
            // Main.
            rule.waitForText("Confirm your e-mail")
            tap("Send a new link")
            rule.waitForText("A new confirmation link has been sent")
            // Two mails have been sent: the one from registration and the new link just requested.
            assertEquals(2, Stub.mail(email).size)
            // Opening the confirm link confirms the account on the server, so the same Log in tap
            // now succeeds.
            Stub.openMail(email, "confirm")
            tap("Log in")
            // Checks is a Main tab label, so seeing it means sign-in reached Main.
            rule.waitForText("Checks")
            assertTrue(container.account.isLoggedIn().value)
        }
    }

    @Test
    fun wrongPasswordShowsItsMessage() {
        val email = Stub.newUser()
        launchPastOnboarding().use {
            openLogin()
            field("E-mail", email)
            field("Password", "Wrong#1234")
            tap("Log in")
            rule.waitForText("Wrong e-mail or password")
        }
    }

    @Test
    fun forgotPasswordShowsTheSentState() {
        val email = Stub.newUser()
        launchPastOnboarding().use {
            openLogin()
            field("E-mail", email)
            tap("Forgot password?")
            tap("Send reset link")
            rule.waitForText("We have sent a password reset link")
            // The newest mail for that address must be of kind reset.
            assertEquals("reset", Stub.mail(email).last().jsonObject["kind"]!!.jsonPrimitive.content)
        }
    }

    /** Apple accounts start with the terms not accepted: accepting them reaches Main. */
    @Test
    fun appleDeepLinkSignsInAndAcceptingTermsReachesMain() {
        val email = Stub.newEmail()
        launchPastOnboarding().use { scenario ->
            openLogin()
            // Robolectric records the activity that the Apple button starts instead of running it.
            // Its data is the sign-in page URL.
            tap("Continue with Apple")
            val page = shadowOf(ApplicationProvider.getApplicationContext<Application>())
                .nextStartedActivity.data.toString()
            // The stand-in's sign-in page answers with the app's deep link.
            val link = Stub.call("GET", "$page&login_hint=$email").second.substringAfter("Redirecting to ").trim()
            // The deep link is delivered as a new intent to the running activity, the way a
            // browser redirect back into the app arrives.
            scenario.onActivity {
                InstrumentationRegistry.getInstrumentation()
                    .callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
            rule.waitForText("Terms update")
            // A new Apple account lands on the terms screen first. Ticking the box and accepting
            // sets termsAccepted on the server.
            rule.onAllNodes(isToggleable()).onFirst().shown().performClick()
            tap("Accept and continue")
            rule.waitForText("Checks")
            assertTrue(Stub.user(email)["termsAccepted"]!!.jsonPrimitive.boolean)
        }
    }

    /** A sign-in link that no sign-in asked for (no state) leaves a signed-in user's session alone. */
    @Test
    fun appleLinkWithoutStateKeepsTheSession() {
        signIn()
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("meldarix_tokens", Context.MODE_PRIVATE)
        // Compares every stored key and value before and after the link is handled.
        val stored = { prefs.all }
        val before = stored()
        // The test makes this start request itself, not the app, so the app has no pending Apple
        // sign-in for the returned link.
        val start = "/api/auth/apple/start?redirect_uri=meldarix://auth/apple&login_hint=${Stub.newEmail()}"
        val link = Stub.call("GET", start).second.substringAfter("Redirecting to ").trim()
        launchApp().use { scenario ->
            rule.waitForText("Checks")
            scenario.onActivity {
                InstrumentationRegistry.getInstrumentation()
                    .callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
            // Waits while Apple sign-in is in Exchanging, so the check below runs after the link
            // was handled.
            rule.waitUntil(20_000) { container.appleSignIn.state.value !is AppleSignInState.Exchanging }
            assertEquals(before, stored())
        }
    }

    /** Google accounts start with the terms not accepted: logging out there returns to Auth. */
    @Test
    fun googleIdTokenSignsInAndLogOutAtTermsReturnsToAuth() {
        val email = Stub.newEmail()
        // URL-safe Base64 without padding is the JWT segment encoding. The token is
        // header.payload.signature, with alg none and the new e-mail as its only claim.
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val idToken = listOf("""{"alg":"none"}""", """{"email":"$email"}""", "sig")
            .joinToString(".") { b64.encodeToString(it.toByteArray()) }
        launchPastOnboarding().use {
            rule.waitForText("Know a hotel")
            // The view model is called directly with a lambda that returns the hand-built token.
            // The screen reacts through the shared account state.
            SocialSignInViewModel(container.account, container.appleSignIn, container.referrals)
                .signInWithGoogle(null) { idToken }
            rule.waitForText("Terms update")
            // The server recorded the account as a Google one.
            assertEquals("google", Stub.user(email)["provider"]!!.jsonPrimitive.content)
            tap("Log out")
            rule.waitForText("Know a hotel")
            // Logging out from the terms screen also clears the session, not only the screen.
            assertTrue(!container.account.isLoggedIn().value)
        }
    }
}
