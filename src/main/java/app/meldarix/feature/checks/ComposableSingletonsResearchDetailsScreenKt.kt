/*
 * Holds nine reusable lambdas, each stored once in an object val, that supply fixed pieces of
 * content built from string resources. Two take only the composer, three take an n0 parameter,
 * three take an androidx.compose.foundation.lazy.b parameter, and one is a card body taking s;
 * none of them reads the parameter or any outside state. Every body follows the same pattern: an
 * h.e marker, a check on the changed bits, an optional h.i/h.h pair, then the content call, and
 * when the check fails only composer.z() runs. The item lambda$1031090861 uses lambda$738127043 as
 * its card content, so editing one means checking the other.
 */
package app.meldarix.feature.checks

import androidx.compose.foundation.layout.i0
import androidx.compose.foundation.layout.n0
import androidx.compose.foundation.layout.q0
import androidx.compose.foundation.layout.r0
import androidx.compose.foundation.layout.s
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.i
import androidx.compose.ui.text.m

import app.meldarix.R
import app.meldarix.feature.referrals.ReferralInviteCardKt
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.CardsKt
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

internal object `ComposableSingletons$ResearchDetailsScreenKt` {
  /**
   * The key passed to b.b is the number in the val's name and is passed again to h.i below; keep
   * all three equal when editing.
   */
  internal val `lambda$-783352939`: Function2<g, Int, Unit> = b.b(-783352939,
      false,
      {
        composer: g,
        changed: Int ->
        h.e(composer,"C178@7570L46,178@7565L52:ResearchDetailsScreen.kt#xkuvxw")
        // With two parameters the check masks the low two bits: changed = 2 gives false and falls
        // to composer.z(), while 0, 1 or 3 give true.
        if (composer.C((changed and 3) != 2, 1 and changed)) {
        if (h.c()) {
            // The string names this lambda and its line in ResearchDetailsScreen.kt. It is passed
            // only when h.c() is true, and h.h() at the end runs under the same check.
            h.i(-783352939,changed,-1,"app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$-783352939.<anonymous> (ResearchDetailsScreen.kt:178)")
        }
        // 262142 is 0x3FFFE, with bits 1 through 17 set and bit 0 clear. The 131066 calls further
        // down (0x1FFFA) also clear bits 2 and 17, the positions where those calls pass a color
        // third and a style eighteenth instead of placeholders.
        androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.start_free_chat_title, composer, 0),null,0L,null,0L,null,null,null,
            0L,null,null,0L,0,false,0,0,null,null,composer,0,0,262142)
        if(h.c()) {
            h.h()
        }
      } else {
        composer.z()
      }
  }) as Function2<g, Int, Unit>

  /**
   * This has the same shape as lambda$-783352939 but uses start_free_chat_text; as a separate val
   * with its own key, editing one leaves the other unchanged.
   */
  internal val `lambda$-1487215914`: Function2<g, Int, Unit> =
      b.b(-1487215914, false, {
        composer: g,
        changed: Int ->
        h.e(composer,"C179@7647L45,179@7642L51:ResearchDetailsScreen.kt#xkuvxw")
        if (composer.C((changed and 3) != 2, 1 and changed)) {
        if (h.c()) {
            h.i(-1487215914,changed,-1,"app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$-1487215914.<anonymous> (ResearchDetailsScreen.kt:179)")
        }
        androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.start_free_chat_text, composer, 0),null,0L,null,0L,null,null,null,
            0L,null,null,0L,0,false,0,0,null,null,composer,0,0,262142)
        if(h.c()) {
            h.h()
        }
      } else {
        composer.z()
      }
  }) as Function2<g, Int, Unit>

  internal val `lambda$1734450254`: Function3<n0, g, Int, Unit> =
      b.b(1734450254, false, {
        rowScope: n0,
        composer: g,
        changed: Int ->
        h.e(composer,"C181@7839L34,181@7834L40:ResearchDetailsScreen.kt#xkuvxw")
        // With three parameters the check masks 0x11 instead of 3: changed = 16 gives false, while
        // 0, 1 and 17 give true.
        if (composer.C((changed and 0x11) != 16, 1 and changed)) {
            if (h.c()) {
                h.i(1734450254,changed,-1,"app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$1734450254.<anonymous> (ResearchDetailsScreen.kt:181)")
            }
        androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.yes_start, composer, 0),null,0L,null,0L,null,null,
            null,0L,null,null,0L,0,false,0,0,null,null,composer,0,0,262142)
        if(h.c()) {
            h.h()
        }
      } else {
        composer.z()
      }
  }) as Function3<n0, g, Int, Unit>

  /**
   * This is built like lambda$1734450254, differing only in the cancel string and its own key.
   */
  internal val `lambda$326724304`: Function3<n0, g, Int, Unit> =
      b.b(326724304, false, {
        rowScope: n0,
        composer: g,
        changed: Int ->
        h.e(composer,"C183@7971L31,183@7966L37:ResearchDetailsScreen.kt#xkuvxw")
        if (composer.C((changed and 0x11) != 16, 1 and changed)) {
            if (h.c()) {
                h.i(326724304,changed,-1,"app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$326724304.<anonymous> (ResearchDetailsScreen.kt:183)")
            }
        androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.cancel, composer, 0),null,0L,null,0L,
            null,null,null,0L,null,null,0L,
            0,false,0,0,null,null,composer,0,0,262142)
        if(h.c()) {
            h.h()
        }
      } else {
        composer.z()
      }
  }) as Function3<n0, g, Int, Unit>

  internal val `lambda$-846395210`: Function3<androidx.compose.foundation.lazy.b, g, Int, Unit> =
      b.b(-846395210, false, {
        item: androidx.compose.foundation.lazy.b,
        composer: g,
        changed: Int ->
        h.e(composer,"C253@11170L38,254@11250L38,252@11119L344:ResearchDetailsScreen.kt#xkuvxw")
        if (composer.C((changed and 0x11) != 16, 1 and changed)) {
        if (h.c()) {
            h.i(-846395210,changed,-1,
                "app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$-846395210.<anonymous> (ResearchDetailsScreen.kt:252)")
        }
        // Because the item captures nothing, it always passes these same two resources with
        // AlertKind.Danger.
        val errorTitle = androidx.compose.ui.res.b.b(R.string.error_generic, composer, 0)
        val errorText = androidx.compose.ui.res.b.b(R.string.status_failed, composer, 0)
        // The last argument here is 0, against 12 in the Info alert of lambda$738127043. Twelve
        // sets bits 2 and 3, the positions where that call passes null as its third and fourth
        // arguments, while this call supplies both.
        CardsKt.SkAlertBox(errorTitle,AlertKind.Danger,i0.i(i.a_4,SkSpacing.INSTANCE.getL_D9Ej5fM(),0.0f,2,null),
            errorText,composer,48,0)
        if(h.c()) {
            h.h()
        }
      } else {
        composer.z()
      }
  }) as Function3<androidx.compose.foundation.lazy.b, g, Int, Unit>

  internal val `lambda$1031090861`: Function3<androidx.compose.foundation.lazy.b, g, Int, Unit> =
      b.b(1031090861, false, {
        item: androidx.compose.foundation.lazy.b,
        composer: g,
        changed: Int ->
        h.e(composer,"C260@11577L652:ResearchDetailsScreen.kt#xkuvxw")
        if (composer.C((changed and 0x11) != 16, 1 and changed)) {
        if (h.c()) {
            h.i(1031090861,changed,-1,
                "app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$1031090861.<anonymous> (ResearchDetailsScreen.kt:260)")
        }
        // The same i0.i expression with L spacing, 0.0f and 2 appears in lambda$-846395210 and
        // lambda$-1264638535. Each copy stands alone, so changing one item's spacing leaves the
        // others as they are.
        val modifier = i0.i(i.a_4,SkSpacing.INSTANCE.getL_D9Ej5fM(),0.0f,2,null)
        // The content slot is lambda$738127043, which is declared below. The val is read each time
        // this body runs, not while the object initializes its vals in order, so this relies on
        // the body not running before initialization ends. The trailing 30 sets bits 1 to 4, the
        // positions of the null, null, 0L and false placeholders.
        CardsKt.SkCard_fWhpE4E(modifier,null,null,0L,false,`lambda$738127043`,composer,196608,30)
        if(h.c()) {
            h.h()
        }
      } else {
        composer.z()
      }
  }) as Function3<androidx.compose.foundation.lazy.b, g, Int, Unit>

  internal val `lambda$738127043`: Function3<s, g, Int, Unit> =
      b.b(738127043, false,
      {
        columnScope: s,
        composer: g,
        changed: Int ->
          h.e(composer,"C261@11667L48,261@11739L10,261@11779L6,261@11662L136,262@11831L36,263@11905L40,263@11969L10,263@12008L6,263@11900L127,264@12060L36,265@12140L42,265@12129L70:ResearchDetailsScreen.kt#xkuvxw")
        if (composer.C((changed and 0x11) != 16, 1 and changed)) {
        if (h.c()) {
            h.i(738127043,changed,-1,
                "app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$738127043.<anonymous> (ResearchDetailsScreen.kt:261)")
        }
        val title = androidx.compose.ui.res.b.b(R.string.no_reviews_on_platforms, composer, 0)
        // The title uses style m() of material3 q.a.d(composer, 6) and the body below uses c();
        // both take textPrimary from SkTheme.
        val titleStyle: m = androidx.compose.material3.q.a.d(composer, 6).m()
        androidx.compose.material3.n0.b(title,null,SkTheme.INSTANCE.getColors(composer, 6).getTextPrimary_0d7_KjU(),null,
            0L,null,null,null,0L,null,null,0L,
            0,false,0,0,null,titleStyle,composer,0,0,131066)
        // The order is fixed: title, S gap, text, a second S gap of the same size, then the refund
        // alert.
        r0.a(q0.g(i.a_4,
            SkSpacing.INSTANCE.getS_D9Ej5fM()),composer,0)
        val text = androidx.compose.ui.res.b.b(R.string.no_reviews_text, composer, 0)
        val textStyle: m = androidx.compose.material3.q.a.d(composer, 6).c()
        androidx.compose.material3.n0.b(text,null,SkTheme.INSTANCE.getColors(composer, 6).getTextPrimary_0d7_KjU(),null,
            0L,null,null,null,0L,null,null,0L,0,false,
            0,0,null,textStyle,composer,0,0,131066)
        r0.a(q0.g(i.a_4,SkSpacing.INSTANCE.getS_D9Ej5fM()),
            composer,0)
        // The Info alert gets only the no_reviews_refund text, and its third and fourth arguments
        // are left null.
        CardsKt.SkAlertBox(androidx.compose.ui.res.b.b(R.string.no_reviews_refund, composer, 0),
            AlertKind.Info,null,null,composer,48,12)
        if(h.c()) {
            h.h()
        }
      } else {
        composer.z()
    }
  }) as Function3<s, g, Int, Unit>

  internal val `lambda$-1264638535`: Function3<androidx.compose.foundation.lazy.b, g, Int, Unit> =
      b.b(-1264638535, false, {
        item: androidx.compose.foundation.lazy.b,
        composer: g,
        changed: Int ->
        h.e(composer,"C328@16689L62:ResearchDetailsScreen.kt#xkuvxw")
        if (composer.C((changed and 0x11) != 16, 1 and changed)) {
          if (h.c()) {
              h.i(-1264638535,changed,-1,
                  "app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$-1264638535.<anonymous> (ResearchDetailsScreen.kt:328)")
          }
        // ReferralInviteCard receives only the padded modifier and the composer, so nothing from
        // this screen's state reaches it.
        ReferralInviteCardKt.ReferralInviteCard(i0.i(i.a_4,SkSpacing.INSTANCE.getL_D9Ej5fM(),0.0f,
            2,null),composer,0,0)
          if(h.c()) {
              h.h()
          }
      } else {
        composer.z()
      }
  }) as Function3<androidx.compose.foundation.lazy.b, g, Int, Unit>

  internal val `lambda$-597440592`: Function3<n0, g, Int, Unit> =
      b.b(-597440592, false,
      {
        rowScope: n0,
        composer: g,
        changed: Int ->
        h.e(composer,"C333@17131L49,333@17198L6,333@17242L10,333@17126L137:ResearchDetailsScreen.kt#xkuvxw")
        if (composer.C((changed and 0x11) != 16, 1 and changed)) {
        if (h.c()) {
            h.i(-597440592,changed,-1,
                "app.meldarix.feature.checks.ComposableSingletons\$ResearchDetailsScreenKt.lambda\$-597440592.<anonymous> (ResearchDetailsScreen.kt:333)")
        }
        // Unlike the other n0 labels, this one sets textSecondary and style d(), which is why it
        // uses the 131066 mask rather than 262142.
        val label = androidx.compose.ui.res.b.b(R.string.something_wrong_write_us, composer, 0)
        val color = SkTheme.INSTANCE.getColors(composer, 6).getTextSecondary_0d7_KjU()
        val style: m = androidx.compose.material3.q.a.d(composer, 6).d()
        androidx.compose.material3.n0.b(label,null,color,null,0L,null,null,
            null,0L,null,null,0L,0,
            false,0,0,null,style,composer,0,0,131066)
        if(h.c()) {
            h.h()
        }
      } else {
        composer.z()
      }
  }) as Function3<n0, g, Int, Unit>
}
