/*
 * Draws a full-width row with a 14 dp icon in the primary colour and small secondary-coloured
 * text, padded horizontally by the theme's L spacing.
 */
package app.meldarix.feature.ai

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * A subdued one-line transparency notice about AI-generated content, led by a small icon.
 * Its semantics are replaced by [text] alone, so it is read out as a single description.
 */
@Composable
fun AINotice(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so fillMaxWidth, padding and the semantics override
    // are added after anything the caller supplies.
    Row(
        modifier.fillMaxWidth()
            .padding(horizontal = SkSpacing.L)
            .clearAndSetSemantics { contentDescription = text },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description is enough here, because the row's cleared semantics already
        // hide the icon from accessibility services.
        Icon(
            Icons.Outlined.AutoAwesome,
            null,
            modifier = Modifier.size(14.dp),
            tint = SkTheme.colors.primary,
        )
        // The Xs start padding separates the text from the icon. TextAlign.Start follows the
        // layout direction, so the text's alignment mirrors in right-to-left locales.
        Text(
            text, color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(start = SkSpacing.Xs),
            textAlign = TextAlign.Start,
        )
    }
}
