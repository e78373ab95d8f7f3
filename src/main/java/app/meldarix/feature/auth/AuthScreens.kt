/*
 * Builds the whole sign-in area of the app as one Compose navigation graph. It covers a welcome
 * page, a login form with social sign-in, registration, a registration-success page and a
 * password-reset form. AuthFlow owns the NavController and wires each screen's callbacks to
 * navigation calls, using popUpTo(WelcomeRoute) to decide what Back returns to. Each form screen
 * gets its view models through viewModel factories fed from the app container, and renders their
 * StateFlow state. AuthFormLayout gives the form screens a shared back-button header, a
 * keyboard-aware scrolling column and a card.
 */
package app.meldarix.feature.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute

import app.meldarix.R
import app.meldarix.core.util.openUrl
import app.meldarix.core.util.privacyUrl
import app.meldarix.core.util.termsUrl
import app.meldarix.di.appContainer
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.CircleIconButton
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.LocalSnackbarHostState
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkBackground
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkButtonVariant
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SkTextField
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.navigation.navTransitions
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * Auth navigation: Welcome -> Login/Register -> RegisterSuccess, with ForgotPassword reachable from Login.
 */
@Composable
public fun AuthFlow() {
    // The controller is remembered, so the back stack survives recomposition. All route changes
    // below go through this one instance.
    val navController = rememberNavController()
    // The transition set is read once here and applied to every destination, so all auth screens
    // animate the same way on push and pop.
    val transitions = navTransitions()
    Box(Modifier.fillMaxSize()) {
        // Destinations are typed route objects, and the stack always starts at WelcomeRoute. Every
        // popUpTo below trims back to that entry.
        NavHost(
            navController = navController,
            startDestination = WelcomeRoute,
            enterTransition = transitions.enter,
            exitTransition = transitions.exit,
            popEnterTransition = transitions.popEnter,
            popExitTransition = transitions.popExit,
        ) {
            composable<WelcomeRoute> {
                WelcomeScreen(
                    onLogin = { navController.navigate(LoginRoute) },
                    onRegister = { navController.navigate(RegisterRoute) },
                )
            }
            // Going from Login to Register pops everything above Welcome first, so the stack
            // [Welcome, Login] becomes [Welcome, Register]. Back from Register then lands on
            // Welcome rather than the login form.
            composable<LoginRoute> {
                LoginScreen(
                    onBack = LoginPopBack(navController),
                    onForgotPassword = { email -> navController.navigate(ForgotPasswordRoute(email)) },
                    onRegister = {
                        navController.navigate(RegisterRoute) { popUpTo(WelcomeRoute) }
                    },
                )
            }
            // Registration success goes through popUpTo(WelcomeRoute), so [Welcome, Register]
            // becomes [Welcome, RegisterSuccess]. Back from there cannot reopen the filled-in
            // registration form.
            composable<RegisterRoute> {
                RegisterScreen(
                    onBack = RegisterPopBack(navController),
                    onRegistered = {
                        navController.navigate(RegisterSuccessRoute) {
                            // popUpTo without inclusive keeps the Welcome entry itself on the
                            // stack and removes only what sits above it.
                            popUpTo(WelcomeRoute)
                        }
                    },
                )
            }
            // The back action here navigates forward to Login rather than popping. [Welcome,
            // RegisterSuccess] becomes [Welcome, Login], so the user lands on the sign-in form and
            // not on Welcome.
            composable<RegisterSuccessRoute> {
                RegisterSuccessScreen(
                    onGoToLogin = { navController.navigate(LoginRoute) { popUpTo(WelcomeRoute) } },
                )
            }
            // The email argument is decoded from the back-stack entry with toRoute. It is whatever
            // was in the login email field when the link was tapped, and may be empty.
            composable<ForgotPasswordRoute> { entry ->
                val route = entry.toRoute<ForgotPasswordRoute>()
                ForgotPasswordScreen(
                    email = route.email,
                    onBack = ForgotPasswordPopBack(navController),
                )
            }
        }
        // Shared snackbar host for the auth screens.
        SnackbarHost(
            hostState = LocalSnackbarHostState.current,
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding(),
        )
    }
}

/**
 * The three weighted spacers split the leftover height in the ratio 0.6 : 0.4 : 1. Of 2.0 total
 * weight, 30% goes above the logo, 20% between the tagline and the illustration, and 50% above the
 * card. This pushes the action card toward the bottom.
 */
