/*
 * Builds the app theme by choosing one of two fixed SkColors palettes from the dark flag and
 * mapping it onto a Material 3 color scheme. It provides that palette through LocalSkColors and
 * through MaterialTheme, with adjusted typography and shapes, so SkTheme.colors and MaterialTheme
 * agree inside MeldaRixTheme. The score helpers map a rating to a fill or ring color using
 * identical thresholds.
 */
package app.meldarix.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Arguments are positional, so their order must match the SkColors constructor parameters exactly;
 * inserting or reordering one shifts every later color.
 */
private val LightSkColors = SkColors(
    Color(0xFFF4F5F4),
    Color(0xFFF2F2F3),
    Color(0xFFFFFFFF),
    Color(0xFFEBEBED),
    Color(0xFFF7F7F8),
    Color(0xFF1D2023),
    Color(0xFF6E7276),
    Color(0xFF686C70),
    Color(0xFFF5F6F7),
    Color(0xFFE2E4E7),
    Color(0xFF157F1F),
    Color(0xFF157F1F),
    Color(0xFFE3F1E4),
    Color.White,
    Color(0xFFD5452E),
    Color(0xFFFCEDEA),
    Color(0xFF2E9C4A),
    Color(0xFFE9F6EC),
    Color(0xFF2E7BE0),
    Color(0xFFEAF1FC),
    Color(0xFFE09E06),
    Color(0xFFFFF7E6),
    Color(0xFFE5E7EB),
)

/**
 * Uses the same positional order as LightSkColors; both lists must stay aligned entry for entry so
 * each role swaps correctly between modes.
 */
private val DarkSkColors = SkColors(
    Color(0xFF1B1D1F),
    Color(0xFF0C0C0D),
    Color(0xFF232527),
    Color(0xFF2C2E31),
    Color(0xFF2B2D2F),
    Color(0xFFF7F8F8),
    Color(0xFFBFC2C5),
    Color(0xFFAEB2B5),
    Color(0xFF242628),
    Color(0xFF383B3E),
    Color(0xFF23A32F),
    Color(0xFF23A32F),
    Color(0xFF1F3A22),
    Color.White,
    Color(0xFFE0674F),
    Color(0xFF3A2A26),
    Color(0xFF35B35C),
    Color(0xFF243A2A),
    Color(0xFF5B99EC),
    Color(0xFF24303C),
    Color(0xFFE09E06),
    Color(0xFF4D432F),
    Color(0xFF3A3D40),
)

/**
 * A static local recomposes the whole subtree under its provider when the value changes; the light
 * default applies only where no provider is above the caller.
 */
internal val LocalSkColors = staticCompositionLocalOf { LightSkColors }

private val BaseTypography = Typography()

/**
 * Starts from the Material 3 defaults and changes only the font weight of six styles, so sizes and
 * line heights stay the library defaults.
 */
private val SkTypography = BaseTypography.copy(
    headlineLarge = BaseTypography.headlineLarge.copy(fontWeight = FontWeight.Bold),
    headlineMedium = BaseTypography.headlineMedium.copy(fontWeight = FontWeight.Bold),
    headlineSmall = BaseTypography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
    titleLarge = BaseTypography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
    titleMedium = BaseTypography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    labelLarge = BaseTypography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
)

/**
 * Small, medium and large corners reuse the SkRadius values so Material components share those
 * radii; extraLarge is a fixed literal.
 */
private val SkShapes = Shapes(
    small = RoundedCornerShape(SkRadius.badge),
    medium = RoundedCornerShape(SkRadius.Button),
    large = RoundedCornerShape(SkRadius.Card),
    extraLarge = RoundedCornerShape(28.dp),
)

