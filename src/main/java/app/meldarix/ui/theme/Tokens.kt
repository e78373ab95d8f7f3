/*
 * The design tokens: the colour palette that MeldaRixTheme provides, spacing and corner radii,
 * and the colours of the review-score scale.
 */
package app.meldarix.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The palette; Theme.kt builds a light and a dark one with the arguments in this order. */
@Immutable
class SkColors(
    val background: Color,
    val groupedBackground: Color,
    val card: Color,
    val cardBorder: Color,
    val cardSecondary: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val fieldBackground: Color,
    val fieldBorder: Color,
    val primary: Color,
    val primaryFill: Color,
    val primaryContainer: Color,
    val onPrimary: Color,
    val danger: Color,
    val dangerBackground: Color,
    val success: Color,
    val successBackground: Color,
    val info: Color,
    val infoBackground: Color,
    val warning: Color,
    val warningBackground: Color,
    val ringTrack: Color,
) {
    /** The two soft glows of the screen background. */
    val decorationGreen: Color get() = primaryFill
    val decorationBlue: Color get() = info
}

object SkSpacing {
    val Xs = 4.dp
    val S = 8.dp
    val M = 12.dp
    val L = 16.dp
    val Xl = 24.dp
    val Xxl = 32.dp
}

object SkRadius {
    val badge = 8.dp
    val Field = 12.dp
    val Button = 14.dp
    val Card = 20.dp
}

/** Review scores: good 4.3 and up, okay 3.6, not okay 2.8, bad below; unknown without a score. */
object ScoreColors {
    val unknown = Color(0xFF9AA0A6)
    val good = Color(0xFF2E9C4A)
    val okay = Color(0xFF8DB83A)
    val notOkay = Color(0xFFE09E06)
    val bad = Color(0xFFD5452E)
    val goodRing = Color(0xFF7CCB8F)
    val okayRing = Color(0xFFC2DD8A)
    val notOkayRing = Color(0xFFF2C867)
    val badRing = Color(0xFFEB9486)
}
