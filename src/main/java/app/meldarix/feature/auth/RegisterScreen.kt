/*
 * Builds the registration form and the screen shown after it. RegisterScreen takes a registration
 * view model and a social sign-in view model from the app container and collects both state flows.
 * It shows one alert, a referral field, social buttons, the email and password fields, a consent
 * block and a submit button. When the registration state reports success, a one-time effect passes
 * the trimmed email to onRegistered. The consent block is made of ConsentRow and TermsText, and
 * RegisterSuccessScreen is a separate static screen with a single button that goes to login.
 */
package app.meldarix.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.meldarix.core.util.privacyUrl
import app.meldarix.core.util.termsUrl
import app.meldarix.di.appContainer
import app.meldarix.feature.settings.PasswordChecklist
import app.meldarix.R
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkBackground
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkButtonVariant
import app.meldarix.ui.components.SkTextField
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * Registration. Once the account is registered, [onRegistered] receives the trimmed email.
 */
@Composable
public fun RegisterScreen(
    onBack: () -> Unit,
    onRegistered: (email: String) -> Unit,
) {
    val container = LocalContext.current.appContainer
    // The factory lambda runs only when the store has no RegisterViewModel yet, so the account
    // dependency is captured once for the life of that model, not on each recomposition.
    val model = viewModel { RegisterViewModel(container.account) }
    val socialContainer = LocalContext.current.appContainer
    // viewModel keys by class by default, so this SocialSignInViewModel sits in the same owner's
    // store as the registration model and is kept or cleared along with it.
    val social = viewModel {
        SocialSignInViewModel(socialContainer.account, socialContainer.appleSignIn, socialContainer.referrals)
    }
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // form does not update while the screen is in the background.
    val state by model.state.collectAsStateWithLifecycle()
    val socialState by social.state.collectAsStateWithLifecycle()
    val focus = LocalFocusManager.current

    if (state.isRegistered) {
        LaunchedEffect(Unit) { onRegistered(state.email.trim()) }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        AuthFormLayout(onBack = onBack) {
            Text(
                text = stringResource(R.string.register_title),
                color = SkTheme.colors.textPrimary,
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(SkSpacing.L))
            // Inside this column, the registration server error takes precedence over the social
            // error, so at most one alert shows.
            Column(
                verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
            ) {
                (state.serverError ?: socialState.error)?.let { error ->
                    SkAlertBox(text = stringResource(error), kind = AlertKind.Danger)
                }

                // Optional referral code.
                SkTextField(
                    value = state.referralInput,
                    onValueChange = model::onReferralChange,
                    label = stringResource(R.string.referral_code_field_title),
                    placeholder = stringResource(R.string.referral_code_field_placeholder),
                    error = state.referralError?.let { stringResource(it) },
                    keyboardType = KeyboardType.Ascii,
                )

                // The referral code is passed as a lambda, so the social buttons read
                // model.referralCode when they call it and not the value from this composition.
                // They are disabled while an email registration is submitting.
                SocialAuthButtons(
                    vm = social,
                    enabled = !state.isSubmitting,
                    referralCode = { model.referralCode },
                    onStart = model::dismissServerError,
                )
                // Separates the social sign-in options above from the email form below.
                OrWithDivider()

                SkTextField(
                    value = state.email,
                    onValueChange = model::onEmailChange,
                    label = stringResource(R.string.email),
                    placeholder = stringResource(R.string.email_placeholder),
                    error = state.emailError?.let { stringResource(it) },
                    keyboardType = KeyboardType.Email,
                )
                SkTextField(
                    value = state.password,
                    onValueChange = model::onPasswordChange,
                    label = stringResource(R.string.password),
                    placeholder = stringResource(R.string.password_placeholder),
                    error = state.passwordError?.let { stringResource(it) },
                    isPassword = true,
                )
                // The checklist of state.rules appears only after the user has typed at least one
                // password character.
                if (state.password.isNotEmpty()) {
                    PasswordChecklist(state.rules)
                }
                // The Done key repeats the submit button's steps. It clears focus, clears the
                // social error and submits, but only when social sign-in is not busy, which
                // matches the button's enabled flag.
                SkTextField(
                    value = state.confirmation,
                    onValueChange = model::onConfirmationChange,
                    label = stringResource(R.string.confirm_password),
                    placeholder = stringResource(R.string.confirm_password_placeholder),
                    error = state.confirmationError?.let { stringResource(it) },
                    isPassword = true,
                    imeAction = ImeAction.Done,
                    keyboardActions = KeyboardActions(onDone = {
                        focus.clearFocus()
                        if (!socialState.isBusy) {
                            social.dismissError()
                            model.submit()
                        }
                    }),
                )

                // termsError is a string resource id, or null when there is no error.
                // AuthConsentFields renders it under the terms checkbox.
                AuthConsentFields(
                    acceptTerms = state.acceptTerms,
                    onAcceptTermsChange = model::onAcceptTermsChange,
                    allowEmails = state.allowEmails,
                    onAllowEmailsChange = model::onAllowEmailsChange,
                    termsError = state.termsError,
                )

                // The button is blocked only by social activity. Its own submission shows as
                // loading and does not use the enabled flag.
                SkButton(
                    text = stringResource(R.string.register_action),
                    onClick = {
                        focus.clearFocus()
                        social.dismissError()
                        model.submit()
                    },
                    enabled = !socialState.isBusy,
                    loading = state.isSubmitting,
                )
            }
        }
    }
}

