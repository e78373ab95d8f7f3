/*
 * Keeps the compare-details screen's fixed UI pieces as lambdas stored in fields of a single
 * object, so every caller shares the same instances: the progress-stage animation content, four
 * action labels, a referral card list item and a muted help label. The receiver type of each
 * lambda sets the slot it fits: AnimatedContentScope content receives the target stage, RowScope
 * suits button content, and LazyItemScope suits a lazy list item. None of them hold state, so the
 * order of use does not matter, and every label reads its text from string resources when it is
 * composed.
 */
package app.meldarix.feature.compare

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.meldarix.R
import app.meldarix.ui.components.ProgressStage

/**
 * Composable-lambda singletons for [CompareDetailsScreen].
 */
internal object ComposableSingletons_CompareDetailsScreenKt {
    /**
     * AnimatedContent content: floating symbols for the current progress stage,
     * nothing while there is no stage.
     */
    val progressStageSymbols: @Composable AnimatedContentScope.(ProgressStage?) -> Unit = { stage ->
        if (stage != null) {
            // A null stage composes nothing, so when AnimatedContent moves to null the symbols
            // animate out and leave empty space. Each non-null stage supplies its own symbol,
            // drawn across the full available width.
            app.meldarix.ui.components.FloatingSymbols(
                symbol = stage.symbol,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    /** "Compare again" label. */
    val compareAgainLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.compare_again))
    }

    /** Replace-compare-list action label. */
    val replaceCompareListLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.replace_compare_list))
    }

    /** TextButton "continue" label. */
    val continueButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.continue_action))
    }

    /** TextButton "cancel" label. */
    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /** Referral invite card list item. */
    val referralInviteItem: @Composable LazyItemScope.() -> Unit = {
        app.meldarix.feature.referrals.ReferralInviteCard()
    }

    /** TextButton "something went wrong, write us" label. */
    val somethingWrongLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = stringResource(R.string.something_wrong_write_us),
            color = app.meldarix.ui.theme.SkTheme.colors.textSecondary,
            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
        )
    }
}
