/*
 * Draws the app's root backdrop: a box fills its area with the theme background and, behind its
 * content, paints a bitmap of two corner glows and a tilted icon grid. The bitmap is fetched from
 * BackgroundCache under a key of pixel size and three theme colors, with renderDecoration supplied
 * as the builder for that key. Layout coordinates captured during positioning reach the draw pass
 * through a one-slot array. On wide layouts the draw pass uses them to size the bitmap to the root
 * and shift it by the box's window position.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.Biotech
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.Functions
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import app.meldarix.ui.theme.SkTheme

import kotlin.math.ceil
import kotlin.math.hypot

/**
 * Root background. Fills the area with the theme background and draws a cached
 * decoration tile ([BackgroundCache]) behind [content]: two soft corner glows
 * and a tilted grid of faint icons.
 */
@Composable
fun SkBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val colors = SkTheme.colors
    // Calculate appears twice, so the list holds twelve painters that the grid cycles through by
    // index. Each painter is remembered by call position, so the list's length and order must stay
    // fixed between recompositions.
    val icons = listOf(
        Icons.Outlined.Calculate,
        Icons.Outlined.Science,
        Icons.Outlined.Public,
        Icons.Outlined.Biotech,
        Icons.Outlined.Language,
        Icons.Outlined.Lightbulb,
        Icons.Outlined.Palette,
        Icons.Outlined.History,
        Icons.Outlined.Calculate,
        Icons.Outlined.Functions,
        Icons.AutoMirrored.Outlined.MenuBook,
        Icons.Outlined.Translate,
    ).map { rememberVectorPainter(it) }
    val wide = LocalWideLayout.current
    // A plain array write is not observed by snapshot state, so storing coordinates here does not
    // trigger recomposition. The draw lambda reads the last stored value, which is null before the
    // first layout.
    val coordinatesHolder = remember { arrayOfNulls<LayoutCoordinates>(1) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .onGloballyPositioned { coordinatesHolder[0] = it }
            .drawBehind {
                val coordinates = coordinatesHolder[0]
                // On wide layouts the tile is sized to the root and shifted so the
                // decoration lines up with the window rather than with this box.
                val wideCoordinates = if (coordinates != null && wide && coordinates.isAttached) {
                    coordinates
                } else {
                    null
                }
                // Without a root, the tile is this box's size truncated to whole pixels, e.g.
                // 1080.7 x 2340.2 becomes 1080 x 2340.
                val tileSize = wideCoordinates?.findRootCoordinates()?.size
                    ?: IntSize(size.width.toInt(), size.height.toInt())
                // The colors are part of the key, so a theme change yields a different key and
                // therefore a different bitmap.
                val key = BackgroundKey(
                    tileSize.width,
                    tileSize.height,
                    colors.textPrimary,
                    colors.decorationGreen,
                    colors.decorationBlue,
                )
                // This skips the zero or negative sizes that occur before layout or for a
                // collapsed box, since a bitmap needs positive dimensions.
                if (key.width <= 0 || key.height <= 0) return@drawBehind

                val image = BackgroundCache.get(key) { renderDecoration(key, icons) }
                if (wideCoordinates == null) {
                    drawImage(image)
                } else {
                    // For example, a window position of (400, 0) draws the image at (-400, 0). The
                    // window's column 400 then lands on this box's left edge, and clipRect trims
                    // the overflow to the box's bounds.
                    val origin = wideCoordinates.positionInWindow()
                    clipRect {
                        drawImage(image, topLeft = -origin)
                    }
                }
            },
    ) {
        content()
    }
}

/**
 * Paint the static decoration into a new bitmap of the key's size.
 */
private fun DrawScope.renderDecoration(key: BackgroundKey, icons: List<Painter>): ImageBitmap {
    val bitmap = ImageBitmap(key.width, key.height)
    val w = key.width.toFloat()
    val h = key.height.toFloat()
    // The outer scope is passed as density, so dp conversions inside the bitmap match the screen.
    val drawScope = CanvasDrawScope()
    drawScope.draw(this, layoutDirection, Canvas(bitmap), Size(w, h)) {
        // Soft glows in the top-right and bottom-left corners.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(key.green.copy(alpha = 0.12f), key.green.copy(alpha = 0f)),
                center = Offset(w, 0f),
                radius = 260.dp.toPx(),
            ),
            radius = 260.dp.toPx(),
            center = Offset(w, 0f),
        )
        // The blue glow uses a smaller radius and lower alpha than the green one.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(key.blue.copy(alpha = 0.08f), key.blue.copy(alpha = 0f)),
                center = Offset(0f, h),
                radius = 230.dp.toPx(),
            ),
            radius = 230.dp.toPx(),
            center = Offset(0f, h),
        )

        // Staggered icon grid around the centre, rotated; it reaches past the
        // half-diagonal so the rotation leaves no bare corners.
        val tint = ColorFilter.tint(key.ink.copy(alpha = 0.05f))
        val spacing = 84.dp.toPx()
        val iconSize = 24.dp.toPx()
        // Worked example with 1080 x 2340 at density 2.75, where spacing is 231 px: the
        // half-diagonal is 1288.6, so radius is 1519.6 and count is ceil(13.16) + 1 = 15.
        val radius = hypot(w, h) / 2f + spacing
        val count = ceil(radius * 2f / spacing).toInt() + 1
        translate(left = w / 2f, top = h / 2f) {
            rotate(degrees = -8f, pivot = Offset.Zero) {
                // Rows and columns run from -radius to at least +radius. The grid is therefore a
                // square centred on the tile's centre that covers the whole rotated tile.
                for (row in 0 until count) {
                    val shift = if (row % 2 == 0) 0f else spacing / 2f
                    for (col in 0 until count) {
                        val start = -radius
                        // Using row * 5 offsets each row by five icons in the cycle. For example,
                        // row 1, col 0 picks index 5, so adjacent rows don't repeat the same
                        // column pattern.
                        val icon = icons[(row * 5 + col) % icons.size]
                        val half = iconSize / 2f
                        // Subtracting half centres each icon on its grid point, and odd rows shift
                        // by half a spacing to stagger.
                        val x = col * spacing + start + shift - half
                        val y = start + row * spacing - half
                        translate(left = x, top = y) {
                            with(icon) {
                                draw(Size(iconSize, iconSize), colorFilter = tint)
                            }
                        }
                    }
                }
            }
        }
    }
    // A new bitmap is returned on every call; keeping it for reuse is left to BackgroundCache.
    return bitmap
}

/** What a decoration bitmap depends on: its pixel size and the three colours it is drawn in. */
data class BackgroundKey(
    val width: Int,
    val height: Int,
    val ink: Color,
    val green: Color,
    val blue: Color,
)

/**
 * Keeps the last few decoration bitmaps, so screens of the same size share one and a theme or
 * size change builds a new one. Used from draw passes on the main thread only.
 */
object BackgroundCache {
    private const val MAX_ENTRIES = 3

    private val bitmaps = object : LinkedHashMap<BackgroundKey, ImageBitmap>(MAX_ENTRIES, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<BackgroundKey, ImageBitmap>) = size > MAX_ENTRIES
    }

    fun get(key: BackgroundKey, build: () -> ImageBitmap): ImageBitmap = bitmaps.getOrPut(key, build)
}
