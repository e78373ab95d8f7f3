/*
 * The map of a researched hotel and the hotels around it. The hotels the server already knows for
 * the search come first, then the proximity search replaces them with every hotel within reach.
 * A tapped pin shows that hotel below the map with a link to Google Maps.
 */
package app.meldarix.feature.checks

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import app.meldarix.R
import app.meldarix.core.util.openUrl
import app.meldarix.data.model.Hotel
import app.meldarix.data.model.NearbyHotels
import app.meldarix.data.repository.HotelRepository
import app.meldarix.di.appViewModel
import app.meldarix.ui.components.BackButton
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.MessageChannel
import app.meldarix.ui.components.ScoreChip
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads the hotels around the search [searchId]: the known ones first, then the proximity search. */
class NearbyMapViewModel(private val hotels: HotelRepository, private val searchId: String) : ViewModel() {
    /**
     * Stays null until a load step succeeds. Each success replaces the whole value, so the
     * proximity result overwrites the known hotels instead of merging with them.
     */
    private val _data = MutableStateFlow<NearbyHotels?>(null)
    val data: StateFlow<NearbyHotels?> = _data.asStateFlow()

    /**
     * Starts true so the searching card shows from the first frame. It turns false only after both
     * steps have ended, whether they succeeded or failed.
     */
    private val _isSearching = MutableStateFlow(true)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    val messages = MessageChannel()

    init {
        // Both steps run one after another in a single coroutine, knownNearby first and then
        // findNearby. When both succeed, findNearby's result is what stays; when findNearby fails,
        // the known hotels remain on the map.
        viewModelScope.launch {
            // A failed step keeps what the other one found.
            for (load in listOf<suspend (String) -> NearbyHotels>(hotels::knownNearby, hotels::findNearby)) {
                try {
                    _data.value = load(searchId)
                } catch (e: Exception) {
                    // On the JVM the coroutine CancellationException is this same class.
                    // Cancellation, as when the view model is cleared, is therefore rethrown
                    // rather than shown as an error message.
                    if (e is CancellationException) throw e
                    messages.send(e)
                }
            }
            // Not reached when the coroutine is cancelled mid-loop.
            _isSearching.value = false
        }
    }
}

@Composable
fun NearbyMapScreen(searchId: String, onBack: () -> Unit) {
    // The key is built from searchId, e.g. "nearby-42", so it differs from one search to another.
    val model = appViewModel(key = "nearby-$searchId") { NearbyMapViewModel(hotels, searchId) }
    val data by model.data.collectAsStateWithLifecycle()
    val isSearching by model.isSearching.collectAsStateWithLifecycle()
    CollectMessages(model.messages.flow)
    // Only the id is saved, so it survives recreation; the hotel itself is looked up again from
    // the current data.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Looks up the id among the researched hotel (when present) and the nearby ones. If the
    // proximity result no longer holds that id, selected becomes null and the card disappears,
    // while selectedId keeps its value.
    val selected = data?.let { listOfNotNull(it.hotel) + it.nearby }?.firstOrNull { it.id == selectedId }

    TransparentHeaderLayout(
        header = {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BackButton(onBack)
                Spacer(Modifier.width(SkSpacing.M))
                Text(
                    stringResource(R.string.nearby_title),
                    color = SkTheme.colors.textPrimary,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        },
        footer = {
            Column(
                Modifier.fillMaxWidth().navigationBarsPadding().padding(SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
            ) {
                // The spinner card wins over the empty message. "No nearby hotels" shows only
                // after both steps end with nearby null or empty, which includes data still null
                // after both failed.
                if (isSearching) {
                    SkCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(20.dp), color = SkTheme.colors.primary, strokeWidth = 2.dp)
                            Spacer(Modifier.width(SkSpacing.M))
                            Text(stringResource(R.string.searching_nearby), color = SkTheme.colors.textPrimary)
                        }
                    }
                } else if (data?.nearby.isNullOrEmpty()) {
                    SkCard { Text(stringResource(R.string.no_nearby_hotels), color = SkTheme.colors.textPrimary) }
                }
                // The selected hotel's card shows under whichever status card is present, or
                // alone.
                selected?.let { NearbyHotelCard(it) }
            }
        },
    ) { padding ->
        HotelsWebMap(
            data = data,
            selectedId = selectedId,
            onSelect = { selectedId = it?.id },
            modifier = Modifier.fillMaxSize().padding(padding),
        )
    }
}

/** The tapped hotel: name, address, rating and a link that opens it in Google Maps. */
@Composable
private fun NearbyHotelCard(hotel: Hotel) {
    val context = LocalContext.current
    SkCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(hotel.name, color = SkTheme.colors.textPrimary, style = MaterialTheme.typography.titleMedium)
                // A blank address is left out rather than shown as an empty line.
                if (hotel.address.isNotBlank()) {
                    Text(hotel.address, color = SkTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The score chip appears only when the provider gave a rating.
            hotel.providerRating?.let { ScoreChip(it) }
        }
        Spacer(Modifier.height(SkSpacing.S))
        // The link is a Maps search by name plus query_place_id. Uri.encode percent-encodes both,
        // so a name such as "A&B Inn" becomes "A%26B%20Inn" and cannot break the query string.
        SkButton(
            text = stringResource(R.string.open_in_google_maps),
            onClick = {
                context.openUrl(
                    "https://www.google.com/maps/search/?api=1&query=${Uri.encode(hotel.name)}" +
                        "&query_place_id=${Uri.encode(hotel.placeId)}",
                )
            },
            compact = true,
        )
    }
}
