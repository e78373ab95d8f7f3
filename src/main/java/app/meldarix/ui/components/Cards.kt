/*
 * Shared Compose building blocks for screens: a bordered card, a tinted alert row, and full-area
 * loading, empty and error states, all colored from SkTheme.colors and sized with SkSpacing and
 * SkRadius tokens. AlertKind is the common vocabulary: SkAlertBox maps it to a tint, a background
 * and an icon, while EmptyState maps it only to the colors of its icon tile. ErrorState is a fixed
 * Danger-toned EmptyState with a localized title and retry label. The stateArea modifier can be
 * passed to the state composables so a state fills the region below the header and stays clear of
 * the floating tab bar.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.meldarix.R
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** The tone of an alert box or an empty state's icon tile. */
enum class AlertKind { Info, Warning, Danger, Success }

/** Rounded surface card, optionally clickable. */
@Composable
fun SkCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(SkSpacing.L),
    color: Color = SkTheme.colors.card,
    selected: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Selection thickens the border from 1.dp to 2.dp and switches it to the primary color, so a
    // selected card stands out without changing its fill.
    val shape = RoundedCornerShape(SkRadius.Card)
    val borderWidth = if (selected) 2.dp else 1.dp
    val border = if (selected) SkTheme.colors.primary else SkTheme.colors.cardBorder
    val cardModifier = modifier.fillMaxWidth()
    // Two Surface calls are needed because only the Surface overload that takes onClick makes the
    // card clickable with ripple and button semantics. A card without a callback uses the plain
    // overload and does not respond to taps.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = cardModifier,
            shape = shape,
            color = color,
            border = BorderStroke(borderWidth, border),
        ) {
            // Padding is applied inside the surface, so the border and background reach the card's
            // edge while content is inset by contentPadding, which defaults to SkSpacing.L on
            // every side.
            Column(Modifier.padding(contentPadding)) { content() }
        }
    } else {
        Surface(
            modifier = cardModifier,
            shape = shape,
            color = color,
            border = BorderStroke(borderWidth, border),
        ) {
            Column(Modifier.padding(contentPadding)) { content() }
        }
    }
}

/** Tinted info/warning/danger/success message box. */
@Composable
fun SkAlertBox(
    text: String,
    kind: AlertKind,
    modifier: Modifier = Modifier,
    title: String? = null,
) {
    val c = SkTheme.colors
    // Every AlertKind maps to a tint, a background and an icon. The when is exhaustive, so adding
    // a kind forces a new branch here.
    val (fg, bg, icon) = when (kind) {
        AlertKind.Info -> Triple(c.info, c.infoBackground, Icons.Outlined.Info)
        AlertKind.Warning -> Triple(c.warning, c.warningBackground, Icons.Outlined.Warning)
        AlertKind.Danger -> Triple(c.danger, c.dangerBackground, Icons.Outlined.ErrorOutline)
        AlertKind.Success -> Triple(c.success, c.successBackground, Icons.Outlined.CheckCircle)
    }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SkRadius.Field),
        color = bg,
    ) {
        Row(Modifier.padding(SkSpacing.M), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the text beside it carries the message.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = fg)
            Spacer(Modifier.width(SkSpacing.S))
            Column {
                // The title line is laid out only when a title is given, so a box without one
                // shows just the body text.
                title?.let { Text(it, style = MaterialTheme.typography.titleSmall, color = c.textPrimary) }
                Text(text, style = MaterialTheme.typography.bodyMedium, color = c.textPrimary)
            }
        }
    }
}

/** Centered full-screen loading indicator. */
@Composable
fun LoadingState(modifier: Modifier = Modifier, text: String? = null) {
    // fillMaxSize comes before padding, so the indicator is centered within the whole area after
    // an SkSpacing.Xl inset.
    Column(
        modifier = modifier.fillMaxSize().padding(SkSpacing.Xl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        androidx.compose.material3.CircularProgressIndicator(color = SkTheme.colors.primary)
        // With a null text only the spinner shows. Otherwise a caption follows it after an
        // SkSpacing.M gap.
        text?.let {
            Spacer(Modifier.height(SkSpacing.M))
            Text(it, style = MaterialTheme.typography.bodyMedium, color = SkTheme.colors.textSecondary)
        }
    }
}

/**
 * Centered empty / error message for a fetch area.
 * [tone] picks the icon colors; without it the primary colors are used.
 */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    modifier: Modifier = Modifier,
    text: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    tone: AlertKind? = null,
) {
    val c = SkTheme.colors
    // Unlike SkAlertBox, Success here reuses the primary colors, the same pair used when no tone
    // is given.
    val (fg, bg) = when (tone) {
        AlertKind.Warning -> c.warning to c.warningBackground
        AlertKind.Danger -> c.danger to c.dangerBackground
        AlertKind.Info -> c.info to c.infoBackground
        AlertKind.Success -> c.primary to c.primaryContainer
        null -> c.primary to c.primaryContainer
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SkSpacing.Xl, vertical = SkSpacing.Xxl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The Box draws its children in order: the empty Surface paints a 72.dp rounded tile, and
        // the 34.dp icon is centered on top of it.
        Box(Modifier.size(72.dp), contentAlignment = Alignment.Center) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(24.dp),
                color = bg,
            ) {}
            Icon(icon, contentDescription = null, modifier = Modifier.size(34.dp), tint = fg)
        }
        Spacer(Modifier.height(SkSpacing.L))
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            color = c.textPrimary,
            textAlign = TextAlign.Center,
        )
        if (text != null) {
            Spacer(Modifier.height(SkSpacing.S))
            Text(
                text,
                style = MaterialTheme.typography.bodyMedium,
                color = c.textSecondary,
                textAlign = TextAlign.Center,
            )
        }
        // The button appears only when both a label and a callback are given. Either one alone
        // shows nothing.
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(SkSpacing.L))
            SkButton(
                text = actionLabel,
                onClick = onAction,
                variant = SkButtonVariant.Secondary,
                fullWidth = false,
            )
        }
    }
}

/** Standard error state with a retry action. */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The title and the button label come from string resources, while the message is shown
    // exactly as passed. The Danger tone colors the icon tile.
    EmptyState(
        icon = Icons.Outlined.ErrorOutline,
        title = stringResource(R.string.error_title),
        modifier = modifier,
        text = message,
        actionLabel = stringResource(R.string.retry),
        onAction = onRetry,
        tone = AlertKind.Danger,
    )
}

/**
 * Compact, muted section heading used to group lists.
 */
@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    // Only the start, top and bottom edges are padded, so long headings can run to the end edge.
    Text(
        text = text,
        modifier = modifier.padding(
            start = SkSpacing.L,
            top = SkSpacing.L,
            bottom = SkSpacing.S,
        ),
        style = MaterialTheme.typography.titleSmall,
        color = SkTheme.colors.textSecondary,
    )
}

/**
 * Modifier for a full-area screen state (loading / empty / error / hero). Fills available
 * space and adds the bottom clearance the floating tab bar needs.
 */
@Composable
fun Modifier.stateArea(headerPadding: PaddingValues): Modifier {
    // The bottom clearance is read from a composition local, so it follows whatever inset the
    // navigation layer provides.
    val bottom = LocalBottomBarInset.current
    // The two paddings add up. If headerPadding has 16.dp at the bottom and the inset is 56.dp,
    // content stops 72.dp above the area's bottom edge. fillMaxSize comes first, so both paddings
    // shrink the filled area inward.
    return this
        .fillMaxSize()
        .padding(headerPadding)
        .padding(bottom = bottom)
}
