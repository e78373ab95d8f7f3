/*
 * Renders the settings tab as a vertically scrolling list of titled groups of rows, backed by a
 * SettingsViewModel built from the app container. The view model supplies the profile, a flag for
 * the account-opening action and a message flow. Rows do one of three things: call the navigation
 * callbacks passed in, call the view model, or launch outside screens through Context helpers. Two
 * local flags, one for logout confirmation and one for support, decide whether a dialog or a
 * bottom sheet is drawn after the scrolling layout. The `selected` parameter highlights only the
 * row whose section matches it, and null highlights none.
 */
package app.meldarix.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.meldarix.R
import app.meldarix.core.util.DEVELOPER_EMAIL
import app.meldarix.core.util.INFO_EMAIL
import app.meldarix.core.util.SUPPORT_EMAIL
import app.meldarix.core.util.openAppSettings
import app.meldarix.core.util.openUrl
import app.meldarix.core.util.privacyUrl
import app.meldarix.core.util.sendEmail
import app.meldarix.core.util.termsUrl
import app.meldarix.di.appContainer
import app.meldarix.feature.search.SheetHeader
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.navigation.OnTabReselected
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * Opt-in is required because ModalBottomSheet is an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onOpenUsage: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenCriteria: () -> Unit,
    selected: SettingsSection? = null
) {
    val container = LocalContext.current.appContainer
    // The initializer lambda runs only when no SettingsViewModel exists yet for the current
    // ViewModelStoreOwner, so the same instance survives recomposition and configuration changes.
    val vm = viewModel { SettingsViewModel(container.account) }
    // Collection pauses while the lifecycle is below STARTED, so profile updates are not consumed
    // in the background.
    val profile by vm.profile.collectAsStateWithLifecycle()
    val isOpeningAccount by vm.isOpeningAccount.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // These flags use remember rather than rememberSaveable, so an open dialog or sheet is closed
    // again after a configuration change.
    var confirmLogout by remember { mutableStateOf(false) }
    var showSupport by remember { mutableStateOf(false) }

    CollectMessages(vm.messages.flow)
    val scrollState = rememberScrollState()
    // This is the same scrollState the Column below scrolls with, so reselecting the tab animates
    // the list back to its top.
    OnTabReselected { scrollState.animateScrollTo(0) }

    // The header slot is empty. The top padding it reports is applied to the Column so that the
    // first item starts below the header area.
    TransparentHeaderLayout(
        { },
    ) { headerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(
                    start = SkSpacing.L,
                    top = headerPadding.calculateTopPadding(),
                    end = SkSpacing.L
                ),
            verticalArrangement = Arrangement.spacedBy(SkSpacing.Xs)
        ) {
            Text(
                stringResource(R.string.tab_settings),
                color = SkTheme.colors.textPrimary,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier
                    .padding(top = SkSpacing.Xl, bottom = SkSpacing.S),
            )

            SettingsGroup(stringResource(R.string.account)) {
                SettingsRow(
                    title = stringResource(R.string.signed_in_as),
                    value = profile?.email ?: "\u2026",
                )
                // The spinner follows isOpeningAccount. The click hands context::openUrl to the
                // view model as a function, so the view model opens the URL without holding a
                // Context.
                SettingsRow(
                    title = stringResource(R.string.open_account_in_browser),
                    trailing = RowTrailing.External,
                    loading = isOpeningAccount,
                    onClick = { vm.openAccountInBrowser(context::openUrl) }
                )
                SettingsRow(
                    title = stringResource(R.string.usage_title),
                    selected = selected == SettingsSection.Usage,
                    onClick = onOpenUsage
                )
                SettingsRow(
                    title = stringResource(R.string.account_settings),
                    selected = selected == SettingsSection.Account,
                    onClick = onOpenAccount
                )
            }

            SettingsGroup(stringResource(R.string.research_settings)) {
                // Both profile and its criteria may be null, and then value stays null. For
                // example, five criteria with three whose state is true give "3/5", and an empty
                // list gives "0/0".
                val criteria = profile?.preferredCriteria
                // Enabled criteria out of all preferred criteria
                val value = criteria?.let { list ->
                    "${list.count { it.state }}/${list.size}"
                }
                SettingsRow(
                    title = stringResource(R.string.criteria_title),
                    value = value,
                    selected = selected == SettingsSection.Criteria,
                    onClick = onOpenCriteria
                )
            }
            SettingsGroup(stringResource(R.string.other_settings)) {
                // Opens the system settings page through the openAppSettings extension on Context,
                // passed as a function reference.
                SettingsRow(
                    title = stringResource(R.string.app_settings),
                    trailing = RowTrailing.External,
                    onClick = context::openAppSettings
                )
                SettingsRow(
                    title = stringResource(R.string.support),
                    onClick = { showSupport = true }
                )
            }
            SettingsGroup(stringResource(R.string.legal_section)) {
                // termsUrl() and privacyUrl() are evaluated at click time, not during composition.
                SettingsRow(
                    title = stringResource(R.string.terms_of_use),
                    trailing = RowTrailing.External,
                    onClick = { context.openUrl(termsUrl()) }
                )
                SettingsRow(
                    title = stringResource(R.string.privacy_policy),
                    trailing = RowTrailing.External,
                    onClick = { context.openUrl(privacyUrl()) }
                )
            }
            Spacer(modifier = Modifier.height(SkSpacing.L))
            // A group with a null title holds the destructive logout row, which has no trailing
            // icon and uses the danger colour. The click only raises the confirmation flag and
            // does not log out directly.
            SettingsGroup(null) {
                SettingsRow(
                    title = stringResource(R.string.logout),
                    trailing = RowTrailing.None,
                    titleColor = SkTheme.colors.danger,
                    onClick = { confirmLogout = true })
            }

            // The bottom bar inset is added so the last row can scroll clear of the navigation
            // bar.
            Spacer(modifier = Modifier.height(SkSpacing.Xl + LocalBottomBarInset.current))
        }
    }

    // The dialog is composed outside the scrolling layout and is shown while confirmLogout is
    // true. Dismissing it, cancelling or confirming all reset the flag.
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            title = { Text(stringResource(R.string.logout)) },
            text = { Text(stringResource(R.string.logout_confirm)) },
            confirmButton = {
                TextButton(onClick = { confirmLogout = false; vm.logout() }) {
                    Text(stringResource(R.string.logout), color = SkTheme.colors.danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmLogout = false }) {
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }

    // The sheet closes through two paths, a system dismiss or the header's close action, and both
    // clear showSupport.
    if (showSupport) {
        ModalBottomSheet(
            onDismissRequest = { showSupport = false },
            containerColor = SkTheme.colors.groupedBackground
        ) {
            // navigationBarsPadding keeps the last contact row above the system navigation bar
            // inside the sheet.
            Column(
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(bottom = SkSpacing.L)
            ) {
                SheetHeader(stringResource(R.string.support_contact_us), { showSupport = false })
                SettingsGroup(null, Modifier.padding(horizontal = SkSpacing.L)) {
                    // Each contact row shows an address as its value and, on click, opens an email
                    // to that same address through sendEmail.
                    SettingsRow(
                        title = stringResource(R.string.support_customer_service),
                        value = SUPPORT_EMAIL,
                        trailing = RowTrailing.None,
                        onClick = { context.sendEmail(SUPPORT_EMAIL) }
                    )
                    SettingsRow(
                        title = stringResource(R.string.support_general_questions),
                        value = INFO_EMAIL,
                        trailing = RowTrailing.None,
                        onClick = { context.sendEmail(INFO_EMAIL) }
                    )
                    SettingsRow(
                        title = stringResource(R.string.support_it_department),
                        value = DEVELOPER_EMAIL,
                        trailing = RowTrailing.None,
                        onClick = { context.sendEmail(DEVELOPER_EMAIL) }
                    )
                }
            }
        }
    }
}
