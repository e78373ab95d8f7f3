/*
 * Asks the server, each time the activity is created, for the minimum and latest version code and
 * compares them with this build's. Below the minimum, a dialog that cannot be dismissed asks for
 * the update; below the latest, a dismissable one offers it. Its button opens the server's download url.
 */
package app.meldarix.feature.update

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import app.meldarix.BuildConfig
import app.meldarix.R
import app.meldarix.core.util.openUrl
import app.meldarix.data.model.AppVersionInfo
import app.meldarix.di.appContainer

@Composable
fun AppUpdatePrompt() {
    val context = LocalContext.current
    var info by remember { mutableStateOf<AppVersionInfo?>(null) }
    var dismissed by rememberSaveable { mutableStateOf(false) }
    // A failed check shows nothing.
    LaunchedEffect(Unit) { info = runCatching { context.appContainer.appVersion() }.getOrNull() }
    val version = info ?: return
    val required = BuildConfig.VERSION_CODE < version.minVersionCode
    if (!required && (dismissed || BuildConfig.VERSION_CODE >= version.latestVersionCode)) return
    AlertDialog(
        onDismissRequest = { if (!required) dismissed = true },
        properties = DialogProperties(dismissOnBackPress = !required, dismissOnClickOutside = !required),
        confirmButton = {
            TextButton(onClick = { version.url?.let { context.openUrl(it) } }) {
                Text(stringResource(R.string.update_download))
            }
        },
        dismissButton = if (required) null else {
            { TextButton(onClick = { dismissed = true }) { Text(stringResource(R.string.update_later)) } }
        },
        title = { Text(stringResource(if (required) R.string.update_required_title else R.string.update_available_title)) },
        text = { Text(stringResource(if (required) R.string.update_required_text else R.string.update_available_text)) },
    )
}
