/*
 * The shared scale of a compare's score bars: a score's place between the scale's ends.
 */
package app.meldarix.feature.compare

internal class ScoreScale(private val min: Double, private val max: Double) {
    /** The filled part of a bar, 0 to 1; a missing score gives an empty bar. */
    fun fraction(score: Double?): Float {
        if (score == null) return 0f
        if (max <= min) return 1f
        return ((score - min) / (max - min)).toFloat().coerceIn(0f, 1f)
    }
}
