/*
 * Builds the pieces of a settings screen. SettingsGroup puts an optional section title above a
 * card with no padding. SettingsRow draws one line in that card with a label, an optional value
 * and a trailing marker, and each row draws its own bottom divider. DetailTopBar lays out the
 * header of a detail screen with a back button, a title and an optional action. All colours and
 * spacing come from SkTheme and SkSpacing.
 */
package app.meldarix.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.meldarix.ui.components.BackButton
import app.meldarix.ui.components.SectionTitle
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** What a settings row shows at its end: an arrow, an open-outside icon or nothing. */
enum class RowTrailing { Chevron, External, None }

/** Section block: optional section title, then a card holding the rows. */
@Composable
fun SettingsGroup(
    title: String?,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier = modifier) {
        // When title is null no heading is drawn, and the card sits directly at the top of the
        // column.
        if (title != null) SectionTitle(title)
        // The card has zero padding, so each row's full-width tint and divider reach the card's
        // edges while the rows add their own inner padding.
        SkCard(contentPadding = PaddingValues(0.dp), content = content)
    }
}

/**
 * A settings row: left-aligned label, optional value, and a trailing
 * chevron/icon, or a progress indicator while [loading].
 * When [showDivider] is false the bottom hairline is omitted.
 */
@Composable
fun SettingsRow(
    title: String,
    onClick: (() -> Unit)? = null,
    value: String? = null,
    trailing: RowTrailing = if (onClick != null) RowTrailing.Chevron else RowTrailing.None,
    titleColor: Color = SkTheme.colors.textPrimary,
    loading: Boolean = false,
    showDivider: Boolean = true,
    selected: Boolean = false,
) {
    val c = SkTheme.colors
    Column(modifier = Modifier) {
        // Modifier order matters here. The selected tint comes before the padding, so it covers
        // the whole row. Clickable also comes before the padding, so the touch area and ripple
        // cover the padded area too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (selected) Modifier.background(c.primary.copy(alpha = 0.12f)) else Modifier)
                .heightIn(min = 56.dp)
                .then(if (onClick != null) Modifier.clickable(enabled = !loading, onClick = onClick) else Modifier)
                .padding(horizontal = SkSpacing.L, vertical = SkSpacing.M),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight of 1f gives the title all spare width, which pushes the value and the
            // trailing marker to the right edge. Only the value is held to one ellipsized line.
            Text(
                title,
                color = titleColor,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
            if (value != null) {
                Spacer(Modifier.width(SkSpacing.S))
                Text(
                    value,
                    color = c.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // Loading replaces any trailing marker, so a row with Chevron shows only the spinner
            // until loading is false.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = c.primary,
                    strokeWidth = 2.dp,
                )
            } else {
                // Any other trailing value, such as None, draws nothing here.
                when (trailing) {
                    RowTrailing.Chevron -> Icon(
                        Icons.AutoMirrored.Outlined.ArrowForward,
                        contentDescription = null,
                        tint = c.textTertiary,
                    )
                    // The External icon is set to 18dp, the same size as the spinner. The Chevron
                    // keeps the default icon size.
                    RowTrailing.External -> Icon(
                        Icons.AutoMirrored.Outlined.OpenInNew,
                        contentDescription = null,
                        tint = c.textTertiary,
                        modifier = Modifier.size(18.dp),
                    )
                    else -> {}
                }
            }
        }
        // The divider starts at SkSpacing.L, so it lines up with the title text rather than the
        // card edge.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(start = SkSpacing.L),
                color = c.cardBorder,
            )
        }
    }
}

/** Detail-screen top bar: back + title, optional trailing action. */
@Composable
fun DetailTopBar(title: String, onBack: () -> Unit, action: (@Composable () -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackButton(onBack)
        // The weighted title fills the space between the back button and the action, so the action
        // always sits at the right edge.
        Text(
            text = title,
            color = SkTheme.colors.textPrimary,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = SkSpacing.M),
            style = MaterialTheme.typography.titleLarge,
        )
        // With a null action nothing is drawn, and the title takes the remaining width.
        action?.invoke()
    }
}
