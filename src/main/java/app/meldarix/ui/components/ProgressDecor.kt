/*
 * Draws animated decoration for loading and progress screens: small copies of an icon drift, sway
 * and tilt around a text label that pulses in opacity. One shared clock from rememberAnimationTime
 * drives every moving part, and rememberAnimationsEnabled freezes all motion when the system
 * animator scale is zero. FloatingSymbols rasterizes the icon once, and FloatingBitmaps scatters
 * copies using a seeded layout from generateSymbols, then draws each copy from the clock.
 * SymbolsLoadingState, StageProgress and ResearchProgressView stack these pieces, and
 * ResearchProgressView adds a rocking image card.
 */
package app.meldarix.ui.components

import android.provider.Settings
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.RateReview
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/**
 * Reads the system animator duration scale and treats exactly 0 as animations off; a missing
 * setting defaults to 1, meaning on. The value is remembered per content resolver, so a change
 * made while this is composed is not picked up.
 */
@Composable
fun rememberAnimationsEnabled(): Boolean {
    val context = LocalContext.current
    val resolver = context.contentResolver
    return remember(resolver) {
        Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f
    }
}

/**
 * Returns a clock in seconds since the first frame after the effect starts. When disabled the
 * effect returns at once, so the value stays where it was, which is 0 on first use.
 */
@Composable
fun rememberAnimationTime(enabled: Boolean): FloatState {
    val time = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(enabled) {
        if (!enabled) return@LaunchedEffect
        // The first frame's timestamp is the zero point, so the clock starts near 0 instead of at
        // the raw frame time.
        val startedAt = withFrameMillis { it }
        var lastUpdate = 0L
        while (true) {
            withFrameMillis { frameTimeMillis ->
                // Throttle updates to roughly 30 per second.
                if (frameTimeMillis - lastUpdate >= 33L) {
                    lastUpdate = frameTimeMillis
                    // For example, a frame 1500 ms after startedAt sets the value to 1.5; with 16
                    // ms frames, only about every second frame passes the 33 ms check.
                    time.floatValue = (frameTimeMillis - startedAt) / 1000f
                }
            }
        }
    }
    // The state object is returned, not its value, so callers can read it inside draw or
    // graphicsLayer blocks, where each tick only redraws instead of recomposing.
    return time
}

/**
 * Tints the icon with the colour at the given alpha, renders it once at the largest symbol size
 * and hands the bitmap to FloatingBitmaps.
 */
@Composable
fun FloatingSymbols(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    count: Int = 20,
    alpha: Float = 0.2f,
    color: Color = SkTheme.colors.textPrimary,
    animated: Boolean = rememberAnimationsEnabled(),
    time: FloatState = rememberAnimationTime(animated),
) {
    val colorFilter = remember(color, alpha) {
        ColorFilter.tint(color.copy(alpha = alpha))
    }
    val density = LocalDensity.current
    val maxSymbolSizePx = with(density) { SymbolMaxSize.toPx() }
    // The bitmap is made at the maximum size so symbols are only ever scaled down; for example, 42
    // dp at density 2.625 gives 110.25, which rounds to 110 px.
    val bitmap = rememberSymbolBitmap(icon = icon, sizePx = maxSymbolSizePx.roundToInt())

    FloatingBitmaps(
        bitmap = bitmap,
        colorFilter = colorFilter,
        count = count,
        modifier = modifier,
        animated = animated,
        time = time,
    )
}

/**
 * Lays out count symbols for the measured area and redraws them every clock tick, moving each one
 * by its own speed and phase.
 */
