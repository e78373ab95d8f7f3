/*
 * Lays out a full-width padded container whose only child is tinted with the theme's primary
 * color, held in one lambda stored in an object val. Because the lambda is stored in an object
 * val, it is built once and the same instance is handed out on every use. The body runs in a fixed
 * order: the changed-bits check, then creating or reusing the container node, then writing its
 * properties through the updater, then the child, and finally closing the open groups from the
 * inside out.
 */
package app.meldarix.feature.checks

import androidx.compose.foundation.layout.i0
import androidx.compose.foundation.layout.l
import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.q0
import androidx.compose.foundation.lazy.b
import androidx.compose.material3.v
import androidx.compose.runtime.e
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.l0
import androidx.compose.ui.i
import androidx.compose.ui.layout.r

import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

internal object `ComposableSingletons$ChecksScreenKt` {
  internal val `lambda$37691724`: Function3<b, g, Int, Unit> =
      androidx.compose.runtime.internal.b.b(37691724, false,
      {
        item: b,
        composer: g,
        changed: Int ->
        h.e(composer,"C378@17748L222:ChecksScreen.kt#xkuvxw")
        // The first argument is false only when the 0x11 bits of changed equal exactly 16. For
        // example, changed = 16 gives false and only composer.z() runs, while changed = 0, 1 or 17
        // gives true; the second argument passes bit 0 on its own.
        if (composer.C((changed and 0x11) != 16, changed and 1)) {
          if (h.c()) {
              h.i(37691724,changed,-1,"app.meldarix.feature.checks.ComposableSingletons\$ChecksScreenKt.lambda\$37691724.<anonymous> (ChecksScreen.kt:378)")
          }
          // Full-width padded Box with a centered 24dp indicator
          val modifier = i0.g(q0.f(i.a_4, 0.0f, 1, null), SkSpacing.INSTANCE.getL_D9Ej5fM())
          val alignment = androidx.compose.ui.b.a_4.d()
          h.g(composer,1042775818,
              "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
          val measurePolicy: r = l.c(alignment, false)
          h.g(composer,-1159599143,
              "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh")
          // Only the Int hash code of e.b(composer, 0) is kept, and it is written to the node by
          // the third updater call below.
          val compositeKeyHash = e.b(composer, 0).hashCode()
          val localMap: androidx.compose.runtime.l = composer.G()
          val materialized = androidx.compose.ui.h.c(composer, modifier)
          val factory: Function0<androidx.compose.ui.node.a> = androidx.compose.ui.node.a.e_2.b()
          h.g(composer,-553112988,
              "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
          if (composer.t() !is androidx.compose.runtime.a) {
            e.d()
          }
          composer.q()
          // When composer.k() is true the factory goes to composer.v; otherwise composer.J() is
          // called instead, and the updater writes below run in both cases.
          if(composer.k()) {
            composer.v(factory)
          } else {
              composer.J()
          }
          val updater = l0.a(composer)
          // The writes run in a fixed order: measure policy, local map, key hash, then the a()
          // entry with no value, and the materialized modifier last.
          l0.c(updater, measurePolicy, androidx.compose.ui.node.a.e_2.d())
          l0.c(updater, localMap, androidx.compose.ui.node.a.e_2.f())
          l0.c(updater, compositeKeyHash, androidx.compose.ui.node.a.e_2.c())
          l0.b(updater, androidx.compose.ui.node.a.e_2.a())
          l0.c(updater, materialized, androidx.compose.ui.node.a.e_2.e())
          h.g(composer,1833054614,"C72@3469L9:Box.kt#2w3rfo")
          val boxScope: m = n.a
          h.g(composer,2085583042,
              "C379@17929L6,379@17865L79:ChecksScreen.kt#xkuvxw")
          v.a(q0.m(i.a_4,androidx.compose.ui.unit.e.c(24.0f)),SkTheme.INSTANCE.getColors(composer, 6).getPrimary_0d7_KjU(),0.0f,0L,0,0.0f,
              composer,0x6,0x3c)
          // These five h.f calls and the composer.T() close, innermost first, the five h.g calls
          // and the composer.q() opened above. Adding or removing one side without the other
          // leaves them unmatched.
          h.f(composer)
          h.f(composer)
          composer.T()
          h.f(composer)
          h.f(composer)
          h.f(composer)
          if(h.c()) {
              h.h()
          }
      } else {
        composer.z()
      }
  }) as Function3<b, g, Int, Unit>
}