/**
 * The consent block: a terms checkbox with inline links, plus a marketing-email checkbox.
 */
@Composable
public fun AuthConsentFields(
    acceptTerms: Boolean,
    onAcceptTermsChange: (Boolean) -> Unit,
    allowEmails: Boolean,
    onAllowEmailsChange: (Boolean) -> Unit,
    termsError: Int?,
) {
    // The outer column spaces the two consent rows SkSpacing.M apart.
    Column(
        verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
    ) {
        // The inner column keeps the terms error directly under the terms row, without the outer
        // spacing between them.
        Column {
            // Only the checkbox toggles acceptance here. Taps on the text go to its links and do
            // not flip the value.
            ConsentRow(
                checked = acceptTerms,
                onCheckedChange = onAcceptTermsChange,
                wholeRowToggles = false,
            ) { TermsText() }
            // The error text is shown only when a resource id is present, and it uses the danger
            // color at bodySmall size.
            termsError?.let { error ->
                Text(
                    text = stringResource(error),
                    color = SkTheme.colors.danger,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Any tap on this row toggles marketing consent, because the row owns the click.
        ConsentRow(
            checked = allowEmails,
            onCheckedChange = onAllowEmailsChange,
            wholeRowToggles = true,
        ) { Text(stringResource(R.string.allow_emails)) }
    }
}

/**
 * A row with its label in a weighted slot and a checkbox after it. When [wholeRowToggles] is set,
 * the whole row toggles and the checkbox itself takes no clicks.
 */
@Composable
private fun ConsentRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    wholeRowToggles: Boolean,
    content: @Composable () -> Unit,
) {
    // then() adds the toggleable modifier or an empty Modifier, so the row has the same layout in
    // both modes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (wholeRowToggles) {
                    // Role.Checkbox gives the row checkbox semantics for accessibility services,
                    // and onValueChange receives the inverse of checked.
                    Modifier.toggleable(
                        value = checked,
                        role = Role.Checkbox,
                        onValueChange = onCheckedChange,
                    )
                } else {
                    // With the empty Modifier, the row takes no clicks, and the checkbox handles
                    // toggling itself.
                    Modifier
                },
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With weight 1f, the label takes all the width left after the spacer and the checkbox.
        // The 4dp top padding lowers it relative to the checkbox.
        Box(modifier = Modifier.weight(1f).padding(top = SkSpacing.Xs)) { content() }
        Spacer(Modifier.width(SkSpacing.M))
        // A null onCheckedChange makes the checkbox display-only, so a tap in whole-row mode
        // toggles the value once, through the row.
        Checkbox(
            checked = checked,
            onCheckedChange = if (wholeRowToggles) null else onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = SkTheme.colors.primaryFill),
        )
    }
}

/**
 * Preamble plus linked terms of service and privacy policy, inline.
 */
@Composable
private fun TermsText() {
    val colors = SkTheme.colors
    val linkStyles = TextLinkStyles(style = SpanStyle(color = colors.primary))
    val preamble = stringResource(R.string.accept_terms_preamble)
    val termsLabel = stringResource(R.string.accept_terms_terms)
    val and = stringResource(R.string.accept_terms_join)
    val privacyLabel = stringResource(R.string.accept_terms_privacy)

    // The annotated string is rebuilt only when one of these keys changes, for example after a
    // locale change alters the resource strings.
    val text = remember(preamble, termsLabel, and, privacyLabel, linkStyles) {
        buildAnnotatedString {
            // The spaces around the join word give the sentence "preamble terms join privacy",
            // with each label a separate link.
            append("$preamble ")
            // termsUrl() and privacyUrl() are called only when the remember block runs, not on
            // every recomposition.
            withLink(LinkAnnotation.Url(url = termsUrl(), styles = linkStyles)) {
                append(termsLabel)
            }
            append(" $and ")
            withLink(LinkAnnotation.Url(url = privacyUrl(), styles = linkStyles)) {
                append(privacyLabel)
            }
        }
    }
    // The text color applies to the plain spans. The link spans keep the primary color from
    // linkStyles.
    Text(text = text, color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
}

/** Shown after a successful registration. */
@Composable
public fun RegisterSuccessScreen(onGoToLogin: () -> Unit) {
    // The screen has no state of its own. Its only action is onGoToLogin.
    SkBackground {
        Column(
            modifier = Modifier.fillMaxSize().padding(SkSpacing.Xl),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription marks the icon as decorative, so screen readers skip it.
            Icon(
                imageVector = Icons.Outlined.Email,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = SkTheme.colors.primary,
            )
            Spacer(Modifier.height(SkSpacing.L))
            Text(
                text = stringResource(R.string.registered_title),
                color = SkTheme.colors.textPrimary,
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(SkSpacing.M))
            Text(
                text = stringResource(R.string.registered_text),
                color = SkTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(SkSpacing.Xl))
            // A full-width secondary button that passes taps straight to onGoToLogin.
            SkButton(
                text = stringResource(R.string.open_login),
                onClick = onGoToLogin,
                variant = SkButtonVariant.Secondary,
                fullWidth = true,
            )
        }
    }
}
