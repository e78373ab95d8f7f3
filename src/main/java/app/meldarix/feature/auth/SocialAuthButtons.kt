/*
 * Renders the Google and Apple sign-in buttons and an "or with" divider. SocialAuthButtons
 * collects the view model's state and sends each click to the view model, reading the referral
 * code at click time. Both buttons are drawn by ProviderSignInButton, which handles colors, sizing
 * and the loading spinner. The two providers lock each other out: Google is disabled while the
 * Apple flow is busy, and Apple is disabled while Google is submitting or while the Apple page is
 * open in the browser.
 */
package app.meldarix.feature.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.meldarix.R
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * `enabled` is combined with each provider's own lock, so a caller can switch off both buttons at
 * once. `referralCode` is a lambda, so it is read on every click rather than once at composition.
 * It yields null by default. `onStart` runs before the view model is called.
 */
@Composable
fun SocialAuthButtons(
    vm: SocialSignInViewModel,
    enabled: Boolean,
    referralCode: () -> String? = { null },
    onStart: () -> Unit = {},
) {
    // Recomposes whenever the view model emits a new state, and collection pauses while the
    // lifecycle is below started.
    val state by vm.state.collectAsStateWithLifecycle()
    val focus = LocalFocusManager.current
    // Captured during composition. For Google it is wrapped in a token-request lambda, so the view
    // model decides when the request runs.
    val context = LocalContext.current
    // Back in the app without the Apple sign-in link: the Apple page was left unfinished.
    LifecycleResumeEffect(vm) {
        vm.onResumed()
        onPauseOrDispose {}
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
    ) {
        // On click, focus is cleared first so no text field keeps focus while the provider flow
        // runs.
        GoogleSignInButton(
            onClick = {
                focus.clearFocus()
                onStart()
                vm.signInWithGoogle(referralCode()) { requestGoogleIdToken(context) }
            },
            loading = state.isGoogleSubmitting,
            enabled = enabled && !state.isAppleBusy,
        )
        // Apple shows the spinner only in Exchanging. In InBrowser the button is disabled but
        // still shows its icon and label.
        AppleSignInButton(
            onClick = {
                focus.clearFocus()
                onStart()
                vm.signInWithApple(context, referralCode())
            },
            loading = state.appleState == AppleSignInState.Exchanging,
            // Stays disabled while the Apple sign-in page is open in the browser.
            enabled = enabled && !state.isGoogleSubmitting &&
                state.appleState != AppleSignInState.InBrowser,
        )
    }
}

/** The "or with" label centered between two horizontal dividers. */
@Composable
fun OrWithDivider() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalDivider(modifier = Modifier.weight(1f), color = SkTheme.colors.fieldBorder)
        Text(
            text = stringResource(R.string.or_with),
            modifier = Modifier.padding(horizontal = SkSpacing.M),
            color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.labelMedium,
        )
        HorizontalDivider(modifier = Modifier.weight(1f), color = SkTheme.colors.fieldBorder)
    }
}

/**
 * Shared shape of both provider buttons: a full-width outlined button at least 52dp tall.
 */
@Composable
private fun ProviderSignInButton(
    text: String,
    onClick: () -> Unit,
    loading: Boolean,
    enabled: Boolean,
    icon: @Composable (foreground: Color) -> Unit,
) {
    // Follows the system dark setting, not the app theme, so the button keeps the platform's
    // white-on-black or black-on-white look.
    val dark = isSystemInDarkTheme()
    // White fill / black text; inverted in dark mode.
    val fg = if (dark) Color.White else Color.Black
    val bg = if (dark) Color.Black else Color.White
    val borderColor = if (dark) SkTheme.colors.textSecondary else SkTheme.colors.fieldBorder
    // While loading, the button is also disabled, so a second tap cannot start another request
    // during the spinner.
    val isEnabled = enabled && !loading
    // The disabled fill stays `bg`, so a disabled button keeps its fill and only its content fades
    // to half opacity.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
        enabled = isEnabled,
        shape = RoundedCornerShape(SkRadius.Button),
        border = BorderStroke(1.dp, borderColor),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = bg,
            contentColor = fg,
            disabledContainerColor = bg,
            disabledContentColor = fg.copy(alpha = 0.5f),
        ),
    ) {
        // The spinner replaces both icon and label, and the 52dp minimum height keeps the button
        // from shrinking.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = fg,
                strokeWidth = 2.dp,
            )
        } else {
            // The icon is tinted with the same foreground as the label, so it inverts with the
            // theme.
            icon(fg)
            Spacer(Modifier.width(SkSpacing.S))
            Text(text = text, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun GoogleSignInButton(onClick: () -> Unit, loading: Boolean, enabled: Boolean) {
    // Only the label and glyph differ between providers. Everything else is delegated.
    ProviderSignInButton(
        text = stringResource(R.string.continue_with_google),
        onClick = onClick,
        loading = loading,
        enabled = enabled,
    ) { tint ->
        GoogleGlyph(tint = tint)
    }
}

@Composable
private fun AppleSignInButton(onClick: () -> Unit, loading: Boolean, enabled: Boolean) {
    // Same as Google, with the Apple label and glyph.
    ProviderSignInButton(
        text = stringResource(R.string.continue_with_apple),
        onClick = onClick,
        loading = loading,
        enabled = enabled,
    ) { tint ->
        AppleGlyph(tint = tint)
    }
}

/** The Google mark, in the button's foreground colour. */
@Composable
fun GoogleGlyph(tint: Color) {
    Icon(painterResource(R.drawable.ic_google), contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
}

/** The Apple mark, in the button's foreground colour. */
@Composable
fun AppleGlyph(tint: Color) {
    Icon(painterResource(R.drawable.ic_apple), contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
}
