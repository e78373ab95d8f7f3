/*
 * Groups glass member snapshots into clusters of surfaces. Valid members are first folded into
 * units of adjacent members that share a group key. Units are then merged transitively when their
 * rects come close enough or their members link to each other, provided they can cluster and have
 * equal keys. Each merged set becomes up to a few surfaces, and any excess is recorded as
 * overflow. When every member has moved by the same whole-pixel offset and nothing else changed,
 * translatedTo reuses an earlier model instead of clustering again.
 */
package dev.chrisbanes.haze.glass

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.LayoutDirection
import dev.chrisbanes.haze.HazeInput
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Gathers the input, quality, optics, material values, light position, layout direction and alpha
 * into one GlassMergeKey.
 */
internal fun glassMergeKey(
    input: HazeInput,
    expandLayerBounds: Boolean,
    qualityFraction: Float,
    effect: GlassRuntimeEffect,
    material: ResolvedGlassStyle,
    layoutDirection: LayoutDirection,
) = GlassMergeKey(
    input = input,
    expandLayerBounds = expandLayerBounds,
    qualityFraction = qualityFraction,
    opticsVersion = effect.optics,
    opticalCalibrationVersion = material.resolvedOptics,
    surfaceProfile = material.surfaceProfile,
    specularIntensity = material.specularIntensity,
    specularExponent = material.specularExponent,
    edgeShadow = material.edgeShadow,
    edgeSoftnessPx = material.edgeSoftnessPx,
    ambientResponse = material.ambientResponse,
    chromaticAberrationStrength = material.chromaticAberrationStrength,
    chromaticAberrationMode = material.chromaticAberrationMode,
    contrast = material.contrast,
    whitePoint = material.whitePoint,
    chromaMultiplier = material.chromaMultiplier,
    contentNormalBlend = material.contentNormalBlend,
    fresnelExponent = material.fresnelExponent,
    lightPosition = effect.lightPosition,
    layoutDirection = layoutDirection,
    alpha = material.alpha,
)

/**
 * A null groupKey never groups, not even with another null, so ungrouped members always stay
 * apart.
 */
internal fun GlassMemberSnapshot.isGroupedWith(
    other: GlassMemberSnapshot,
): Boolean = groupKey != null && groupKey == other.groupKey

/**
 * NaN or infinite edges and zero or negative extents are rejected, so a rect of width 0 is not a
 * member.
 */
internal fun Rect.isValidGlassMember(): Boolean = left.isFinite() &&
    top.isFinite() &&
    right.isFinite() &&
    bottom.isFinite() &&
    width > 0f &&
    height > 0f

/**
 * Only the width decides, and the result is square: widths 100 and 60 give Size(100, 100). Returns
 * null when no size has a finite, positive width.
 */
internal fun glassOpticalSize(sizes: List<Size>): Size? = sizes
    .filter { it.width.isFinite() && it.height.isFinite() && it.width > 0f }
    .maxOfOrNull { it.width }
    ?.let { Size(it, it) }

/**
 * reduce throws on an empty iterable, so callers must pass at least one rect.
 */
internal fun Iterable<Rect>.union(): Rect = reduce { accumulator, rect ->
    Rect(
        left = min(accumulator.left, rect.left),
        top = min(accumulator.top, rect.top),
        right = max(accumulator.right, rect.right),
        bottom = max(accumulator.bottom, rect.bottom),
    )
}

/**
 * Distance between the nearest edges, or 0 on an axis where the rects overlap or touch. For
 * (0,0,10,10) and (13,14,20,20), dx is 3, dy is 4, and the gap is 5.
 */
internal fun glassMemberGap(a: Rect, b: Rect): Float {
    val dx = max(0f, max(a.left - b.right, b.left - a.right))
    val dy = max(0f, max(a.top - b.bottom, b.top - a.bottom))
    return hypot(dx.toDouble(), dy.toDouble()).toFloat()
}

