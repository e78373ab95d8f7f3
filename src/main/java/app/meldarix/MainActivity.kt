/*
 * Chooses which top-level screen the app shows and routes incoming intents. The root screen is
 * picked from the onboarding, login and terms flows, with a crossfade between screens. Signing in
 * triggers a profile refresh.
 */
package app.meldarix

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.Crossfade
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.meldarix.di.AppContainer
import app.meldarix.di.appContainer
import app.meldarix.feature.auth.AcceptTermsScreen
import app.meldarix.feature.auth.AuthFlow
import app.meldarix.feature.onboarding.OnboardingScreen
import app.meldarix.feature.update.AppUpdatePrompt
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.navigation.MainScreen
import app.meldarix.ui.theme.MeldaRixTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { MeldaRixTheme { MeldaRixRoot(appContainer) } }
        // A recreated activity gets its old intent again, which was handled already.
        if (savedInstanceState == null) handleNewIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Back from the browser's checkout page, the balance is checked again.
        appContainer.store.appForegrounded()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNewIntent(intent)
    }
}

private enum class RootState { Onboarding, Auth, AcceptTerms, Main }

/**
 * The intent goes to Apple sign-in first. The completion router only sees intents that sign-in did
 * not handle, so no intent is handled twice.
 */
private fun MainActivity.handleNewIntent(intent: Intent?) {
    val container = appContainer
    if (container.appleSignIn.handleIntent(intent)) return
    container.completionRouter.handleIntent(intent)
}

@Composable
private fun MeldaRixRoot(container: AppContainer) {
    val seenOnboarding by container.preferences.hasSeenOnboarding
        .collectAsStateWithLifecycle()
    val loggedIn by container.account.isLoggedIn()
        .collectAsStateWithLifecycle()
    val termsRequired by container.account.termsAcceptanceRequired
        .collectAsStateWithLifecycle()

    // Checks run in priority order. For example, a user who has not seen onboarding and is logged
    // out still gets Onboarding. Main requires onboarding seen, logged in, and no terms pending.
    val state = when {
        !seenOnboarding -> RootState.Onboarding
        !loggedIn -> RootState.Auth
        termsRequired -> RootState.AcceptTerms
        else -> RootState.Main
    }

    CollectMessages(container.messages.flow)

    // 로그인 상태가 되면 최신 프로필을 새로고침한다.
    LaunchedEffect(loggedIn) {
        if (loggedIn) {
            // 실패는 무음.
            runCatching { container.account.refreshProfile() }
        }
    }

    Crossfade(targetState = state, label = "root") { current ->
        when (current) {
            RootState.Onboarding -> OnboardingScreen(
                onFinish = container.preferences::markOnboardingSeen,
            )
            RootState.Auth -> AuthFlow()
            RootState.AcceptTerms -> AcceptTermsScreen()
            RootState.Main -> MainScreen()
        }
    }

    // Composed after the Crossfade in every root state, so the update prompt can appear whichever
    // screen is showing.
    AppUpdatePrompt()
}
