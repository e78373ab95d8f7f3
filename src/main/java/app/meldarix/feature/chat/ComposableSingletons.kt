/*
 * Holds four fixed composable lambdas for the chat screen as values of one object: an AI notice
 * for a lazy list, a report label and two info icons. Callers pass these values where content
 * slots are expected. None of them takes arguments or reads state.
 */
package app.meldarix.feature.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.meldarix.R
import app.meldarix.feature.ai.AINotice
import app.meldarix.ui.theme.SkSpacing

/** Shared composable lambdas of the chat screen. */
object `ComposableSingletons$ChatScreenKt` {

    /**
     * Has a LazyItemScope receiver, so it can only be emitted as a lazy list item; the xs bottom
     * padding separates the notice from the item after it.
     */
    internal val `lambda$723320210`: @Composable LazyItemScope.() -> Unit = {
        AINotice(
            text = stringResource(R.string.ai_chat_notice),
            modifier = Modifier.padding(
                bottom = SkSpacing.xs,
            ),
        )
    }

    /**
     * Only a label; it performs no report action itself.
     */
    internal val `lambda$_4121118`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.ai_report_action),
        )
    }

    /**
     * A null contentDescription makes accessibility services skip the icon, so nearby text has to
     * carry its meaning.
     */
    internal val `lambda$2058064511`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
        )
    }

    /**
     * Draws the same outlined Info icon as the lambda above.
     */
    internal val `lambda$278348990`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
        )
    }
}
