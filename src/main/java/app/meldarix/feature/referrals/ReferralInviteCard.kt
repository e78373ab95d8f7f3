/*
 * The invite-friends card: the user's referral code, how many friends joined and what it earned,
 * and two ways to pass the invite link on (copy to the clipboard, share through the system sheet).
 * The summary comes from the referral repository's one-minute cache; until it has loaded the card
 * draws nothing.
 */
package app.meldarix.feature.referrals

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.meldarix.R
import app.meldarix.di.appContainer
import app.meldarix.feature.share.shareText
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkButtonVariant
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** Card inviting friends with the user's referral link. */
@Composable
fun ReferralInviteCard(modifier: Modifier = Modifier) {
    // The context serves both to reach the app container and, inside the click handlers, to reach
    // the clipboard and the share sheet.
    val context = LocalContext.current
    val referrals = context.appContainer.referrals
    // collectAsStateWithLifecycle collects the summary only while the lifecycle is at least
    // STARTED.
    val summary by referrals.summary.collectAsStateWithLifecycle()
    // Keyed on the repository, so the load is asked for once when the card enters composition and
    // not on every recomposition.
    LaunchedEffect(referrals) { referrals.loadIfStale() }

    // Returning early draws nothing while the summary is null; everything below composes only
    // after a summary has arrived.
    val s = summary ?: return
    val colors = SkTheme.colors
    // The same link goes to the clipboard and into the share text.
    val link = ReferralCode.inviteLink(s.code)
    // The first count, bonusPerInvite, picks the plural form, and the formatting arguments are
    // bonusPerInvite and the link; for example, a count of 1 picks the "one" form in English.
    val shareText = pluralStringResource(R.plurals.referral_share_text, s.bonusPerInvite, s.bonusPerInvite, link)
    val shareTitle = stringResource(R.string.referral_share)
    // Resolved during composition because stringResource can't be called from onClick; the label
    // also names the clip.
    val copyLabel = stringResource(R.string.referral_copy_link)

    SkCard(modifier = modifier) {
        Text(stringResource(R.string.referral_title), color = colors.textPrimary, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(SkSpacing.Xs))
        Text(stringResource(R.string.referral_description), color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(SkSpacing.M))
        Text(
            s.code,
            color = colors.primary,
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold, letterSpacing = 2.sp),
        )
        Spacer(Modifier.height(SkSpacing.Xs))
        // Two strings joined by " · ": invitedCount fills the first, and earnedResearches both
        // picks the plural form and fills it.
        Text(
            stringResource(R.string.referral_stats, s.invitedCount) + " · " +
                pluralStringResource(R.plurals.referral_checks, s.earnedResearches, s.earnedResearches),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            pluralStringResource(R.plurals.referral_more_checks, s.bonusPerInvite, s.bonusPerInvite),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(SkSpacing.L))
        Row(horizontalArrangement = Arrangement.spacedBy(SkSpacing.S)) {
            // getSystemService may return null; the safe call then makes the tap do nothing.
            SkButton(
                text = copyLabel,
                onClick = {
                    context.getSystemService(ClipboardManager::class.java)
                        ?.setPrimaryClip(ClipData.newPlainText(copyLabel, link))
                },
                modifier = Modifier.weight(1f),
                variant = SkButtonVariant.Secondary,
                leadingIcon = Icons.Outlined.ContentCopy,
            )
            // The share text and chooser title were resolved above for the same reason as the copy
            // label.
            SkButton(
                text = shareTitle,
                onClick = { context.shareText(shareText, chooserTitle = shareTitle) },
                modifier = Modifier.weight(1f),
                leadingIcon = Icons.Outlined.Share,
            )
        }
    }
}
