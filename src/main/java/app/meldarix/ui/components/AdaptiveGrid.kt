/*
 * Lays out a list of items as a non-lazy grid whose column count follows the available width,
 * composing every item at once. BoxWithConstraints supplies the width, a column count is derived
 * from it, and the items are either stacked in one column or chunked into rows of equal-weight
 * cells. The default minimum width is shared with a lazy-grid cell spec so both switch column
 * counts at the same widths.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.meldarix.ui.theme.SkSpacing

val AdaptiveColumnMinWidth: Dp = 300.dp
/** List cells — same minimum width as [AdaptiveGrid] default. */
public val AdaptiveGridCells: GridCells.Adaptive = GridCells.Adaptive(AdaptiveColumnMinWidth)

@Composable
fun <T> AdaptiveGrid(
    items: List<T>,
    modifier: Modifier = Modifier,
    minColumnWidth: Dp = AdaptiveColumnMinWidth,
    horizontalSpacing: Dp = SkSpacing.M,
    verticalSpacing: Dp = SkSpacing.M,
    cell: @Composable (T) -> Unit,
) {
    // Adding the spacing to both sides counts n columns as needing only n-1 gaps: with 700dp
    // width, 16dp spacing and the 300dp default, (700+16)/(300+16) is about 2.27, giving 2
    // columns.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // As many columns of at least minColumnWidth as fit, never fewer than one
        val columns =
            maxOf(
                1,
                ((maxWidth + horizontalSpacing) / (minColumnWidth + horizontalSpacing)).toInt(),
            )
        // A single column skips rows and weights, so each cell keeps its own measured width,
        // aligned to the start.
        if (columns == 1) {
            Column(
                verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                horizontalAlignment = Alignment.Start,
            ) {
                items.forEach { item -> cell(item) }
            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                horizontalAlignment = Alignment.Start,
            ) {
            // chunked leaves a shorter last row when the item count is not a multiple of columns,
            // and an empty list produces no rows.
            items.chunked(columns).forEach { rowItems ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Equal weights give every cell the same share of the row width left after the
                    // gaps.
                    rowItems.forEach { item ->
                        Column(
                            modifier = Modifier.weight(1f),
                        ) {
                            cell(item)
                        }
                    }
                    // Fill the incomplete last row so its cells keep the same width
                    repeat(columns - rowItems.size) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
            }
        }
    }
}
