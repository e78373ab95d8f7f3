/*
 * What SocketService hands on from the server's realtime events.
 */
package app.meldarix.core.realtime

sealed class SocketMessage {
    data class ResearchChanged(
        val researchId: String,
        val status: String?,
        val clearError: Boolean = false,
        val aiScore: Double? = null,
    ) : SocketMessage()

    data class CompareChanged(val compareId: String, val status: String?) : SocketMessage()

    /** The balance or plans changed. */
    data object UserChanged : SocketMessage()

    /** The connection (re)started: anything may have changed meanwhile. */
    data object Resync : SocketMessage()
}