@Composable
private fun WelcomeScreen(onLogin: () -> Unit, onRegister: () -> Unit) {
    SkBackground {
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(SkSpacing.L),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.weight(0.6f))
            Image(
                painter = painterResource(R.drawable.meldarix_logo),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier.width(220.dp),
            )
            Spacer(Modifier.height(SkSpacing.M))
            Text(
                text = stringResource(R.string.tagline),
                style = MaterialTheme.typography.bodyLarge,
                color = SkTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.weight(0.4f))
            // A null contentDescription marks the illustration as decorative, so accessibility
            // services skip it.
            Image(
                painter = painterResource(R.drawable.hotel_3d),
                contentDescription = null,
                modifier = Modifier.size(240.dp),
            )
            Spacer(Modifier.weight(1f))
            SkCard(contentPadding = PaddingValues(SkSpacing.L)) {
                SkButton(text = stringResource(R.string.login), onClick = onLogin)
                Spacer(Modifier.height(SkSpacing.M))
                SkButton(
                    text = stringResource(R.string.register_action),
                    onClick = onRegister,
                    variant = SkButtonVariant.Outline,
                )
            }
        }
    }
}

/**
 * Shared by the form screens. imePadding on the outer layout keeps content above the soft
 * keyboard, and the header floats over the scrolling body. The body's top padding adds the
 * header's measured top padding to SkSpacing.M, so the card starts below the back button instead
 * of underneath it. verticalScroll keeps fields reachable when the keyboard shrinks the viewport.
 */
@Composable
fun AuthFormLayout(onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    TransparentHeaderLayout(
        modifier = Modifier.imePadding(),
        header = {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
            ) {
                CircleIconButton(
                    icon = Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    onClick = onBack,
                )
            }
        },
    ) { headerPadding ->
        Column(
            Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = SkSpacing.L,
                    top = headerPadding.calculateTopPadding() + SkSpacing.M,
                    end = SkSpacing.L,
                    bottom = SkSpacing.L,
                ),
        ) {
            // The caller's content runs with a ColumnScope receiver. That lets form screens use
            // Column-only modifiers such as align(Alignment.End) inside the card.
            SkCard(contentPadding = PaddingValues(SkSpacing.L), content = content)
        }
    }
}

