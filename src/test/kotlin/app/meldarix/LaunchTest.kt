/*
 * Starts the app from a plain launch under Robolectric with native graphics and waits for the
 * onboarding text. It then prints the string of every text node on screen and saves a PNG of the
 * root node.
 */
package app.meldarix

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import app.meldarix.testing.launchApp
import app.meldarix.testing.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the launcher does, prints the text of its first screen and writes a
 * screenshot of it to target/screenshot.png (README: the start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun launcherShowsOnboardingFirst() {
        // use closes what launchApp returns when the block exits, also when a wait or a write
        // throws.
        launchApp().use {
            rule.waitForText("Reviews from every platform")
            // Walks every root level by level: generateSequence yields each level's children, and
            // ifEmpty turns an empty level into null, which ends the sequence. flatten then joins
            // the levels. The unmerged tree keeps nested texts as separate nodes instead of
            // folding them into their parents.
            val texts = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { root -> generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten() }
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
                .map { it.text }
            println("On screen:\n" + texts.joinToString("\n") { "  $it" })
            val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
            // PNG is lossless, so the quality of 100 has no effect. The path is relative to the
            // test's working directory.
            File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot ${bitmap.width}x${bitmap.height} -> target/screenshot.png")
        }
    }
}
