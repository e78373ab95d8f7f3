/*
 * The frame of every main screen: the app background with the content filling it, a header laid
 * over the content's top (below the status bar) and an optional footer over its bottom. The
 * content may scroll under both; it gets their heights as padding. The header's backdrop is the
 * screen background at the opacity headerAlpha returns, read while drawing, so a screen can fade
 * it in as its content scrolls without recomposing.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.layout.SubcomposeLayout

import app.meldarix.ui.theme.SkTheme

private enum class HeaderSlot { Header, Footer, Content }

/**
 * [header] over the top and [footer] over the bottom of [content], which receives their heights as
 * top and bottom padding. [headerAlpha] is the opacity of the header's backdrop (values above 1
 * count as 1); by default it is opaque.
 */
@Composable
fun TransparentHeaderLayout(
    header: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    headerAlpha: () -> Float = { 1f },
    footer: (@Composable () -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit,
) {
    val backdrop = SkTheme.colors.background
    SkBackground(modifier) {
        SubcomposeLayout(Modifier.fillMaxSize()) { constraints ->
            val loose = constraints.copy(minWidth = 0, minHeight = 0)
            val headers = subcompose(HeaderSlot.Header) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .drawBehind { drawRect(backdrop.copy(alpha = headerAlpha().coerceIn(0f, 1f))) }
                        .statusBarsPadding(),
                ) { header() }
            }.map { it.measure(loose) }
            val footers = footer?.let { subcompose(HeaderSlot.Footer, it).map { m -> m.measure(loose) } }.orEmpty()
            val headerHeight = headers.maxOfOrNull { it.height } ?: 0
            val footerHeight = footers.maxOfOrNull { it.height } ?: 0
            val padding = PaddingValues(top = headerHeight.toDp(), bottom = footerHeight.toDp())
            val contents = subcompose(HeaderSlot.Content) { content(padding) }.map { it.measure(constraints) }
            layout(constraints.maxWidth, constraints.maxHeight) {
                // Content first, so the header and the footer draw over it.
                contents.forEach { it.place(0, 0) }
                headers.forEach { it.place(0, 0) }
                footers.forEach { it.place(0, constraints.maxHeight - footerHeight) }
            }
        }
    }
}