@Composable
private fun LoginScreen(
    onBack: () -> Unit,
    onForgotPassword: (prefillEmail: String) -> Unit,
    onRegister: () -> Unit,
) {
    // viewModel runs each factory lambda only when no instance exists yet for this destination's
    // owner. Later recompositions reuse the same LoginViewModel and SocialSignInViewModel. Each
    // lambda captures the app container read from the current context.
    val loginContainer = LocalContext.current.appContainer
    val model = viewModel { LoginViewModel(loginContainer.account) }
    val socialContainer = LocalContext.current.appContainer
    val socialModel = viewModel {
        SocialSignInViewModel(socialContainer.account, socialContainer.appleSignIn, socialContainer.referrals)
    }
    val state by model.state.collectAsStateWithLifecycle()
    val socialState by socialModel.state.collectAsStateWithLifecycle()
    // Form errors take precedence over social sign-in errors.
    val error = state.formError ?: socialState.error
    // Example: if the form reports a bad password while a social attempt also failed, only the
    // form error resource reaches the alert box. The social error shows only once the form error
    // is null.
    val focus = LocalFocusManager.current
    // Submitting clears focus, which drops the soft keyboard, and clears any social error first.
    // The submit call also receives the social model's busy flag. The Done key and the login
    // button both call this lambda, so both paths behave the same. Each model also gates the
    // other's buttons: login is disabled while social sign-in is busy, and the social buttons are
    // disabled while the form is submitting.
    val submit = {
        focus.clearFocus()
        socialModel.dismissError()
        model.submit(socialState.isBusy)
    }
    val context = LocalContext.current
    CollectMessages(model.messages.flow)

    AuthFormLayout(
        onBack = onBack,
        content = {
            Text(
                stringResource(R.string.login_title),
                style = MaterialTheme.typography.headlineMedium,
                color = SkTheme.colors.textPrimary,
            )
            Spacer(Modifier.height(SkSpacing.L))
            SkTextField(
                value = state.email,
                onValueChange = LoginEmailChange(model),
                label = stringResource(R.string.email),
                placeholder = stringResource(R.string.email_placeholder),
                error = state.emailError?.let { stringResource(it) },
                keyboardType = KeyboardType.Email,
            )
            Spacer(Modifier.height(SkSpacing.M))
            SkTextField(
                value = state.password,
                onValueChange = LoginPasswordChange(model),
                label = stringResource(R.string.password),
                placeholder = stringResource(R.string.password_placeholder),
                error = state.passwordError?.let { stringResource(it) },
                isPassword = true,
                imeAction = ImeAction.Done,
                keyboardActions = KeyboardActions(onDone = { submit() }),
            )
            TextButton(
                onClick = { onForgotPassword(state.email) },
                modifier = Modifier.align(Alignment.End),
            ) {
                // The link passes the current email text unchanged, even if empty or invalid, as
                // the reset screen's prefill.
                Text(stringResource(R.string.forgot_password))
            }
            if (error != null) {
                // Errors are held as string resource ids, resolved here into text for the current
                // locale.
                SkAlertBox(text = stringResource(error), kind = AlertKind.Danger)
                Spacer(Modifier.height(SkSpacing.M))
            }
            SkButton(
                text = stringResource(R.string.login),
                onClick = { submit() },
                enabled = !socialState.isBusy,
                loading = state.isSubmitting,
            )
            Spacer(Modifier.height(SkSpacing.L))
            OrWithDivider()
            Spacer(Modifier.height(SkSpacing.L))
            SocialAuthButtons(
                vm = socialModel,
                enabled = !state.isSubmitting,
                onStart = LoginDismissError(model),
            )
            TextButton(
                onClick = onRegister,
                modifier = Modifier.fillMaxWidth().padding(top = SkSpacing.S),
            ) {
                // This calls the onRegister callback from AuthFlow, which replaces the stack above
                // Welcome with the registration screen.
                Text(stringResource(R.string.register_action))
            }
            Spacer(Modifier.height(SkSpacing.L))
            Text(
                stringResource(R.string.login_legal_notice),
                style = MaterialTheme.typography.bodySmall,
                color = SkTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Column(
                Modifier.fillMaxWidth().padding(top = SkSpacing.M),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Both legal links use a fixed 25.dp height and zero content padding so they stack
                // tightly under the notice. They open the URLs with the context captured from
                // LocalContext above.
                TextButton(
                    onClick = { context.openUrl(termsUrl()) },
                    modifier = Modifier.height(25.dp),
                    contentPadding = PaddingValues.Zero,
                ) {
                    Text(stringResource(R.string.terms_of_use))
                }
                TextButton(
                    onClick = { context.openUrl(privacyUrl()) },
                    modifier = Modifier.height(25.dp),
                    contentPadding = PaddingValues.Zero,
                ) {
                    Text(stringResource(R.string.privacy_policy))
                }
            }
        },
    )

    // The dialog is shown only while confirmationEmail is non-null, and that address is
    // substituted into its text. An outside tap and the Close button both call
    // dismissConfirmation. Resend is disabled while isResending is true, so repeated taps cannot
    // start overlapping resend calls.
    state.confirmationEmail?.let { confirmationEmail ->
        AlertDialog(
            onDismissRequest = LoginDismissConfirmation(model),
            confirmButton = {
                TextButton(onClick = LoginResendConfirmation(model), enabled = !state.isResending) {
                    Text(stringResource(R.string.request_new_link))
                }
            },
            dismissButton = {
                TextButton(onClick = LoginDismissConfirmation(model)) {
                    Text(stringResource(R.string.close))
                }
            },
            icon = { Icon(Icons.Outlined.Email, contentDescription = null) },
            title = { Text(stringResource(R.string.need_confirm_title)) },
            text = { Text(stringResource(R.string.need_confirm_text, confirmationEmail)) },
        )
    }
}

/**
 * The email argument reaches ForgotPasswordViewModel only through the factory, which runs once per
 * instance. A later recomposition with a different email does not change an existing model's
 * state. Both the top back button and the success page's button call onBack, which pops back to
 * the previous entry.
 */
@Composable
private fun ForgotPasswordScreen(email: String, onBack: () -> Unit) {
    val container = LocalContext.current.appContainer
    val model = viewModel { ForgotPasswordViewModel(container.account, email) }
    val state by model.state.collectAsStateWithLifecycle()
    CollectMessages(model.messages.flow)

    AuthFormLayout(
        onBack = onBack,
        content = {
            Text(
                stringResource(R.string.forgot_password_title),
                style = MaterialTheme.typography.headlineMedium,
                color = SkTheme.colors.textPrimary,
            )
            Spacer(Modifier.height(SkSpacing.M))
            if (state.isSent) {
                // Once isSent is true, the email field and submit button are replaced entirely by
                // a success notice and a way back. The request cannot be sent again from this
                // page.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
                ) {
                    SkAlertBox(
                        text = stringResource(R.string.reset_link_sent_text),
                        kind = AlertKind.Success,
                        title = stringResource(R.string.reset_link_sent_title),
                    )
                    SkButton(
                        text = stringResource(R.string.open_login),
                        onClick = onBack,
                        variant = SkButtonVariant.Outline,
                    )
                }
            } else {
                Text(
                    stringResource(R.string.forgot_password_description),
                    style = MaterialTheme.typography.bodyMedium,
                    color = SkTheme.colors.textSecondary,
                )
                Spacer(Modifier.height(SkSpacing.L))
                // The keyboard's Done action calls submit directly, matching the button below, so
                // either path sends the same request.
                SkTextField(
                    value = state.email,
                    onValueChange = ForgotPasswordEmailChange(model),
                    label = stringResource(R.string.email),
                    placeholder = stringResource(R.string.email_placeholder),
                    error = state.emailError?.let { stringResource(it) },
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                    keyboardActions = KeyboardActions(onDone = { model.submit() }),
                )
                Spacer(Modifier.height(SkSpacing.L))
                // The button shows its loading state while isSubmitting is true. Unlike the login
                // button, it has no enabled flag bound to any other model's state.
                SkButton(
                    text = stringResource(R.string.request_password_change),
                    onClick = ForgotPasswordSubmit(model),
                    loading = state.isSubmitting,
                )
            }
        },
    )
}
