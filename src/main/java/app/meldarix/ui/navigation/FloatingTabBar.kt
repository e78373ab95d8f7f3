/*
 * Draws a bottom navigation bar as a rounded pill with one equal-width tile per AppTab entry, plus
 * sizing constants and a composition local that screens can read to reserve space under their
 * content. FloatingTabBar divides its inner width by the number of entries, animates a highlight
 * box to the selected tile's offset, and lays the tiles over it in a Row. TabItem draws each
 * tile's icon, badge and label, and reports taps through onSelect. The caller owns the selection,
 * and the bar only reflects the tab it is passed. With a HazeState, the bar and the indicator use
 * a glass background instead of opaque card colours.
 */
package app.meldarix.ui.navigation

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import app.meldarix.ui.components.SkTip
import app.meldarix.ui.components.SkTipAnchor
import app.meldarix.ui.components.SkTipPosition
import app.meldarix.ui.components.glassBackground
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme
import dev.chrisbanes.haze.HazeState

/** Height of the floating tab bar itself. */
val FloatingTabBarHeight = 64.dp
/**
 * Gap between the bar and the navigation-bar inset, also counted in floatingTabBarInset; with a
 * 48dp system bar the total inset is 64 + 8 + 48 = 120dp.
 */
val FloatingTabBarBottomMargin = 8.dp

val FloatingTabBarMaxWidth = 520.dp

/** Total space the bar occupies above the navigation-bar inset. */
@Composable
fun floatingTabBarInset(): Dp =
    FloatingTabBarHeight + FloatingTabBarBottomMargin + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

/** Bottom padding reserved for the floating tab bar; 0.dp unless provided. */
val LocalBottomBarInset = compositionLocalOf { 0.dp }

/**
 * One tile per destination in a single pill-shaped bar.
 *
 * A primary-container indicator slides underneath the selected tile. If [selected] is null or
 * not among the tabs, no indicator is drawn.
 */
@Composable
fun FloatingTabBar(
    selected: AppTab?,
    onSelect: (AppTab) -> Unit,
    badges: Map<AppTab, Int>,
    modifier: Modifier = Modifier,
    hazeState: HazeState? = null,
    tips: Map<AppTab, SkTip> = emptyMap(),
) {
    val colors = SkTheme.colors

    // Without a HazeState this is a plain Modifier, so the Box below draws nothing and the
    // Surface's card colour shows instead.
    val glassModifier = if (hazeState != null) {
        Modifier.glassBackground(hazeState = hazeState, shape = CircleShape)
    } else {
        Modifier
    }

    val shape = CircleShape

    // In glass mode the Surface is transparent so the blurred layer shows through; the caller's
    // modifier comes first, then full width and the fixed height.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(FloatingTabBarHeight),
        color = if (hazeState != null) Color.Transparent else colors.card,
        shape = shape,
        border = BorderStroke(1.dp, colors.cardBorder),
        // Glass bars get a lighter shadow than the opaque card.
        shadowElevation = if (hazeState != null) 4.dp else 10.dp,
    ) {
        // Drawn first, so the indicator and tiles paint on top of the glass layer.
        Box(glassModifier.fillMaxSize())
        // The 4dp padding insets the indicator and tiles from the border, so maxWidth here is the
        // inner width.
        BoxWithConstraints(Modifier.padding(SkSpacing.Xs)) {
            // For example, an inner width of 360dp over 4 tabs gives 90dp per tile; the indicator
            // and every tile use this same width, so they line up.
            val tabWidth = maxWidth / AppTab.entries.size
            // A null selection, or a tab not among the entries (indexOf returns -1), yields -1,
            // which means no indicator.
            val selectedIndex = selected?.let(AppTab.entries::indexOf) ?: -1
            // With no selection the target is 0, so a later selection slides in from the left
            // edge; picking the third 90dp tile targets 180dp, and damping 0.75 gives a slight
            // overshoot.
            val indicatorOffset by animateDpAsState(
                targetValue = selectedIndex.coerceAtLeast(0) * tabWidth,
                animationSpec = spring(dampingRatio = 0.75f, stiffness = 400f),
                label = "tabIndicator",
            )

            if (selectedIndex >= 0) {
                val indicatorModifier = Modifier
                    .offset(x = indicatorOffset)
                    .width(tabWidth)
                    .fillMaxHeight()

                // The glass indicator uses the primary container at 75% alpha so the blur still
                // shows through it.
                val indicatorBackground = if (hazeState != null) {
                    Modifier.glassBackground(
                        hazeState = hazeState,
                        shape = shape,
                        color = colors.primaryContainer.copy(alpha = 0.75f),
                    )
                } else {
                    Modifier.background(colors.primaryContainer, shape)
                }
                // Added before the Row, so it sits beneath the tiles.
                Box(modifier = indicatorModifier.then(indicatorBackground))
            }
            // selectableGroup marks the tiles as one single-selection set for accessibility
            // services.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .selectableGroup(),
            ) {
                // Tiles follow the same entry order that indexOf uses, so the indicator offset
                // always matches the tile's position.
                for (item in AppTab.entries) {
                    // Tabs without an entry in tips pass null, and the anchor takes the tile width
                    // so the row layout does not change.
                    SkTipAnchor(
                        tip = tips[item],
                        modifier = Modifier.width(tabWidth),
                        position = SkTipPosition.Above,
                    ) {
                        // Tabs missing from badges get 0, which hides the badge; a tile is
                        // selected only when it equals the selected tab.
                        TabItem(
                            tab = item,
                            isSelected = item == selected,
                            badge = badges[item] ?: 0,
                            onClick = { onSelect(item) },
                            modifier = Modifier.width(tabWidth),
                        )
                    }
                }
            }
        }
    }
}

/**
 * One tile: a badged icon over a one-line label, centred in the full bar height, with the
 * selection role and tap handling on the whole column.
 */
@Composable
private fun TabItem(
    tab: AppTab,
    isSelected: Boolean,
    badge: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = SkTheme.colors

    // Selected tile uses the primary colour; the others stay fully opaque.
    val onColor = if (isSelected) colors.primary else colors.textPrimary

    // The unbounded ripple with a 36dp radius can spread past the tile's bounds; Role.Tab together
    // with selected exposes the tab's state to accessibility services.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .selectable(
                selected = isSelected,
                interactionSource = null,
                indication = ripple(bounded = false, radius = 36.dp),
                role = Role.Tab,
                onClick = onClick,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The badge shows only for positive counts; zero or negative values draw nothing.
        BadgedBox(
            badge = {
                if (badge > 0) {
                    Badge(containerColor = colors.danger, contentColor = Color.White) {
                        Text(badge.toString())
                    }
                }
            },
        ) {
            // The icon needs no content description because the label Text below already names the
            // tab.
            Icon(
                painter = painterResource(tab.icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = onColor,
            )
        }

        Spacer(Modifier.height(2.dp))

        // Long titles are cut to one line with an ellipsis, and the selected tile's label is bold.
        Text(
            text = stringResource(tab.title),
            modifier = Modifier.padding(horizontal = SkSpacing.Xs),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            color = onColor,
        )
    }
}
