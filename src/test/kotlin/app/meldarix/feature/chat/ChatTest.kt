/*
 * The chat about a finished research as a user meets it from the report's header: the AI consent
 * it asks for, a question and the stand-in's answer about that report, a failed send, the paywall
 * of a plan without chats, reporting a reply, and consent withdrawn in account settings.
 */
package app.meldarix.feature.chat

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import app.meldarix.testing.Stub
import app.meldarix.testing.container
import app.meldarix.testing.launchApp
import app.meldarix.testing.signIn
import app.meldarix.testing.waitForText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test builds its own user through openChat or inline setup, so tests share no account state;
 * only the compose rule and the expected answer text are common to them.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * An empty compose rule starts no activity of its own, so node lookups work only after
     * openChat has called launchApp.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * This is the reply the stub server gives to a question about this report. Tests wait for it
     * as proof the answer arrived, and compare the start of the reported snippet against it.
     */
    private val answer = "Here is what reviews of Casa do Azulejo say"

    /**
     * The matcher needs both the label and the Tab role, so a row or heading that shows the same
     * word is not clicked by mistake.
     */
    private fun tab(label: String) =
        rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /**
     * The chat action appears only after the report has loaded. The 20-second wait covers that
     * load, and callers click the action right after it.
     */
    private fun waitForChatAction() =
        rule.waitUntilAtLeastOneExists(hasContentDescription("Chat about this hotel"), 20_000)

    /** A signed-in user with a finished research of Casa do Azulejo opens its chat from the report. */
    private fun openChat(plan: Boolean = true, consent: Boolean = false, freeChatUsed: Boolean = false): String {
        // Each call makes a new stub user, so the plan, free-chat and consent flags always start
        // from an untouched account.
        val email = Stub.newUser()
        if (plan) Stub.grantPlan(email)
        // The free first chat is marked as spent on the server before sign-in, so the app already
        // sees it when it first loads the account.
        if (freeChatUsed) Stub.json("POST", "/__stub/users/$email/free-chat", """{"used":true}""")
        // Consent is granted through the app's container rather than the UI, so tests that pass
        // consent = true never see the consent prompt.
        if (consent) container.aiConsent.grant()
        signIn(email)
        // The research uses the single criterion "clean"; the questionGetsTheAnswer test later
        // finds the "Clean and tidy rooms" text that comes from it.
        runBlocking { container.research.start("s-lis-azulejo", listOf("clean")) }
        // The loop polls every 100 ms until no research has a status other than Done. A research
        // that ends in Error keeps it spinning until the 20 s deadline makes check fail.
        val deadline = System.currentTimeMillis() + 20_000
        while (Stub.user(email)["researches"]!!.jsonArray.any { it.jsonObject["status"]!!.jsonPrimitive.content != "Done" }) {
            check(System.currentTimeMillis() < deadline) { "the research did not finish" }
            Thread.sleep(100)
        }
        // The app is launched only after the research has finished, so the Checks list first shows
        // it already done.
        launchApp()
        tab("Checks").performClick()
        rule.waitForText("Casa do Azulejo")
        rule.onNodeWithText("Casa do Azulejo").performClick()
        waitForChatAction()
        rule.onNodeWithContentDescription("Chat about this hotel").performClick()
        // The email is returned so callers can query this user's records on the stub server.
        return email
    }

    /**
     * The composer is found as the only node with a set-text action. If the screen showed a second
     * text field, onNode would fail because the match is ambiguous.
     */
    private fun ask(question: String) {
        rule.onNode(hasSetTextAction()).performTextInput(question)
        rule.onNodeWithContentDescription("Send").performClick()
    }

    /**
     * Declining removes the sheet but leaves the lock message in place. A second Review, then
     * Allow, replaces the lock with the starter text.
     */
    @Test
    fun chatAsksForConsentDeclineKeepsItLockedAllowShowsStarters() {
        openChat()
        rule.waitForText("Chat needs your consent to use AI.")
        rule.onNodeWithText("Review").performClick()
        rule.onNodeWithText("Not now").performClick()
        // Waiting for idle lets the sheet's dismissal settle before the test counts the "Not now"
        // nodes.
        rule.waitForIdle()
        rule.onAllNodesWithText("Not now").assertCountEquals(0)
        rule.onNodeWithText("Chat needs your consent to use AI.").assertExists()
        rule.onNodeWithText("Review").performClick()
        rule.onNodeWithText("Allow").performClick()
        rule.waitForText("Ask a question about this hotel's reviews.")
    }

    @Test
    fun questionGetsTheAnswerAboutThatReport() {
        openChat(consent = true)
        rule.waitForText("Ask anything")
        ask("Are the rooms clean?")
        rule.waitForText(answer)
        // The match uses a substring because this text sits inside a longer reply.
        rule.onNodeWithText("Clean and tidy rooms", substring = true).assertExists()
    }

    @Test
    fun failedSendKeepsTheQuestionInTheListAndTheComposer() {
        openChat(consent = true)
        rule.waitForText("Ask anything")
        // The stand-in refuses questions over 2000 characters.
        val question = "Is it quiet? " + "x".repeat(2000)
        ask(question)
        rule.waitForText("Something went wrong. Please try again.")
        // The matcher picks the text field that still holds the question.
        rule.onNode(hasSetTextAction() and hasText(question)).assertExists()
        // The count is exactly 2: one copy in the message list and one in the composer field.
        rule.onAllNodesWithText(question).assertCountEquals(2)
    }

    @Test
    fun withoutAPlanTheFirstChatIsFree() {
        openChat(plan = false, consent = true)
        // On a user without a plan, confirming the start goes straight to the composer, because
        // the free chat is still unused.
        rule.onNodeWithText("Yes, start").performClick()
        rule.waitForText("Ask anything")
    }

    @Test
    fun planWithoutChatShowsThePaywallThatOpensTheStore() {
        // The free first chat went to another report.
        openChat(plan = false, consent = true, freeChatUsed = true)
        // The same confirmation appears here, but with the free chat already spent it leads to the
        // paywall instead of the composer.
        rule.onNodeWithText("Yes, start").performClick()
        rule.waitForText("Chat about this check is not included in your plan")
        rule.onNodeWithText("Buy plan").performClick()
        rule.waitForText("Get checks")
    }

    @Test
    fun reportingAReplyNeedsAReasonAndSendsIt() {
        val email = openChat(consent = true)
        rule.waitForText("Ask anything")
        ask("Are the rooms clean?")
        rule.waitForText(answer)
        // The user's own message offers no report; the assistant's reply does.
        rule.onNodeWithText("Are the rooms clean?").performTouchInput { longClick() }
        // A long-press on the user's own message shows no report entry, so the count is 0.
        rule.onAllNodesWithText("Report AI content").assertCountEquals(0)
        rule.onNodeWithText(answer, substring = true).performTouchInput { longClick() }
        rule.onNodeWithText("Report AI content").performClick()
        rule.waitForText("What is wrong?")
        // Send report stays disabled until a reason is picked.
        rule.onNodeWithText("Send report").assertIsNotEnabled()
        rule.onNodeWithText("Inaccurate").performClick()
        rule.onNodeWithText("Send report").assertIsEnabled().performClick()
        rule.waitForText("Thank you, report sent")
        // This reads every report the stub server stored and takes the last one for this email.
        // last throws, and so fails the test, if no report was stored for this email.
        val report = Stub.json("GET", "/__stub/ai-reports").jsonArray.map { it.jsonObject }
            .last { it["userEmail"]!!.jsonPrimitive.content == email }
        assertEquals("Inaccurate", report["reason"]!!.jsonPrimitive.content)
        // The stored snippet must begin with the answer. The full reply, which was matched by
        // substring above, carries more text after it.
        assertTrue(report["aiSnippet"]!!.jsonPrimitive.content.startsWith(answer))
    }

    @Test
    fun withdrawingConsentInAccountSettingsLocksChatAgain() {
        openChat(consent = true)
        rule.waitForText("Ask anything")
        // Back leaves the chat. Later the Checks tab is expected to show the same report again,
        // with its chat action.
        rule.onNodeWithContentDescription("Back").performClick()
        tab("Settings").performClick()
        rule.onNodeWithText("Account settings").performClick()
        rule.waitForText("Allow AI features")
        // Scrolled into the viewport, the switch may still sit under the floating tab bar.
        rule.onNodeWithText("Allow AI features").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        tab("Checks").performClick()
        waitForChatAction()
        rule.onNodeWithContentDescription("Chat about this hotel").performClick()
        // Seeing the lock message again shows that the withdrawn consent reached the chat without
        // restarting the app.
        rule.waitForText("Chat needs your consent to use AI.")
    }
}
