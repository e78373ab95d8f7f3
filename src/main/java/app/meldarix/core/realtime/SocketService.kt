/*
 * Keeps one socket.io connection to the server's event namespace open while the app wants it, and
 * turns server events into SocketMessage values on a shared flow. start, pause and stop set
 * whether a connection is wanted. connect builds a fresh socket carrying the current bearer token,
 * and each listener is tagged with a connection id so that events from a retired socket are
 * dropped. A disconnect schedules a delayed retry that refreshes the session first, a connection
 * that lasts ten seconds resets the backoff, and a switch of default network forces an immediate
 * reconnect.
 */
package app.meldarix.core.realtime

import app.meldarix.BuildConfig
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.SystemClock
import app.meldarix.core.storage.TokenStore
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONObject

class SocketService(
    context: Context,
    private val tokens: TokenStore,
    private val scope: CoroutineScope,
    private val refreshSession: suspend () -> Unit,
) {
    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    /**
     * The extra buffer lets tryEmit return without suspending while up to 32 messages wait for
     * slow collectors; once the buffer is full, tryEmit returns false.
     */
    private val _messages = MutableSharedFlow<SocketMessage>(extraBufferCapacity = 32)
    val messages: SharedFlow<SocketMessage> = _messages.asSharedFlow()

    /**
     * A read timeout of zero disables it, so OkHttp does not close a websocket that is simply
     * idle.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    private var socket: Socket? = null
    /**
     * Both connect and retire increment this, and onMain runs a listener's work only while the id
     * it captured still matches.
     */
    private var connectionId = 0

    private var wanted = false
    private var reconnectAttempt = 0
    private var reconnectJob: Job? = null
    private var stableJob: Job? = null
    /**
     * Holds the elapsedRealtime value taken at pause; start uses it to measure how long the app
     * was away.
     */
    private var pausedAt: Long? = null
    private var pauseJob: Job? = null
    /**
     * Holds the last default network reported, so onNetworkAvailable can tell a switch from a
     * repeat.
     */
    private var currentNetwork: Network? = null

    init {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        cm?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The callback's work is launched into scope, so it touches the service state from
                // there.
                scope.launch { onNetworkAvailable(network) }
            }
        })
    }

    /**
     * For example, if the app resumes 4 s after pause with a live socket, awayMs is 4000, which is
     * within 10000, so only a Resync is emitted; after 30 s the socket is rebuilt instead.
     */
    fun start() {
        pauseJob?.cancel()
        pauseJob = null
        wanted = true
        val awayMs = pausedAt?.let { SystemClock.elapsedRealtime() - it }
        pausedAt = null
        when {
            socket == null -> connect()
            awayMs != null && awayMs > STALE_AFTER_BACKGROUND_MS -> reconnectNow()
            _isConnected.value -> _messages.tryEmit(SocketMessage.Resync)
        }
    }

    /**
     * The socket stays up for BACKGROUND_GRACE_MS, which is 60 s, before stop runs; a start within
     * that window cancels the pending stop.
     */
    fun pause() {
        pausedAt = SystemClock.elapsedRealtime()
        pauseJob?.cancel()
        pauseJob = scope.launch {
            delay(BACKGROUND_GRACE_MS)
            stop()
        }
    }

    fun stop() {
        pauseJob?.cancel()
        pauseJob = null
        pausedAt = null
        wanted = false
        reconnectJob?.cancel()
        reconnectJob = null
        reconnectAttempt = 0
        retire()
    }

    private fun retire() {
        // Bumping the id before detaching the socket means that callbacks already queued from the
        // old socket no longer match and do nothing.
        connectionId++
        stableJob?.cancel()
        socket?.off()
        socket?.disconnect()
        socket = null
        _isConnected.value = false
    }

    private fun connect() {
        // With no token, no socket is built, so socket stays null and the next start tries again.
        val bearer = tokens.accessToken ?: return
        val id = ++connectionId

        val options = IO.Options.builder()
            .setPath("/socket.io/")
            .setTransports(arrayOf("websocket"))
            // Reconnection is managed here (a fresh socket per attempt) so each
            // one can carry the refreshed token — see handleDisconnect.
            .setReconnection(false)
            .setExtraHeaders(mapOf("Authorization" to listOf("Bearer $bearer")))
            .build()
        // Sharing the client applies the disabled read timeout to both the polling and the
        // websocket transports.
        options.callFactory = client
        options.webSocketFactory = client

        val s = IO.socket(URI.create("${serverOrigin()}$NAMESPACE"), options)
        s.on(Socket.EVENT_CONNECT) { onMain(id) { handleConnect() } }
        s.on(Socket.EVENT_DISCONNECT) { onMain(id) { handleDisconnect() } }
        s.on(Socket.EVENT_CONNECT_ERROR) { onMain(id) { handleDisconnect() } }
        s.on("error") { onMain(id) { handleDisconnect() } }

        s.on("ws.research.statusUpdate") { args ->
            emit(id, args, "researchId") { payload, researchId ->
                SocketMessage.ResearchChanged(researchId, optStringOrNull(payload, "status"), clearError = true)
            }
        }
        s.on("ws.research.fail") { args ->
            emit(id, args, "researchId") { _, researchId -> SocketMessage.ResearchChanged(researchId, "error", clearError = true) }
        }
        s.on("ws.ai.reviewReady") { args ->
            emit(id, args, "researchId") { payload, researchId ->
                val aiScore = payload.optJSONObject("result")?.let { result ->
                    result.optDouble("aiScore").let { if (it.isNaN()) null else it }
                }
                SocketMessage.ResearchChanged(researchId, "done", aiScore = aiScore)
            }
        }
        s.on("ws.compare.statusUpdate") { args ->
            emit(id, args, "compareId") { payload, compareId ->
                SocketMessage.CompareChanged(compareId, optStringOrNull(payload, "status"))
            }
        }
        s.on("ws.user.payment.processed") { onMain(id) { _messages.tryEmit(SocketMessage.UserChanged) } }
        s.on("ws.user.availableResearchChange") { onMain(id) { _messages.tryEmit(SocketMessage.UserChanged) } }

        socket = s
        s.connect()
    }

    private fun handleConnect() {
        val s = socket ?: return
        // A queued connect event can arrive after the socket has already dropped, so the state is
        // checked again here.
        if (!s.connected()) return
        _isConnected.value = true
        stableJob?.cancel()
        stableJob = scope.launch {
            delay(STABLE_CONNECTION_MS)
            // The backoff resets only if the connection is still up after 10 s, so a socket that
            // keeps flapping keeps lengthening its delay.
            if (_isConnected.value) reconnectAttempt = 0
        }
        _messages.tryEmit(SocketMessage.Resync)
    }

    private fun onNetworkAvailable(network: Network) {
        val previous = currentNetwork
        currentNetwork = network
        if (!wanted) return
        // Reconnect immediately on a network switch; otherwise only when
        // we're actually disconnected.
        val changed = previous != null && previous != network
        // The first callback after construction has a null previous network, so it reconnects only
        // if the socket is disconnected.
        when {
            changed -> reconnectNow()
            !_isConnected.value -> reconnectNow()
        }
    }

    private fun reconnectNow() {
        reconnectJob?.cancel()
        reconnectJob = null
        reconnectAttempt = 0
        retire()
        connect()
    }

    private fun handleDisconnect() {
        _isConnected.value = false
        stableJob?.cancel()
        // Disconnect, connect-error and error events all arrive here, and the reconnectJob check
        // folds several events from one failure into a single retry.
        if (!wanted || reconnectJob != null) return

        val attempt = (reconnectAttempt + 1).coerceAtMost(10)
        reconnectAttempt = attempt
        reconnectJob = scope.launch {
            // Attempt n waits n seconds, capped at ten, so the delays run 1 s, 2 s and so on up to
            // 10 s, then stay at 10 s.
            delay(attempt * 1000L)
            // 1. refresh the stored access token; 2. open a fresh socket with it.
            runCatching { refreshSession() }
            // runCatching also catches a cancellation by reconnectNow, which must end this retry.
            ensureActive()
            // This is cleared before reconnecting, so a disconnect of the new socket can schedule
            // its own retry.
            reconnectJob = null
            if (!wanted) return@launch
            retire()
            connect()
        }
    }

    private fun onMain(id: Int, block: () -> Unit) {
        // The id is compared when the launched block runs, not when the event arrives.
        scope.launch { if (id == connectionId) block() }
    }

    private fun emit(
        id: Int,
        args: Array<Any?>,
        idKey: String,
        make: (JSONObject, String) -> SocketMessage,
    ) {
        // The payload must be the first argument, as a JSONObject with a non-empty id, or the
        // event is ignored; the message is built on the socket's thread, and only the emission is
        // deferred.
        val payload = args.firstOrNull() as? JSONObject ?: return
        val entityId = optStringOrNull(payload, idKey) ?: return
        val message = make(payload, entityId)
        onMain(id) { _messages.tryEmit(message) }
    }

    private fun optStringOrNull(json: JSONObject, key: String): String? =
        if (json.has(key) && !json.isNull(key)) json.optString(key).takeIf { it.isNotEmpty() } else null

    private companion object {
        const val TAG = "MeldaRixSocket"
        const val NAMESPACE = "/events"
        const val STABLE_CONNECTION_MS = 10_000L
        const val STALE_AFTER_BACKGROUND_MS = 10_000L
        const val BACKGROUND_GRACE_MS = 60_000L

        fun serverOrigin(): String {
            val uri = URI.create(BuildConfig.API_BASE_URL)
            // Only the scheme and authority are kept, so the path is dropped and NAMESPACE is
            // appended to the origin.
            return "${uri.scheme}://${uri.authority}"
        }
    }
}
