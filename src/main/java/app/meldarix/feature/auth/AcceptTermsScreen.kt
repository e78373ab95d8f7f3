/*
 * Shows a card that asks the signed-in user to accept the terms, with an optional email opt-in,
 * and lets them either submit or log out. AcceptTermsScreen gives the screen its own
 * ViewModelStoreOwner, so the viewModel call in AcceptTermsContent resolves inside it. The content
 * builds AcceptTermsViewModel from the app container's account and referrals, collects its state
 * and renders from it. User input goes back through the model's change handlers, submit and
 * logout.
 */
package app.meldarix.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.meldarix.R
import app.meldarix.di.appContainer
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkBackground
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkButtonVariant
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

@Composable
fun AcceptTermsScreen() {
    // ViewModels of this screen are cleared once the screen leaves the composition.
    val owner = remember { ScreenViewModelStoreOwner() }
    // Keyed on the remembered owner, so this effect runs once per screen visit, and disposal
    // clears the store, which calls onCleared on every ViewModel it holds.
    DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
    // Because this owner is provided, the viewModel call below keeps the model in this screen's
    // store rather than in an outer owner's, so it is neither shared nor kept after the screen
    // leaves.
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
        AcceptTermsContent()
    }
}

@Composable
private fun AcceptTermsContent() {
    val container = LocalContext.current.appContainer
    // The initializer runs only when the store has no AcceptTermsViewModel yet; on recomposition
    // the existing instance is returned, and the container is not read again.
    val model: AcceptTermsViewModel = viewModel(
        factory = viewModelFactory {
            initializer { AcceptTermsViewModel(container.account, container.referrals) }
        },
    )
    // Collection pauses while the lifecycle is below STARTED, and the last state value is kept for
    // rendering.
    val state by model.state.collectAsStateWithLifecycle()

    SkBackground {
        // The inset paddings come before verticalScroll, so the scrolling area stays clear of the
        // status bar, navigation bar and keyboard, while the padding after it insets the scrolled
        // content itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SkSpacing.L, vertical = SkSpacing.Xl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SkCard {
                Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.L)) {
                    Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.M)) {
                        Text(
                            stringResource(R.string.accept_terms_title),
                            style = MaterialTheme.typography.headlineSmall,
                            color = SkTheme.colors.textPrimary,
                            modifier = Modifier.semantics { heading() }
                        )
                        Text(
                            stringResource(R.string.accept_terms_text),
                            style = MaterialTheme.typography.bodyMedium,
                            color = SkTheme.colors.textSecondary
                        )
                    }

                    // serverError holds a string resource id, and no alert is drawn while it is
                    // null.
                    state.serverError?.let { SkAlertBox(stringResource(it), AlertKind.Danger) }

                    // Checkbox values live in the model's state; this composable only forwards
                    // changes and the terms error.
                    AuthConsentFields(
                        acceptTerms = state.acceptTerms,
                        onAcceptTermsChange = model::onAcceptTermsChange,
                        allowEmails = state.allowEmails,
                        onAllowEmailsChange = model::onAllowEmailsChange,
                        termsError = state.termsError,
                    )

                    Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.M)) {
                        // Disabled while logging out, so a submit cannot start during logout; its
                        // spinner follows isSubmitting.
                        SkButton(
                            text = stringResource(R.string.accept_terms_action),
                            onClick = model::submit,
                            enabled = !state.isLoggingOut,
                            loading = state.isSubmitting,
                        )
                        // Mirrors the submit button: disabled while submitting, with its spinner
                        // driven by isLoggingOut.
                        SkButton(
                            text = stringResource(R.string.logout),
                            onClick = model::logout,
                            variant = SkButtonVariant.Outline,
                            enabled = !state.isSubmitting,
                            loading = state.isLoggingOut,
                        )
                    }
                }
            }
        }
    }
}
