/*
 * Renders the account settings page as one scrolling column of grouped settings: push
 * notifications, newsletter and reminder opt-outs, a password form or the sign-in provider, AI
 * data-usage consent, and account deletion. Field values and flags come from
 * AccountSettingsViewModel's state and profile flows, collected with lifecycle awareness. AI
 * consent is read from and written to the app container's consent object directly. Two local flags
 * control a confirmation dialog for the password change and a bottom sheet for deletion, and the
 * model's change or delete call runs only after the user confirms there.
 */
package app.meldarix.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.meldarix.R
import app.meldarix.di.appContainer
import app.meldarix.feature.checks.ToggleRow
import app.meldarix.feature.notifications.openNotificationSettings
import app.meldarix.feature.notifications.rememberNotificationsEnabled
import app.meldarix.feature.search.SheetHeader
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkButtonVariant
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.SkTextField
import app.meldarix.ui.components.SlideToConfirm
import app.meldarix.ui.components.SlideToConfirmActionType
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountSettingsScreen(onBack: () -> Unit) {
    val container = LocalContext.current.appContainer
    // The factory lambda runs only when the ViewModel is first created for this owner, so later
    // recompositions reuse the same instance and container.account is passed once.
    val model = viewModel { AccountSettingsViewModel(container.account) }
    val state by model.state.collectAsStateWithLifecycle()
    val profile by model.profile.collectAsStateWithLifecycle()

    // These flags are UI-only state kept here rather than in the model; setting one to true makes
    // the matching dialog or sheet at the end of this function appear.
    var showChangePassword by remember { mutableStateOf(false) }
    var showDelete by remember { mutableStateOf(false) }

    val context = LocalContext.current
    val notificationsEnabled = rememberNotificationsEnabled()

    // AI data-usage consent; can be granted or revoked here.
    val aiConsent = context.appContainer.aiConsent
    // Collecting the consent flow makes the toggle below follow the stored value, including
    // changes made elsewhere in the app.
    val aiConsentGranted by aiConsent.isGranted.collectAsStateWithLifecycle()

    // Called unconditionally, so the model's message flow is handled for as long as this screen is
    // in composition.
    CollectMessages(model.messages.flow)

    TransparentHeaderLayout(
        header = { DetailTopBar(stringResource(R.string.account_settings), onBack) },
        modifier = Modifier.imePadding(),
    ) { headerPadding ->
        Column {
            // Only this inner column scrolls. Its top padding comes from the header layout so the
            // first group starts below the transparent header, and imePadding on the layout keeps
            // the password fields above the keyboard.
            Column(
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = SkSpacing.L, top = headerPadding.calculateTopPadding(), end = SkSpacing.L),
            ) {
                // This row reflects the system notification permission rather than a stored
                // preference. Tapping it opens the system settings through
                // openNotificationSettings, and rememberNotificationsEnabled supplies the on/off
                // label.
                SettingsGroup(title = stringResource(R.string.push_notifications_group)) {
                    SettingsRow(
                        title = stringResource(R.string.push_notifications_row),
                        onClick = { openNotificationSettings(context) },
                        value = stringResource(
                            if (notificationsEnabled) R.string.push_notifications_on
                            else R.string.push_notifications_off,
                        ),
                        trailing = RowTrailing.External,
                        showDivider = false,
                    )
                }
                // The explanatory hint is shown only while system notifications are off.
                if (!notificationsEnabled) {
                    Text(
                        stringResource(R.string.push_notifications_off_hint),
                        color = SkTheme.colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                    )
                }

                Spacer(Modifier.height(SkSpacing.L))
                SettingsGroup(title = stringResource(R.string.notifications)) {
                    // A null notifications value means the settings have not loaded yet. A single
                    // loading row stands in for both toggles until the value arrives.
                    val n = state.notifications
                    if (n == null) {
                        SettingsRow(title = stringResource(R.string.loading), loading = true, showDivider = false)
                    } else {
                        // The stored fields are opt-outs, so the switch shows their negation and
                        // the callback negates back. For example, turning the newsletter switch on
                        // (it = true) stores isUnsubscribedFromNewsletter = false through the
                        // transform passed to updateNotifications.
                        ToggleRow(
                            stringResource(R.string.newsletter_toggle),
                            !n.isUnsubscribedFromNewsletter,
                            { model.updateNotifications { s -> s.copy(isUnsubscribedFromNewsletter = !it) } },
                        )
                        // Same inversion as the newsletter toggle: a checked switch means
                        // isUnsubscribedFromReminders is false.
                        ToggleRow(
                            stringResource(R.string.reminders_toggle),
                            !n.isUnsubscribedFromReminders,
                            { model.updateNotifications { s -> s.copy(isUnsubscribedFromReminders = !it) } },
                        )
                    }
                }

                // The whole password group is left out while profile is null. isLocalAccount then
                // chooses between the password form and a read-only provider row.
                profile?.let { p ->
                    if (p.isLocalAccount) {
                        SettingsGroup(title = stringResource(R.string.password_management)) {
                            Column(Modifier.padding(SkSpacing.L), verticalArrangement = Arrangement.spacedBy(SkSpacing.M)) {
                                SkTextField(state.currentPassword, model::onCurrentPassword, stringResource(R.string.current_password), placeholder = stringResource(R.string.enter_current_password), isPassword = true)
                                SkTextField(state.newPassword, model::onNewPassword, stringResource(R.string.new_password), placeholder = stringResource(R.string.enter_new_password), isPassword = true)
                                // rules is part of state, so the checklist redraws as the new
                                // password is typed.
                                PasswordChecklist(state.rules)
                                // The mismatch error appears only once the repeat field has text,
                                // so an empty field is never flagged. passwordsMatch itself comes
                                // from state.
                                SkTextField(state.repeatPassword, model::onRepeatPassword, stringResource(R.string.repeat_new_password), placeholder = stringResource(R.string.retype_new_password), isPassword = true,
                                    error = if (state.repeatPassword.isNotEmpty() && !state.passwordsMatch) stringResource(R.string.passwords_dont_match) else null,
                                    imeAction = ImeAction.Done)
                                // The button only opens the confirmation dialog; the model call
                                // happens there. It stays disabled until canChangePassword holds
                                // and shows progress while isChangingPassword is true.
                                SkButton(stringResource(R.string.change_password), onClick = { showChangePassword = true }, enabled = state.canChangePassword, loading = state.isChangingPassword)
                            }
                        }
                    } else {
                        SettingsGroup(title = stringResource(R.string.password_management)) {
                            // Known provider ids map to display names, and any other id is shown
                            // as stored, so "github" would appear as "github".
                            SettingsRow(stringResource(R.string.registered_via), value = when (p.provider) {
                                "google" -> "Google"
                                "apple" -> "Apple"
                                else -> p.provider
                            }, showDivider = false)
                        }
                    }
                }

                Spacer(Modifier.height(SkSpacing.L))
                SettingsGroup(title = null) {
                    ToggleRow(
                        label = stringResource(R.string.ai_consent_settings_toggle),
                        checked = aiConsentGranted,
                        onToggle = { on -> if (on) aiConsent.grant() else aiConsent.revoke() },
                    )
                }
                Text(
                    text = stringResource(R.string.ai_consent_providers),
                    color = SkTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                )

                Spacer(Modifier.height(SkSpacing.L))
                SettingsGroup(title = null) {
                    // Tapping only opens the deletion sheet; nothing is deleted until the slider
                    // is confirmed.
                    SettingsRow(stringResource(R.string.delete_account), onClick = { showDelete = true }, titleColor = SkTheme.colors.danger, trailing = RowTrailing.None, showDivider = false)
                }
                // The bottom bar inset is added so the last row can scroll clear of the app's
                // bottom bar.
                Spacer(Modifier.height(SkSpacing.Xl + LocalBottomBarInset.current))
            }
        }
    }

    // Confirmation before changing the password
    if (showChangePassword) {
        // Confirming hides the dialog before calling changePassword. Dismissing, Cancel or an
        // outside tap only hide it.
        AlertDialog(
            onDismissRequest = { showChangePassword = false },
            confirmButton = {
                TextButton(onClick = {
                    showChangePassword = false
                    model.changePassword()
                }) { Text(stringResource(R.string.change)) }
            },
            dismissButton = {
                TextButton(onClick = { showChangePassword = false }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.change_password)) },
            text = { Text(stringResource(R.string.change_password_confirm)) },
        )
    }

    if (showDelete) {
        // Dismiss requests are ignored while isDeleting is true, so back or a swipe down cannot
        // close the sheet while the request runs. skipPartiallyExpanded opens the sheet at full
        // height.
        ModalBottomSheet(
            onDismissRequest = { if (!state.isDeleting) showDelete = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = SkTheme.colors.groupedBackground,
        ) {
            Column(
                Modifier.navigationBarsPadding().padding(horizontal = SkSpacing.L).padding(bottom = SkSpacing.L),
                verticalArrangement = Arrangement.spacedBy(SkSpacing.M),
            ) {
                SheetHeader(stringResource(R.string.delete_account), onClose = { if (!state.isDeleting) showDelete = false })
                // What goes with the account: an intro line, then one bullet per kind of data.
                SkCard {
                    Text(stringResource(R.string.delete_account_intro), color = SkTheme.colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(SkSpacing.S))
                    listOf(
                        R.string.delete_researches,
                        R.string.delete_compares,
                        R.string.delete_chats,
                        R.string.delete_criteria,
                        R.string.delete_plans,
                        R.string.delete_sessions,
                    ).forEach { res ->
                        Text(
                            "\u2022  " + stringResource(res),
                            modifier = Modifier.padding(vertical = 2.dp),
                            color = SkTheme.colors.textPrimary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                SkAlertBox(stringResource(R.string.delete_irreversible), kind = AlertKind.Danger)
                // Deletion requires a deliberate slide gesture. enabled and loading are both tied
                // to isDeleting, which blocks a second slide while the first request is in flight.
                SlideToConfirm(
                    text = stringResource(R.string.delete_account_confirm),
                    contentDescription = stringResource(R.string.delete_account_confirm),
                    onConfirm = { model.deleteAccount() },
                    enabled = !state.isDeleting,
                    loading = state.isDeleting,
                    actionType = SlideToConfirmActionType.Destructive,
                )
                // Cancel is disabled during deletion, in line with the sheet's dismiss handling
                // above.
                SkButton(stringResource(R.string.cancel), onClick = { showDelete = false }, variant = SkButtonVariant.Outline, enabled = !state.isDeleting)
            }
        }
    }
}

/**
 * Draws a title, then one row per password rule in a fixed order: minimum length, Latin letter,
 * digit, special character. Each rule pairs its Boolean from PasswordRules with a string resource,
 * and the Boolean alone chooses the icon and text color.
 */
@Composable
fun PasswordChecklist(rules: PasswordRules) {
    Column {
        Text(stringResource(R.string.password_hint_title), color = SkTheme.colors.textSecondary, style = MaterialTheme.typography.labelMedium)
        listOf(
            rules.minChars to R.string.pwd_min_chars,
            rules.latinLetter to R.string.pwd_latin_letter,
            rules.digit to R.string.pwd_digit,
            rules.specialChar to R.string.pwd_special_char,
        ).forEach { (ok, res) ->
            Row(modifier = Modifier.padding(top = SkSpacing.Xs), verticalAlignment = Alignment.CenterVertically) {
                // A met rule shows a green check and an unmet one a hollow circle. The icons have
                // no content description, so accessibility services read only the row's text.
                if (ok) Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = SkTheme.colors.success)
                else Icon(Icons.Outlined.Circle, contentDescription = null, modifier = Modifier.size(16.dp), tint = SkTheme.colors.textTertiary)
                Spacer(Modifier.width(SkSpacing.S))
                // The label moves from the secondary to the primary text color once its rule is
                // met, matching the icon change.
                Text(stringResource(res), color = if (ok) SkTheme.colors.textPrimary else SkTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
