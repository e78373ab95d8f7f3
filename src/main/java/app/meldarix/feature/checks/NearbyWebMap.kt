/*
 * Shows a hotel and its nearby hotels on a map drawn by a bundled web page inside a WebView, which
 * loads the page from a virtual https host through WebViewAssetLoader. The composable builds one
 * JSON state object holding theme colours, system bar insets, the avatar photo, the selection, the
 * centre and the pins. Once the page calls onReady through the MeldaRixMap JavaScript bridge, that
 * state is pushed with skMap.render, and it is pushed again whenever it changes. Bridge callbacks
 * are posted to the main thread, where they set Compose state or map a tapped id back to a Hotel
 * for onSelect. A loading overlay covers the map until the page reports it was shown or a timeout
 * passes. The avatar photo loads asynchronously, so early renders carry a null photo and a later
 * render carries the image.
 */
package app.meldarix.feature.checks

import app.meldarix.BuildConfig
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewAssetLoader

import app.meldarix.core.util.formatScore
import app.meldarix.core.util.hotelImageUrl
import app.meldarix.data.model.Hotel
import app.meldarix.data.model.NearbyHotels
import app.meldarix.ui.theme.SkTheme
import app.meldarix.ui.theme.scoreColor

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap

import java.io.ByteArrayOutputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Map of a hotel and its nearby hotels, drawn by a bundled web page running
 * in an in-app WebView.
 *
 * Data is pushed in as a single JSON blob (`skMap.render(state)`) rather than
 * per-feature JS calls, which keeps the JS generic over any number of pins.
 */
