/*
 * Renders hotel photos and score visuals for the hotel screens. HotelImage builds a photo URL from
 * a place id and chooses one of three states: a loaded photo, a loading placeholder, or a
 * broken-image placeholder. HotelAvatar reuses it with a circular shape and a border. ScoreChip
 * and ScoreRing both draw a score out of five. ScoreRing gets its arc fraction from
 * rememberScoreReveal, which keeps a saved flag so the delayed first reveal plays only once, even
 * if the composable is re-created.
 */
package app.meldarix.ui.components

import app.meldarix.BuildConfig
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.Canvas
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BrokenImage
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import app.meldarix.R
import app.meldarix.core.util.formatScore
import app.meldarix.core.util.hotelImageUrl
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkTheme
import app.meldarix.ui.theme.scoreColor
import app.meldarix.ui.theme.scoreRingColor

/**
 * A hotel photo, clipped to [shape]. It shows a neutral placeholder while
 * the photo loads, and a broken-image placeholder when the hotel has no
 * photo or the photo fails to load. Sized by the caller.
 */
@Composable
fun HotelImage(
    placeId: String,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(SkRadius.Button)
) {
    val c = SkTheme.colors
    val url = hotelImageUrl(BuildConfig.API_BASE_URL, placeId)

    // One placeholder lambda serves the no-URL, loading and error states, so all three share the
    // same fill and tint and differ only in the icon.
    val placeholder: @Composable (ImageVector) -> Unit = { icon ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(c.fieldBackground),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, contentDescription = null, tint = c.textTertiary)
        }
    }

    // The clip goes on the caller's modifier, so the photo and each placeholder are cut to the
    // same shape.
    Box(modifier = modifier.clip(shape)) {
        // A null URL skips the image request entirely and shows the broken-image state straight
        // away.
        if (url == null) {
            placeholder(Icons.Outlined.BrokenImage)
        } else {
            SubcomposeAsyncImage(
                model = url,
                contentDescription = stringResource(R.string.hotel_photo),
                modifier = Modifier.fillMaxSize(),
                loading = { placeholder(Icons.Outlined.Image) },
                error = { placeholder(Icons.Outlined.BrokenImage) },
                contentScale = ContentScale.Crop
            )
        }
    }
}

/** A round hotel photo, used as an identifying avatar. */
@Composable
fun HotelAvatar(placeId: String, modifier: Modifier = Modifier, size: Dp = 56.dp) {
    HotelImage(
        placeId,
        modifier.size(size).border(1.dp, SkTheme.colors.cardBorder, CircleShape),
        CircleShape
    )
}

/** Delay before a first score reveal starts. */
const val SCORE_REVEAL_DELAY_MS = 300

/** The spec [rememberScoreReveal] animates a first reveal with. */
fun scoreRevealSpec(durationMs: Int): AnimationSpec<Float> =
    tween<Float>(durationMs, delayMillis = SCORE_REVEAL_DELAY_MS, easing = FastOutSlowInEasing)

/**
 * Draws a score out from zero the first time it is shown and returns the
 * animated value.
 *
 * Whether the reveal has happened is kept with rememberSaveable, so a
 * re-created composable starts at the settled value instead of replaying
 * the reveal. Later changes of [target] animate to the new value.
 */
@Composable
fun rememberScoreReveal(target: Float, durationMs: Int): Animatable<Float, AnimationVector1D> {
    // Once true it stays true, so a re-created composable starts at the
    // target and skips the draw-out.
    var revealed by rememberSaveable { mutableStateOf(false) }
    // The Animatable is created once per composition, and its start value is read from the saved
    // flag only at that point. If the flag is already true, no draw-out from zero happens.
    val score = remember { Animatable(if (revealed) target else 0f) }

    // Keying on target restarts the effect whenever the value changes, and any animation still
    // running is cancelled.
    LaunchedEffect(target) {
        // A zero target leaves the flag false, so a score that arrives later still gets the
        // delayed reveal. For example, target 0 first takes the else branch and animates 0 to 0.
        // When 0.84 arrives next, it takes this branch.
        if (!revealed && target > 0f) {
            // First arrival: reveal with the delayed spec.
            revealed = true
            score.animateTo(target, scoreRevealSpec(durationMs))
        } else {
            // Already revealed: a change lands in 500ms without the delay.
            score.animateTo(target, tween(durationMillis = 500, easing = FastOutSlowInEasing))
        }
    }
    // The returned Animatable is read by callers. ScoreRing reads its value inside the Canvas draw
    // lambda, so each frame only redraws the ring rather than recomposing the Box.
    return score
}