internal fun formGlassGroupUnits(
    members: List<GlassMemberSnapshot>,
): List<List<GlassMemberSnapshot>> {
    // Only neighbours in input order can share a unit, so group keys A, A, B, A give the units
    // [0,1], [2] and [3].
    val groups = mutableListOf<MutableList<GlassMemberSnapshot>>()
    members.forEach { snapshot ->
        val group = groups.lastOrNull()
        val first = group?.firstOrNull()
        // Each new member is checked against the unit's first member only, which keeps every
        // unit's key and group key uniform.
        if (
            group == null ||
            first == null ||
            !snapshot.isGroupedWith(first) ||
            !snapshot.canCluster() ||
            !first.canCluster() ||
            snapshot.key != first.key
        ) {
            groups += mutableListOf(snapshot)
        } else {
            group += snapshot
        }
    }
    return groups
}

/**
 * Maps each member's identity to the union of its unit's layoutRects. Excluded members are left
 * out of the union but still map to it. A unit whose members are all excluded, and any member with
 * an invalid rect, gets no entry.
 */
internal fun glassUnitLayoutBounds(
    ordered: List<GlassMemberSnapshot>,
    excluded: Set<Any> = emptySet(),
): Map<Any, Rect> = formGlassGroupUnits(ordered.filter { it.rect.isValidGlassMember() })
    .flatMap { unit ->
        val layout = unit
            .filterNot { it.identity in excluded }
            .takeIf { it.isNotEmpty() }
            ?.map(GlassMemberSnapshot::layoutRect)
            ?.union()
        // Pairs whose layout is null come from fully excluded units and are dropped in the next
        // step.
        unit.map { member -> member.identity to layout }
    }
    .filterNot { it.second == null }
    .associate { it.first to checkNotNull(it.second) }

/**
 * Only members that are translation-only and not fading may join other members.
 */
private fun GlassMemberSnapshot.canCluster(): Boolean = translationOnly && !fading

internal fun clusterGlassMembers(
    members: List<GlassMemberSnapshot>,
    mergeDistancePx: Float,
    opticalSize: Size? = glassOpticalSize(
        members
            .filter { it.rect.isValidGlassMember() }
            .map { it.layoutRect.size },
    ),
): GlassClusterModel {
    // With a distance of 0 no gap can be below it, so only links can merge units.
    requireFiniteNonNegative("mergeDistancePx", mergeDistancePx)
    val eligible = members.filter { it.rect.isValidGlassMember() }
    val units = formGlassGroupUnits(eligible)
    // Distances use each unit's rect, not its layoutRect.
    val unionRects = units.map { unit -> unit.map { it.rect }.union() }
    val remaining = units.indices.toMutableList()
    val clusters = mutableListOf<GlassCluster>()
    val overflowBridges = mutableListOf<GlassClusterOverflow>()

    // Each pass takes the lowest remaining unit and grows pending breadth-first. This gives a
    // transitive merge: A near B and B near C join all three, even if A is far from C.
    while (remaining.isNotEmpty()) {
        val pending = mutableListOf(remaining.removeAt(0))
        var index = 0
        while (index < pending.size) {
            val current = pending[index]
            val currentUnit = units[current]
            val currentRepresentative = currentUnit.first()
            val candidates = remaining.iterator()
            while (candidates.hasNext()) {
                val candidateIndex = candidates.next()
                val candidateUnit = units[candidateIndex]
                val candidateRepresentative = candidateUnit.first()

                // Clusterability and key are read from each unit's first member. A link matches
                // only when it is the very same identity object.
                val shouldMerge = currentRepresentative.canCluster() &&
                    candidateRepresentative.canCluster() &&
                    (
                        glassMemberGap(unionRects[current], unionRects[candidateIndex]) < mergeDistancePx ||
                            currentUnit.any { a ->
                                candidateUnit.any { b ->
                                    a.link === b.identity || b.link === a.identity
                                }
                            }
                        ) &&
                        currentRepresentative.key == candidateRepresentative.key

                if (shouldMerge) {
                    pending += candidateIndex
                    candidates.remove()
                }
            }
            index++
        }

        // The first four units are split into runs of consecutive indices; every unit
        // beyond that becomes its own cluster and the whole group is recorded as overflow.
        val surfaceUnits = pending.sorted()
        // For sorted units [0,1,3,5,6,7], the retained units [0,1,3,5] give the clusters [0,1],
        // [3] and [5]. Units 6 and 7 each become their own cluster, and the overflow records all
        // six units' leaves with mergedSurfaceCount 2.
        val retainedUnits = surfaceUnits.take(4)
        var current = mutableListOf<Int>()
        retainedUnits.forEach { unitIndex ->
            if (current.isNotEmpty() && current.last() != unitIndex - 1) {
                clusters += current.toCluster(units)
                current = mutableListOf<Int>()
            }
            current += unitIndex
        }
        // Flushes the last run; it is never empty because pending always holds its seed.
        clusters += current.toCluster(units)
        surfaceUnits
            .drop(4)
            .forEach { unitIndex -> clusters += listOf(unitIndex).toCluster(units) }
        if (surfaceUnits.size > 4) {
            val leaves = surfaceUnits
                .flatMap { unitIndex -> units[unitIndex] }
                .map { it.identity }
            overflowBridges += GlassClusterOverflow(
                leaves = leaves,
                mergedSurfaceCount = surfaceUnits.size - 4,
            )
        }
    }

    // Surfaces are ordered by the input position of their first member.
    return GlassClusterModel(
        surfaces = clusters.sortedBy { cluster -> eligible.indexOf(cluster.members.first()) },
        opticalSize = opticalSize,
        overflow = overflowBridges,
    )
}

