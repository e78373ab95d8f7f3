/*
 * Provides two sharing helpers. One sends plain text through the system share chooser. The other
 * creates a ReportSharer from the account in the app container, the current context, a coroutine
 * scope and the snackbar host state, and keeps it across recompositions.
 */
package app.meldarix.feature.share

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

import app.meldarix.di.appContainer
import app.meldarix.ui.components.LocalSnackbarHostState

/**
 * Builds a `text/plain` share of [text], optionally with a [subject], and opens the system share
 * sheet titled [chooserTitle]. Any failure to start it is ignored.
 */
fun Context.shareText(
    text: String,
    subject: String? = null,
    chooserTitle: String? = null,
) {
  val send =
      Intent(Intent.ACTION_SEND)
          .setType("text/plain")
          .putExtra(Intent.EXTRA_TEXT, text)
          .apply { if (subject != null) putExtra(Intent.EXTRA_SUBJECT, subject) }
  // Any exception from creating or starting the chooser is swallowed, so the caller gets no error
  // signal.
  runCatching { startActivity(Intent.createChooser(send, chooserTitle)) }
}

/**
 * Resolves a [ReportSharer] for the current composition from the app's account, the live
 * context, a coroutine scope and the snackbar host.
 */
@Composable
fun rememberReportSharer(): ReportSharer {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  val snackbarHostState = LocalSnackbarHostState.current
  // The sharer is rebuilt only when the context, scope or snackbar host state changes; otherwise
  // the same instance is returned.
  return remember(context, scope, snackbarHostState) {
    ReportSharer(
        account = context.appContainer.account,
        context = context,
        scope = scope,
        snackbarHostState = snackbarHostState,
    )
  }
}
