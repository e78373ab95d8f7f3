/*
 * Shared pieces of the app's bottom sheets: SheetHeader, the title row with an optional action and
 * a close button; and the two modifiers of the start sheets, which open at a moderate height and
 * grow to their full content height once the user scrolls their content.
 */
package app.meldarix.feature.search

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource

import app.meldarix.R
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** Share of the window height a start sheet opens at, before it has grown. */
private const val StartSheetFraction = 0.6f

/** The title row of a sheet: [title], then [action] if given, then a close button calling [onClose]. */
@Composable
fun SheetHeader(title: String, onClose: () -> Unit, action: (@Composable () -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().padding(start = SkSpacing.L, end = SkSpacing.S, bottom = SkSpacing.S),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
            color = SkTheme.colors.textPrimary,
        )
        action?.invoke()
        IconButton(onClick = onClose) {
            Icon(Icons.Outlined.Close, contentDescription = stringResource(R.string.close), tint = SkTheme.colors.textSecondary)
        }
    }
}

/** Caps a start sheet at part of the window height until it has [grown]; then its content decides. */
@Composable
fun Modifier.startSheetHeight(grown: Boolean): Modifier {
    val windowHeight = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.height.toDp() }
    return if (grown) this else heightIn(max = windowHeight * StartSheetFraction)
}

/**
 * Calls [onGrow] when the scrollable content inside is dragged upwards while the sheet has not
 * [grown] yet. Place it before the content's scroll modifier.
 */
@Composable
fun Modifier.growOnScroll(grown: Boolean, onGrow: () -> Unit): Modifier {
    val currentOnGrow by rememberUpdatedState(onGrow)
    val connection = remember(grown) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (!grown && available.y < 0f) currentOnGrow()
                return Offset.Zero
            }
        }
    }
    return nestedScroll(connection)
}
