/*
 * Posts a high-importance system notification when a Research or Compare report finishes, or when
 * a caller supplies its own text. The constructor registers the notification channel first, so
 * later posts always have a channel to target. Both public entry points check the notification
 * permission and then funnel into show(). show() builds a per-report tag, drops repeats within a
 * ten-minute window, and posts with a tap intent that opens MainActivity carrying the report's
 * kind and id. The recentlyShown map is the only shared state, and it is guarded by the object's
 * monitor.
 */
package app.meldarix.core.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.meldarix.MainActivity
import app.meldarix.R
import java.util.HashMap

/**
 * Posts system notifications for finished Research and Compare reports.
 * Tapping one opens [MainActivity] with the report's type and id as extras.
 */
class CompletionNotifications(private val context: Context) {

    init {
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_completions),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = context.getString(R.string.notification_channel_completions_description)
        }
        // Creating a channel whose id already exists is allowed, so building a second instance
        // does no harm.
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /**
     * Only the runtime POST_NOTIFICATIONS grant is checked; channel or app-level blocking is not
     * consulted here.
     */
    fun canNotify(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /** Local "done" notification for a report that reached a terminal state. */
    fun notifyCompletion(destination: CompletionDestination, isError: Boolean) {
        if (!canNotify()) return
        // Picks a pair of string resource ids (title, body) by report kind and outcome, for
        // example a failed Compare gives the compare_failed pair.
        val (titleRes, bodyRes) = when (destination) {
            is CompletionDestination.Research ->
                if (isError) R.string.notification_research_failed_title to R.string.notification_research_failed_body
                else R.string.notification_research_done_title to R.string.notification_research_done_body

            is CompletionDestination.Compare ->
                if (isError) R.string.notification_compare_failed_title to R.string.notification_compare_failed_body
                else R.string.notification_compare_done_title to R.string.notification_compare_done_body

            // Billing never posts a completion notification.
            CompletionDestination.Billing -> return
        }
        show(destination, context.getString(titleRes), context.getString(bodyRes))
    }

    /** A notification that brings its own text. */
    fun notifyRemote(destination: CompletionDestination, title: String, body: String?) {
        // title and body are shown as given; a null body leaves the content text unset.
        if (!canNotify()) return
        show(destination, title, body)
    }

    /** Synchronized so that concurrent calls for the same report can't both pass the dedup check. */
    @Synchronized
    private fun show(destination: CompletionDestination, title: String, body: String?) {
        val kind = when (destination) {
            is CompletionDestination.Research -> "Research"
            is CompletionDestination.Compare -> "Compare"
            CompletionDestination.Billing -> "Billing"
        }
        // For example, Research with id 42 gives the tag "research-42", used both as the dedup key
        // and as the notification tag.
        val tag = "${kind.lowercase()}-${destination.id}"

        // Drop a second notification for the same report within [DEDUP_WINDOW_MS].
        val now = SystemClock.elapsedRealtime()
        // Prunes entries older than the window before testing. With a post at t=0, a call at
        // t=300000 ms is dropped, but a call at t=700000 ms finds the entry removed and posts
        // again.
        recentlyShown.values.removeAll { now - it > DEDUP_WINDOW_MS }
        if (tag in recentlyShown) return
        recentlyShown[tag] = now

        val intent = Intent(context, MainActivity::class.java).apply {
            // Unique per report so one notification's extras don't leak into another.
            action = tag
            putExtra("completionType", kind)
            putExtra("completionId", destination.id)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // The tag's hash is the request code, and with FLAG_UPDATE_CURRENT a matching pending
        // intent gets the newest extras instead of keeping stale ones.
        val pending = PendingIntent.getActivity(
            context,
            tag.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_meldarix)
            .setColor(ContextCompat.getColor(context, R.color.notification_accent))
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .build()

        // The system identifies a notification by tag plus id, so with the shared id 0, posting
        // the same tag replaces the existing notification.
        try {
            // Tag collapses any retried/duplicate delivery for the same report.
            NotificationManagerCompat.from(context).notify(tag, NOTIFICATION_ID, notification)
        } catch (_: SecurityException) {
            // POST_NOTIFICATIONS revoked between check and post — drop silently.
        }
    }

    companion object {
        const val CHANNEL_ID = "completions"
        private const val NOTIFICATION_ID = 0

        /** How long a report's notification is suppressed as a duplicate after it posts. */
        private const val DEDUP_WINDOW_MS = 10 * 60 * 1000L
    }

    /** Per-report (tag) last-shown timestamps for [DEDUP_WINDOW_MS]. */
    private val recentlyShown = HashMap<String, Long>()
}
