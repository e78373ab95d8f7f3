/*
 * Holds one lambda that is built once through b.b with key 831636615, so every caller shares it.
 * The lambda passes the ic_tab_insights drawable and the check_hotel string, each through a helper
 * call, to p.a. It then either runs that body or calls z on the composer.
 */
package app.meldarix.feature.search

import androidx.compose.material3.p
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.graphics.painter.d
import androidx.compose.ui.res.a

import app.meldarix.R

internal object ComposableSingletonsHotelCardKt {
  private var lambda831636615: kotlin.jvm.functions.Function2<g, Int, Unit> =
      b.b(831636615, false) { `$composer`: g, `$changed`: Int ->
    h.e(`$composer`, "C108@5978L43,108@6044L36,108@5973L108:HotelCard.kt#tx8uj3")
    // (`$changed` and 3) != 2 is false for values such as 2 or 6. C gets that result and the
    // lowest bit, and the body runs only when C returns true.
    if (`$composer`.C(`$changed` and 3 != 2, `$changed` and 1)) {
      // The h.i call here and the h.h call after the body run only when h.c() returns true, so
      // they are always paired.
      if (h.c()) {
        h.i(831636615, `$changed`, -1, "app.meldarix.feature.search.ComposableSingletons${'$'}HotelCardKt.lambda${'$'}831636615.<anonymous> (HotelCard.kt:108)")
      }
      val tint: Long = 0
      p.a(
          a.a(R.drawable.ic_tab_insights, `$composer`, 0), androidx.compose.ui.res.b.b(R.string.check_hotel,
          `$composer`, 0), null, tint, `$composer`, d.f_2, 12)
      if (h.c()) {
        h.h()
      }
    } else {
      `$composer`.z()
    }
    Unit
  } as kotlin.jvm.functions.Function2<g, Int, Unit>

  internal val `lambda$831636615`: kotlin.jvm.functions.Function2<g, Int, Unit>
    get() = lambda831636615
}