@Composable
fun HotelsWebMap(
    data: NearbyHotels?,
    selectedId: String?,
    onSelect: (Hotel?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val colors = SkTheme.colors
    // A background luminance below 0.5 counts as dark theme, and this flag drives the page URL,
    // the state's dark field and the loader background.
    val dark = colors.background.luminance() < 0.5f
    // The hotel plus every nearby hotel that has coordinates, without duplicates.
    val allHotels = remember(data) {
        ((data?.hotel?.let { listOf(it) } ?: emptyList()) + (data?.nearby ?: emptyList()))
            .filter { it.placeCoordinates != null }
            .distinctBy { it.id }
    }
    // These two states let the WebView callbacks, which are captured only once inside remember,
    // read the latest hotel list and onSelect instead of those from the first composition.
    val currentHotels by rememberUpdatedState(allHotels)
    val currentOnSelect by rememberUpdatedState(onSelect)

    // The hotel's photo as a data URL for the avatar marker.
    val hotelPlaceId = data?.hotel?.placeId
    // The photo is keyed by placeId, while pins and selection use id; it stays null until the
    // image has loaded and been encoded.
    val avatarDataUrl = rememberMarkerPhotoDataUrl(hotelPlaceId, AvatarSizeDp)

    var mapReady by remember { mutableStateOf(false) }
    var mapShown by remember { mutableStateOf(false) }
    // Build the WebView once, not on every recomposition.
    val webView = remember {
        // The dark flag is captured only here, so the URL parameter and the WebView background
        // keep their first value; later theme changes reach the page only through the state's dark
        // field.
        createMapWebView(
            context = context,
            dark = dark,
            onReady = {
                mapReady = true
            },
            onShown = {
                mapShown = true
            },
            onSelect = { id ->
                currentOnSelect(currentHotels.firstOrNull { it.id == id })
            },
        )
    }
    DisposableEffect(webView) {
        // The WebView is destroyed when this composable leaves the composition.
        onDispose { webView.destroy() }
    }
    // Hide the loader after a while even if the page never reports it was shown.
    LaunchedEffect(Unit) {
        // This runs once on entering the composition; after 10,000 ms it sets mapShown whether or
        // not the page called onShown.
        delay(SHOW_TIMEOUT_MS)
        mapShown = true
    }

    // System bar insets, handed to the page in dp.
    val systemBars = WindowInsets.systemBars
    // Pixel insets are converted to dp, so 84 px at density 2.625 becomes 32 dp; the list order is
    // top, bottom, left, right, and it is read by index below.
    val insets = with(density) {
        listOf(
            systemBars.getTop(this).toDp(),
            systemBars.getBottom(this).toDp(),
            systemBars.getLeft(this, layoutDirection).toDp(),
            systemBars.getRight(this, layoutDirection).toDp(),
        )
    }
    // Centre on the hotel if it has coordinates, otherwise on the first pin.
    val hintHotel = data?.hotel?.takeIf { it.placeCoordinates != null } ?: allHotels.firstOrNull()
    val hintId = hintHotel?.id
    // The state is rebuilt on every recomposition, but JsonObject compares by content, so the
    // effect below restarts only when some value actually differs.
    val state = buildJsonObject {
        put("dark", dark)
        putJsonObject("colors") {
            put("primaryFill", css(colors.primaryFill))
            put("cardBorder", css(colors.cardBorder))
            put("fieldBorder", css(colors.fieldBorder))
        }
        putJsonObject("insets") {
            put("top", insets[0].value)
            put("bottom", insets[1].value)
            put("left", insets[2].value)
            put("right", insets[3].value)
        }
        put("photo", avatarDataUrl)
        // A null selectedId or centerId is written as JSON null.
        put("selectedId", selectedId)
        put("centerId", hintId)
        putJsonArray("pins") {
            for (hotel in allHotels) {
                // allHotels keeps only hotels that have coordinates, so this assertion holds for
                // every pin.
                val coordinates = hotel.placeCoordinates!!
                val rating = hotel.providerRating
                addJsonObject {
                    put("id", hotel.id)
                    put("lat", coordinates.latitude)
                    put("lng", coordinates.longitude)
                    put("current", hotel.id == data?.hotel?.id)
                    put(
                        "kind",
                        when {
                            // The current hotel always gets the avatar even if it has a rating;
                            // other hotels become dots only when providerRating is null.
                            hotel.id == data?.hotel?.id -> "avatar"
                            // Without a rating the pin is a plain dot.
                            rating == null -> "dot"
                            else -> "score"
                        },
                    )
                    // The label and colour are computed for every kind, so formatScore and
                    // scoreColor also receive null ratings.
                    put("label", formatScore(rating))
                    put("color", css(scoreColor(rating)))
                }
            }
        }
    }
    // Push the whole state to the page once it is ready.
    LaunchedEffect(mapReady, state) {
        // While the page is not ready nothing is sent; when mapReady becomes true the key changes
        // and the latest state goes out, so no update is lost.
        if (mapReady) {
            // The JSON is spliced in as an object literal, and the window.skMap guard makes the
            // call do nothing if the page has not defined it; the result is ignored.
            webView.evaluateJavascript("window.skMap && window.skMap.render($state)", null)
        }
    }

    Box(modifier = modifier) {
        // The factory hands over the remembered instance and there is no update block, so every
        // change reaches the page through evaluateJavascript.
        AndroidView(
            factory = { webView },
            modifier = Modifier.fillMaxSize(),
        )
        // The overlay starts visible with no enter animation and fades out over 250 ms once
        // mapShown turns true.
        AnimatedVisibility(
            visible = !mapShown,
            enter = EnterTransition.None,
            exit = fadeOut(tween(250)),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(mapBackground(dark))
                    // Keep taps away from the WebView while the loader is shown.
                    .pointerInput(Unit) {
                        awaitEachGesture {
                            // Every first touch is consumed, so no gesture reaches the map
                            // underneath while the overlay is up.
                            awaitFirstDown().consume()
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    color = colors.primary,
                )
            }
        }
    }
}

// --- WebView ----------------------------------------------------------------

private val AvatarSizeDp = 45.dp

// After this long the loading overlay is hidden even if the page never
// reported that the map was shown.
private const val SHOW_TIMEOUT_MS = 10_000L

// Virtual host the bundled map assets are served from.
private const val ASSETS_HOST = "appassets.androidplatform.net"

// Zoom levels handed to the map page.
private const val DEFAULT_MAP_ZOOM = 14
private const val MIN_MAP_ZOOM = 9
private const val MAX_MAP_ZOOM = 17

/**
 * Builds a WebView that serves the bundled page, bridges its callbacks and keeps navigation to the
 * asset host; it must run on the main thread because it constructs a View.
 */
@SuppressLint("SetJavaScriptEnabled")
private fun createMapWebView(
    context: Context,
    dark: Boolean,
    onReady: () -> Unit,
    onShown: () -> Unit,
    onSelect: (String?) -> Unit,
): WebView {
    // This is a static setting, so it applies to every WebView in the process.
    WebView.setWebContentsDebuggingEnabled(false)
    val assetLoader = WebViewAssetLoader.Builder()
        .setDomain(ASSETS_HOST)
        .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
        .build()

    return WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // Paint the map background before the page has drawn anything.
        setBackgroundColor(mapBackground(dark).toArgb())
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        // JavaScript is needed for the page; file and content access stay off because assets come
        // through the loader, and zooming is left to the page.
        settings.javaScriptEnabled = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false

        // Bridge methods run on a WebView background thread, so every callback is posted to this
        // main-thread handler before it touches Compose state.
        val main = Handler(Looper.getMainLooper())
        // Callbacks from the page arrive on a binder thread; hop to the main thread.
        addJavascriptInterface(
            object {
                // Each bridge method returns post's result, which is true when the callback was
                // queued.
                @JavascriptInterface
                fun onReady(): Boolean = main.post { onReady.invoke() }

                @JavascriptInterface
                fun onShown(): Boolean = main.post { onShown.invoke() }

                @JavascriptInterface
                fun onSelect(id: String): Boolean = main.post { onSelect.invoke(id.ifEmpty { null }) }
            },
            "MeldaRixMap",
        )

        webViewClient = object : WebViewClient() {
            // Paths that the loader does not handle return null, which lets the WebView load them
            // normally.
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest,
            ): WebResourceResponse? = assetLoader.shouldInterceptRequest(request.url)

            // Only the bundled assets load inside this WebView; any other link
            // is handed to an external app.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                // Links on the asset host stay in the WebView, and any other host is sent to an
                // ACTION_VIEW intent.
                if (request.url.host == ASSETS_HOST) return false
                try {
                    view.context.startActivity(
                        Intent(Intent.ACTION_VIEW, request.url)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                } catch (_: ActivityNotFoundException) {
                    // No app can take the link — nothing to open it with.
                }
                // Returning true stops in-WebView navigation whether or not an app accepted the
                // link.
                return true
            }
        }

        // Map options travel as query parameters.
        val url = Uri.parse("https://$ASSETS_HOST/assets/map/index.html").buildUpon()
            .appendQueryParameter("dark", if (dark) "1" else "0")
            .appendQueryParameter("zoom", DEFAULT_MAP_ZOOM.toString())
            .appendQueryParameter("minZoom", MIN_MAP_ZOOM.toString())
            .appendQueryParameter("maxZoom", MAX_MAP_ZOOM.toString())
            .build()
            .toString()
        // The page starts loading before the view is attached, and it signals readiness later
        // through the onReady bridge method.
        loadUrl(url)
    }
}

