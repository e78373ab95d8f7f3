/*
 * Holds the research details screen state as one immutable value.
 */
package app.meldarix.feature.checks

import androidx.annotation.StringRes
import app.meldarix.data.model.Hotel
import app.meldarix.data.model.ResearchDetails

data class ResearchDetailsUiState(
    val details: ResearchDetails? = null,
    val isLoading: Boolean = true,
    @StringRes val error: Int? = null,
    val restartHotel: Hotel? = null,
    val isBusy: Boolean = false,
    val showFreeChatConfirmation: Boolean = false
)