@Composable
fun MeldaRixTheme(
    darkTheme: Boolean = androidx.compose.foundation.isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val skColors = if (darkTheme) DarkSkColors else LightSkColors

    // Most Material roles are filled from the palette, and several share one entry; for example
    // primaryContainer and secondaryContainer both take primaryContainer, and surfaceContainer,
    // surfaceContainerHigh and surfaceContainerLow all take card.
    val materialColors = if (darkTheme) {
        darkColorScheme(
            primary = skColors.primary,
            onPrimary = skColors.onPrimary,
            primaryContainer = skColors.primaryContainer,
            onPrimaryContainer = Color(0xFFB9E6BD),
            secondary = skColors.textSecondary,
            secondaryContainer = skColors.primaryContainer,
            onSecondaryContainer = Color(0xFFB9E6BD),
            tertiary = skColors.info,
            background = skColors.background,
            onBackground = skColors.textPrimary,
            surface = skColors.background,
            onSurface = skColors.textPrimary,
            surfaceVariant = skColors.cardSecondary,
            onSurfaceVariant = skColors.textSecondary,
            error = skColors.danger,
            errorContainer = skColors.dangerBackground,
            outline = skColors.fieldBorder,
            outlineVariant = skColors.cardBorder,
            surfaceContainer = skColors.card,
            surfaceContainerHigh = skColors.card,
            surfaceContainerHighest = skColors.cardSecondary,
            surfaceContainerLow = skColors.card,
            surfaceContainerLowest = skColors.groupedBackground,
        )
    } else {
        // Mirrors the dark mapping, except that the on-container colors are different literals and
        // surfaceContainerLowest is plain white instead of groupedBackground.
        lightColorScheme(
            primary = skColors.primary,
            onPrimary = skColors.onPrimary,
            primaryContainer = skColors.primaryContainer,
            onPrimaryContainer = Color(0xFF0B4A12),
            secondary = skColors.textSecondary,
            secondaryContainer = skColors.primaryContainer,
            onSecondaryContainer = Color(0xFF0B4A12),
            tertiary = skColors.info,
            background = skColors.background,
            onBackground = skColors.textPrimary,
            surface = skColors.background,
            onSurface = skColors.textPrimary,
            surfaceVariant = skColors.cardSecondary,
            onSurfaceVariant = skColors.textSecondary,
            error = skColors.danger,
            errorContainer = skColors.dangerBackground,
            outline = skColors.fieldBorder,
            outlineVariant = skColors.cardBorder,
            surfaceContainer = skColors.card,
            surfaceContainerHigh = skColors.card,
            surfaceContainerHighest = skColors.cardSecondary,
            surfaceContainerLow = skColors.card,
            surfaceContainerLowest = Color.White,
        )
    }

    // Providing the palette outside MaterialTheme makes SkTheme.colors and
    // MaterialTheme.colorScheme available to content from the same choice.
    CompositionLocalProvider(LocalSkColors provides skColors) {
        MaterialTheme(
            colorScheme = materialColors,
            shapes = SkShapes,
            typography = SkTypography,
            content = content,
        )
    }
}

// Missing or non-positive scores are shown as unknown.
fun scoreColor(score: Double?): Color {
    // For example, 0.0 and -1.0 both return unknown, while 0.1 falls through to bad.
    if (score == null || score <= 0.0) return ScoreColors.unknown
    // Branches are checked from the top with inclusive lower bounds, so 4.3 is good, 4.29 is okay,
    // 3.6 is okay and 2.8 is notOkay.
    return when {
        score >= 4.3 -> ScoreColors.good
        score >= 3.6 -> ScoreColors.okay
        score >= 2.8 -> ScoreColors.notOkay
        else -> ScoreColors.bad
    }
}

/**
 * Uses the same thresholds as scoreColor but returns the ring variants, sharing only unknown;
 * changing one set of bounds without the other makes fill and ring disagree.
 */
fun scoreRingColor(score: Double?): Color {
    if (score == null || score <= 0.0) return ScoreColors.unknown
    return when {
        score >= 4.3 -> ScoreColors.goodRing
        score >= 3.6 -> ScoreColors.okayRing
        score >= 2.8 -> ScoreColors.notOkayRing
        else -> ScoreColors.badRing
    }
}