// --- pin photo marker -------------------------------------------------------

// Loads the hotel photo and turns it into a JPEG data URL; null until loaded.
@Composable
private fun rememberMarkerPhotoDataUrl(
    placeId: String?,
    size: Dp,
): String? {
    val context = LocalContext.current
    // For example, 45 dp at density 3 is 135 px, and the image is requested at twice that, 270 px.
    val sizePx = with(LocalDensity.current) { size.roundToPx() }
    // Keying on placeId resets the photo to null whenever the hotel changes.
    val photoDataUrl = remember(placeId) {
        mutableStateOf<String?>(null)
    }
    LaunchedEffect(placeId) {
        // A null placeId, or a null image URL on the next line, leaves the photo null.
        val currentPlaceId = placeId ?: return@LaunchedEffect
        val url = hotelImageUrl(BuildConfig.API_BASE_URL, currentPlaceId) ?: return@LaunchedEffect
        val result = SingletonImageLoader.get(context).execute(
            ImageRequest.Builder(context)
                .data(url)
                .size(sizePx * 2)
                .allowHardware(false)
                .build(),
        )
        // A failed or non-success load returns without a photo, leaving the value null.
        val bitmap = (result as? SuccessResult)?.image?.toBitmap() ?: return@LaunchedEffect

        // Compression to JPEG at quality 85 and Base64 with NO_WRAP, which keeps line breaks out
        // of the URL, run on the IO dispatcher, and the result is assigned back on the effect's
        // own context.
        photoDataUrl.value = withContext(Dispatchers.IO) {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            "data:image/jpeg;base64,${Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)}"
        }
    }
    return photoDataUrl.value
}

// --- helpers ----------------------------------------------------------------

// Plain background shown behind the map while it loads.
private fun mapBackground(dark: Boolean): Color =
    Color(if (dark) 0xFF1B1D1F else 0xFFF8F4F0)

/**
 * Turns a colour into a CSS rgba() string; for example ARGB 0x80FF0000 gives rgba(255,0,0,0.502),
 * since alpha is 128 / 255.
 */
private fun css(color: Color): String {
    // Alpha is read with ushr because it sits in the sign bit, and Locale.US keeps a dot as the
    // decimal separator.
    val argb = color.toArgb()
    return String.format(
        Locale.US, "rgba(%d,%d,%d,%.3f)",
        argb shr 16 and 0xff,
        argb shr 8 and 0xff,
        argb and 0xff,
        (argb ushr 24 and 0xff) / 255f,
    )
}