private fun List<Int>.toCluster(units: List<List<GlassMemberSnapshot>>): GlassCluster = GlassCluster(
    map { unitIndex -> units[unitIndex] },
)

/**
 * Reuses this model's cluster shape for members that have only moved, so clustering need not be
 * repeated.
 */
internal fun GlassClusterModel.translatedTo(
    previous: List<GlassMemberSnapshot>,
    members: List<GlassMemberSnapshot>,
    opticalSize: Size?,
): GlassClusterModel? {
    // Null tells the caller that the model cannot be reused and clustering must run again.
    if (members.size != previous.size || members.isEmpty()) return null
    // The offset is taken from the first member. A move from (10,20) to (13,18) gives (3,-2) and
    // passes, while a fractional offset returns null.
    val delta = members.first().rect.topLeft - previous.first().rect.topLeft
    if (!delta.x.isExactPixel() || !delta.y.isExactPixel()) return null
    val translated = HashMap<Any, GlassMemberSnapshot>(members.size)
    members.indices.forEach { index ->
        val member = members[index]
        val predecessor = previous[index]
        // Every member must equal its predecessor with only its three rects shifted by that
        // offset. Both rects must also lie on whole pixels, so the translation introduces no
        // rounding.
        if (
            member != predecessor.copy(
                rect = predecessor.rect.translate(delta),
                layoutRect = predecessor.layoutRect.translate(delta),
                sampleLayoutRect = predecessor.sampleLayoutRect.translate(delta),
            ) ||
            !predecessor.rect.isExactPixels() ||
            !member.rect.isExactPixels()
        ) {
            return null
        }
        translated[member.identity] = member
    }
    // Every identity in the surfaces must be among the members, or getValue throws. Overflow is
    // kept as it is because it holds only identities, which do not change.
    return GlassClusterModel(
        surfaces = surfaces.map { cluster ->
            GlassCluster(
                cluster.groups.map { unit ->
                    unit.map { snapshot -> translated.getValue(snapshot.identity) }
                },
            )
        },
        opticalSize = opticalSize,
        overflow = overflow,
    )
}

/**
 * True for 3f and false for 3.5f. NaN fails because it never equals floor(NaN), and infinities
 * fail the size limit.
 */
internal fun Float.isExactPixel(): Boolean = this == floor(this) && abs(this) < EXACT_PIXEL_LIMIT

internal fun Rect.isExactPixels(): Boolean = left.isExactPixel() &&
    top.isExactPixel() &&
    right.isExactPixel() &&
    bottom.isExactPixel()

// 2^23: from here on every float is a whole number.
private const val EXACT_PIXEL_LIMIT = 8_388_608f
