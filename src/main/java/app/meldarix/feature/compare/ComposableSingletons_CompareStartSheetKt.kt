package app.meldarix.feature.compare

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.meldarix.R
import app.meldarix.ui.theme.SkTheme

/**
 * Composable-lambda singletons for [CompareStartSheet].
 */
internal object ComposableSingletons_CompareStartSheetKt {
    /** Icon for resetting the compare list. */
    val resetCompareListLabel: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Refresh,
            contentDescription = stringResource(R.string.reset_compare_list),
        )
    }

    /** Icon for removing a hotel from the compare list, tinted as danger. */
    val removeCompareHotelLabel: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Delete,
            contentDescription = stringResource(R.string.compare_remove_hotel),
            tint = SkTheme.colors.danger,
        )
    }
}
