/*
 * Holds one lambda that is built once through b.b with key 1584766855 and shared through a
 * read-only getter. The lambda passes j.a(a.c.a) and the close string to p.b, unless C returns
 * false, in which case it calls z on the composer.
 */
package app.meldarix.feature.search

import androidx.compose.material.icons.a
import androidx.compose.material.icons.outlined.j
import androidx.compose.material3.p
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import app.meldarix.R

internal object ComposableSingletonsResearchStartSheetKt {
  private var lambda1584766855: kotlin.jvm.functions.Function2<g, Int, Unit> =
      b.b(1584766855, false) { `$composer`: g, `$changed`: Int ->
    h.e(`$composer`, "C291@13254L30,291@13206L79:ResearchStartSheet.kt#tx8uj3")
    // The left argument is false when (`$changed` and 3) equals 2, for example 2 or 6.
    if (`$composer`.C(`$changed` and 3 != 2, `$changed` and 1)) {
      if (h.c()) {
        h.i(1584766855, `$changed`, -1, "app.meldarix.feature.search.ComposableSingletons${'$'}ResearchStartSheetKt.lambda${'$'}1584766855.<anonymous> (ResearchStartSheet.kt:291)")
      }
      val tint: Long = 0
      // tint is zero here, and it is passed in the fourth position.
      p.b(j.a(a.c.a), androidx.compose.ui.res.b.b(R.string.close, `$composer`,
          0), null, tint, `$composer`, 0, 12)
      if (h.c()) {
        h.h()
      }
    } else {
      `$composer`.z()
    }
    Unit
  } as kotlin.jvm.functions.Function2<g, Int, Unit>

  internal val `lambda$1584766855`: kotlin.jvm.functions.Function2<g, Int, Unit>
    get() = lambda1584766855
}
