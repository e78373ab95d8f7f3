/*
 * One hotel of the search results: its photo, name, address and provider rating, a button that
 * puts it in the compare list or takes it out, and the button that starts a check. The first card
 * of the results carries the search tips on these two buttons.
 */
package app.meldarix.feature.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.meldarix.R
import app.meldarix.data.model.Hotel
import app.meldarix.ui.components.CircleIconButton
import app.meldarix.ui.components.HotelImage
import app.meldarix.ui.components.ScoreChip
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SkTip
import app.meldarix.ui.components.SkTipAnchor
import app.meldarix.ui.components.currentTip
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * The two tips passed to currentTip; each button below anchors only the tip that matches it.
 */
private val SearchTips = listOf(SkTip.SearchResearch, SkTip.SearchCompare)

@Composable
fun HotelCard(
    hotel: Hotel,
    inCompare: Boolean,
    onToggleCompare: () -> Unit,
    onResearch: () -> Unit,
    modifier: Modifier = Modifier,
    showTips: Boolean = false,
) {
    val colors = SkTheme.colors
    // Only a card with showTips asks for a tip; every other card passes null, so neither of its
    // anchors shows one.
    val tip = if (showTips) currentTip(SearchTips) else null
    // Zero content padding lets the photo reach the card's edges; the text column below adds its
    // own padding.
    SkCard(modifier, contentPadding = PaddingValues(0.dp)) {
        // The photo takes the full width at a fixed height of 150dp, so cards keep the same image
        // size whatever the source picture.
        HotelImage(hotel.placeId, Modifier.fillMaxWidth().height(150.dp), RectangleShape)
        Column(Modifier.padding(SkSpacing.M)) {
            Row {
                // weight(1f) lets name and address take the width left over after the rating chip
                // on the right.
                Column(Modifier.weight(1f)) {
                    // The name is cut to two lines with an ellipsis; the address below has no line
                    // limit.
                    Text(
                        hotel.name,
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank address leaves out the line entirely rather than drawing an empty
                    // text.
                    if (hotel.address.isNotBlank()) {
                        Text(hotel.address, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The spacer and the chip are both added only when a provider rating exists, so no
                // gap is left when it is null.
                hotel.providerRating?.let {
                    Spacer(Modifier.width(SkSpacing.S))
                    ScoreChip(it)
                }
            }
            Spacer(Modifier.height(SkSpacing.M))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted spacer pushes both buttons to the end of the row.
                Spacer(Modifier.weight(1f))
                // The anchor gets the tip only when the current tip is SearchCompare, otherwise
                // null.
                SkTipAnchor(tip?.takeIf { it == SkTip.SearchCompare }) {
                    // Both the content description and selected follow inCompare, so the label
                    // names the action a tap will perform: remove when the hotel is in the compare
                    // list, add when it is not.
                    CircleIconButton(
                        icon = ImageVector.vectorResource(R.drawable.ic_tab_compare),
                        contentDescription = stringResource(if (inCompare) R.string.compare_remove_hotel else R.string.compare_add_hotel),
                        onClick = onToggleCompare,
                        selected = inCompare,
                    )
                }
                Spacer(Modifier.width(SkSpacing.S))
                SkTipAnchor(tip?.takeIf { it == SkTip.SearchResearch }) {
                    // The button is fixed at 48dp and filled with the primary colours, which sets
                    // it apart from the compare toggle next to it.
                    FilledIconButton(
                        onClick = onResearch,
                        modifier = Modifier.size(48.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(
                            containerColor = colors.primaryFill,
                            contentColor = colors.onPrimary,
                        ),
                    ) {
                        // The icon's description is the check label, which is what screen readers
                        // announce for this button.
                        Icon(painterResource(R.drawable.ic_tab_insights), stringResource(R.string.check_hotel))
                    }
                }
            }
        }
    }
}