@Composable
private fun FloatingBitmaps(
    bitmap: ImageBitmap,
    colorFilter: ColorFilter,
    count: Int,
    modifier: Modifier,
    animated: Boolean,
    time: FloatState,
) {
    val density = LocalDensity.current
    // Drift amplitudes: up to 12 dp sideways and 16 dp vertically from each symbol's home point.
    val maxDriftX = with(density) { 12.dp.toPx() }
    val maxDriftY = with(density) { 16.dp.toPx() }
    val symbolMinSizePx = with(density) { SymbolMinSize.toPx() }
    val symbolMaxSizePx = with(density) { SymbolMaxSize.toPx() }
    val symbolClearancePx = with(density) { 12.dp.toPx() }

    // Purely decorative, so hidden from accessibility services.
    BoxWithConstraints(modifier = modifier.clearAndSetSemantics { }) {
        val areaWidth = constraints.maxWidth.toFloat()
        val areaHeight = constraints.maxHeight.toFloat()
        // The layout is regenerated only when the area size or count changes, so symbols keep
        // their places across clock ticks.
        val symbols = remember(
            areaWidth,
            areaHeight,
            count,
        ) {
            generateSymbols(
                count = count,
                width = areaWidth,
                height = areaHeight,
                minSizePx = symbolMinSizePx,
                maxSizePx = symbolMaxSizePx,
                edgeClearancePx = symbolClearancePx,
                maxMotionRadiusPx = kotlin.math.hypot(maxDriftX, maxDriftY),
            )
        }

        Canvas(modifier = Modifier.fillMaxSize().graphicsLayer()) {
            // The clock is read inside the draw lambda, so ticks re-run drawing only.
            val currentTime = time.floatValue
            symbols.forEach { symbol ->
                val phase = symbol.speed * currentTime + symbol.phase
                val driftX = if (animated) sin(phase) * maxDriftX else 0f
                val driftY = if (animated) cos(0.8f * phase) * maxDriftY else 0f
                // Tilt swings up to 7 degrees in step with the horizontal drift; all motion is
                // zero when not animated, leaving symbols at their home points.
                val rotation = if (animated) sin(phase) * 7f else 0f
                val center = Offset(symbol.x + driftX, symbol.y + driftY)
                // Order matters: rotate about the drifted centre, move to the symbol's top-left,
                // then scale from that corner so the bitmap fills exactly symbol.size.
                rotate(degrees = rotation, pivot = center) {
                    val left = center.x - symbol.size / 2f
                    val top = center.y - symbol.size / 2f
                    translate(left = left, top = top) {
                        // For example, a 110 px bitmap drawn as an 80 px symbol scales by about
                        // 0.727.
                        val symbolScale = symbol.size / bitmap.width
                        scale(
                            scaleX = symbolScale,
                            scaleY = symbolScale,
                            pivot = Offset.Zero,
                        ) {
                            drawImage(
                                image = bitmap,
                                colorFilter = colorFilter,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Paints the vector painter into an offscreen square bitmap through CanvasDrawScope, remembered
 * per icon, pixel size and density.
 */
@Composable
private fun rememberSymbolBitmap(
    icon: ImageVector,
    sizePx: Int,
): ImageBitmap {
    val painter = rememberVectorPainter(image = icon)
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    return remember(icon, sizePx, density) {
        // The side is held to at least 1 px so a zero size still yields a valid bitmap.
        val side = sizePx.coerceAtLeast(1)
        val imageBitmap = ImageBitmap(width = side, height = side)
        val drawScope = CanvasDrawScope()
        val canvas = androidx.compose.ui.graphics.Canvas(imageBitmap)
        drawScope.draw(
            density = density,
            layoutDirection = layoutDirection,
            canvas = canvas,
            size = Size(side.toFloat(), side.toFloat()),
        ) {
            with(painter) {
                // Uses the draw scope's size, the full square, so the vector is stretched to fill
                // the bitmap.
                draw(size = this@draw.size)
            }
        }
        imageBitmap
    }
}

/**
 * Places symbols by rejection sampling: each gets a random size, then up to 150 random spots until
 * one is far enough from every placed symbol. A symbol with no free spot, or one too big for the
 * area, is dropped, so the list can be shorter than count.
 */
private fun generateSymbols(
    count: Int,
    width: Float,
    height: Float,
    minSizePx: Float,
    maxSizePx: Float,
    edgeClearancePx: Float,
    maxMotionRadiusPx: Float,
): List<FloatingSymbol> {
    // An unmeasured or zero-sized area yields no symbols.
    if (width <= 0f || height <= 0f) return emptyList()

    // Seeding from count and width makes the layout repeat for the same count and width; height
    // does not change the seed. For example, count 20 and width 1080 give seed 1700.
    val random = Random(count * 31 + width.toInt())
    val result = mutableListOf<FloatingSymbol>()

    repeat(count) {
        val size = minSizePx + random.nextFloat() * (maxSizePx - minSizePx)
        // Each symbol's footprint is 1.1 times its size, and safeDistance adds the full drift
        // radius. For example, size 100 px with 52.5 px drift gives radius 55, safeDistance 107.5
        // and span 215, so an area 215 px or less in either direction skips that symbol.
        val boundsPx = size * 1.1f
        val radius = boundsPx / 2f
        val safeDistance = radius + maxMotionRadiusPx
        val minimumVisibleSpan = safeDistance * 2f
        if (width <= minimumVisibleSpan || height <= minimumVisibleSpan) {
            return@repeat
        }

        var placed = false
        var attempt = 0
        while (attempt < 150 && !placed) {
            // Home points are limited to safeDistance from every edge, so even at full drift the
            // symbol stays inside the area.
            val x = safeDistance + random.nextFloat() * (width - minimumVisibleSpan)
            val y = safeDistance + random.nextFloat() * (height - minimumVisibleSpan)
            val hasCollision = result.any { other ->
                val distance = kotlin.math.hypot(x - other.x, y - other.y)
                // Required gap: the other symbol's radius plus this one's radius and drift, plus
                // the other's drift, plus clearance, so two symbols drifting toward each other
                // still stay clearance apart.
                val requiredDistance = (other.size * 1.1f) / 2f + safeDistance + maxMotionRadiusPx + edgeClearancePx
                distance < requiredDistance
            }
            if (!hasCollision) {
                result.add(
                    FloatingSymbol(
                        x = x,
                        y = y,
                        size = size,
                        phase = random.nextFloat() * 2f * PI.toFloat(),
                        speed = 0.5f + random.nextFloat() * 0.4f,
                    ),
                )
                placed = true
            }
            attempt++
        }
    }
    return result
}

/** One floating copy of the symbol: home point and size in pixels, and its own motion phase and speed. */
data class FloatingSymbol(
    val x: Float,
    val y: Float,
    val size: Float,
    val phase: Float,
    val speed: Float,
)

/** The stage a running research or compare is in, with the symbol that floats while it lasts. */
enum class ProgressStage(val symbol: ImageVector) {
    Collecting(Icons.Outlined.RateReview),
    Analyzing(Icons.Outlined.AutoAwesome),
}

/** The floating symbols of [stage] across the full width; nothing once there is no stage. */
@Composable
fun ProgressSymbols(stage: ProgressStage?) {
    if (stage != null) {
        FloatingSymbols(icon = stage.symbol, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Symbol sizes are drawn uniformly between these bounds.
 */
private val SymbolMinSize = 24.dp
private val SymbolMaxSize = 42.dp

/**
 * Centres a pulsing label in a square area and draws 30%-alpha floating symbols over it, both
 * running on one shared clock.
 */
@Composable
fun SymbolsLoadingState(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    val animated = rememberAnimationsEnabled()
    val time = rememberAnimationTime(animated)

    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The square is 80% of the width or the full height, whichever is smaller; for example,
        // 400 by 300 dp gives 300 dp.
        val contentSize = minOf(maxWidth * 0.8f, maxHeight)
        Box(
            modifier = Modifier.size(contentSize),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                color = SkTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(horizontal = SkSpacing.L)
                    .pulsing(time = { time.floatValue }, enabled = animated),
            )
            FloatingSymbols(
                icon = icon,
                modifier = Modifier.fillMaxSize(),
                alpha = 0.3f,
                animated = animated,
                time = time,
            )
        }
    }
}

/**
 * Alpha follows 0.7 + 0.3·cos(πt/0.7), ranging from 0.4 to 1.0 over a 1.4 s cycle: 1.0 at t = 0
 * and 0.4 at t = 0.7 s. The time is read inside graphicsLayer, so pulsing only updates the layer.
 */
fun Modifier.pulsing(
    time: () -> Float,
    enabled: Boolean,
): Modifier = this.graphicsLayer {
    alpha = if (enabled) {
        cos(time() * PI.toFloat() / 0.7f) * 0.3f + 0.7f
    } else {
        1f
    }
}

/**
 * Any change to the stage or the label crossfades the whole scene: new content fades in over 900
 * ms while growing from 96%, and old content fades out over 600 ms. During the switch both scenes
 * draw at once, and the shared clock keeps their drift in step.
 */
@Composable
fun StageProgress(
    stage: ProgressStage,
    label: String,
    modifier: Modifier = Modifier,
    labelOffsetY: Dp = 0.dp,
    animated: Boolean = rememberAnimationsEnabled(),
    time: FloatState = rememberAnimationTime(animated),
) {
    AnimatedContent(
        targetState = stage to label,
        modifier = modifier,
        transitionSpec = {
            (fadeIn(tween(900)) + scaleIn(tween(900), initialScale = 0.96f)) togetherWith
                fadeOut(tween(600))
        },
        label = "stage",
    ) { (currentStage, currentLabel) ->
        Box(modifier = Modifier.fillMaxSize()) {
            FloatingSymbols(
                icon = currentStage.symbol,
                animated = animated,
                time = time,
                modifier = Modifier.fillMaxSize(),
            )
            Text(
                text = currentLabel,
                style = MaterialTheme.typography.labelLarge,
                color = SkTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(y = labelOffsetY)
                    .padding(horizontal = SkSpacing.Xl)
                    .pulsing(
                        time = { time.floatValue },
                        enabled = animated,
                    ),
            )
        }
    }
}

/**
 * Layers full-screen stage progress under a rounded image card above the centre, which rolls
 * sideways and tilts on the same clock as the symbols.
 */
@Composable
fun ResearchProgressView(
    placeId: String,
    stage: ProgressStage,
    label: String,
    modifier: Modifier = Modifier,
) {
    val animated = rememberAnimationsEnabled()
    val time = rememberAnimationTime(animated)
    val density = LocalDensity.current

    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
    ) {
        // The card is 60% of the width. Shifting it up by half its size puts its bottom edge on
        // the centre line, and the label sits a quarter card size below that; at 400 dp wide the
        // card is 240 dp and the label is 60 dp below centre.
        val artworkSize = maxWidth * 0.6f
        val labelY = artworkSize / 4f
        val imageY = -artworkSize / 2f
        val rollDistancePx = with(density) { 15.dp.toPx() }

        StageProgress(
            stage = stage,
            label = label,
            modifier = Modifier.fillMaxSize(),
            labelOffsetY = labelY,
            animated = animated,
            time = time,
        )

        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = imageY)
                .size(artworkSize)
                .graphicsLayer {
                    if (animated) {
                        // One unit of phase per second times 2π: the roll repeats every 3 s and
                        // the tilt every 8 s, so the two rarely line up.
                        val phase = time.floatValue * 2f * PI.toFloat()

                        // Eases back and forth between no roll and the full roll distance.
                        val rollProgress =
                            0.5f - 0.5f * cos(phase / 3f)

                        // Slides the card between 0 and 15 dp to the left, easing at both ends.
                        translationX =
                            -rollDistancePx * rollProgress

                        // Tilt swings up to 5.5 degrees either way.
                        rotationZ =
                            5.5f * sin(phase / 8f)
                    }
                },
        ) {
            HotelImage(
                placeId = placeId,
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(30.dp),
            )
            // A 30% black layer clipped to the same 30 dp corners dims the image without spilling
            // past its rounded edges.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(30.dp))
                    .background(Color.Black.copy(alpha = 0.3f)),
            )
        }
    }
}