/** The two sizes of [ScoreChip]: list rows use Small, report headers Large. */
enum class ScoreChipSize { Small, Large }

/**
 * The rounded score pill: the formatted score on the score colour, or
 * "0.0" when there is no score or it is not above zero.
 */
@Composable
fun ScoreChip(score: Double?, modifier: Modifier = Modifier, size: ScoreChipSize = ScoreChipSize.Small) {
    val small = size == ScoreChipSize.Small
    // A null, zero or negative score shows "0.0" instead of calling formatScore. The same text
    // feeds the accessibility description on the next line.
    val text = if (score == null || score <= 0.0) "0.0" else formatScore(score)
    val description = stringResource(R.string.score_out_of_five, text)
    Text(
        text = text,
        modifier = modifier
            .semantics { contentDescription = description }
            .background(scoreColor(score), RoundedCornerShape(50))
            .padding(horizontal = if (small) 8.dp else 12.dp, vertical = if (small) 2.dp else 5.dp),
        color = Color.White,
        fontSize = if (small) 14.sp else 17.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * The big circular rating ring: a themed track, a coloured arc sweeping
 * clockwise from the top proportional to the score out of five, with the
 * score number centred. The arc sweeps in on first reveal; see
 * [rememberScoreReveal].
 */
@Composable
fun ScoreRing(
    score: Double?,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
    textColor: Color = SkTheme.colors.textPrimary,
    trackColor: Color = SkTheme.colors.ringTrack
) {
    // The score becomes a fraction of five and is clamped to 0..1. For example, 4.2 gives 0.84,
    // null gives 0, and 6.0 gives 1. The ring reveals over 700ms, after the shared delay.
    val progress = rememberScoreReveal(((score ?: 0.0) / 5.0).toFloat().coerceIn(0f, 1f), 700)
    val ringColor = scoreRingColor(score)
    val description = stringResource(R.string.score_out_of_five, formatScore(score))
    Box(
        modifier = modifier.size(size).semantics {
            contentDescription = description
        },
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The stroke is 9% of the smaller canvas side. At the default 96dp that is 8.64dp.
            val stroke = Stroke(width = this.size.minDimension * 0.09f)
            // Arcs are stroked on their centre line, so the arc is inset by half a stroke. Its
            // bounds also shrink by a full stroke width, which keeps the stroke inside the canvas.
            val inset = stroke.width / 2f
            val arcSize = Size(this.size.width - stroke.width, this.size.height - stroke.width)
            // The full 360-degree track is drawn first, so the coloured arc paints over it.
            drawArc(
                color = trackColor,
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = arcSize,
                style = stroke
            )
            // Starting at -90 degrees puts the arc's origin at the top, and a positive sweep runs
            // clockwise. Progress 0.84 sweeps 302.4 degrees.
            drawArc(
                color = ringColor,
                startAngle = -90f,
                sweepAngle = progress.value * 360f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = arcSize,
                style = Stroke(width = stroke.width, cap = StrokeCap.Round)
            )
        }
        // The number's size tracks the ring: 30% of size in sp, so 96dp gives 28.8sp. Unlike the
        // chip, this formats score directly, including null.
        Text(
            text = formatScore(score),
            color = textColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineLarge.copy(fontSize = (size.value * 0.3f).sp)
        )
    }
}
