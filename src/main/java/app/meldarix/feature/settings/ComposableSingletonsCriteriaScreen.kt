/*
 * Holds three fixed lambdas for the criteria screen, and each ignores its
 * androidx.compose.foundation.lazy.b first argument. The first draws an empty state with the
 * criteria_empty_title text. The second draws a warning alert with the criteria_all_disabled text,
 * and the third draws a footer with the criteria_footer text. Each is built once through
 * androidx.compose.runtime.internal.b.b, kept in a private val, and returned unchanged by its
 * getter.
 */
package app.meldarix.feature.settings

import androidx.compose.foundation.layout.i0
import androidx.compose.foundation.lazy.b
import androidx.compose.material.icons.a
import androidx.compose.material3.n0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.ui.i

import app.meldarix.R
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.CardsKt
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

object `ComposableSingletons$CriteriaScreenKt` {

    /**
     * The runtime's b.b is written out in full here because the imported name b refers to
     * androidx.compose.foundation.lazy.b, which is the type of this lambda's first parameter.
     */
    private val `lambda$1867730330`: Function3<b, g, Int, Unit> = androidx.compose.runtime.internal.b.b(
        -1867730330, false,
        { _: b, composer: g, changed: Int ->
            h.e(composer, "C76@3391L45,76@3339L98:CriteriaScreen.kt#k2ho6k")
            // Changed 0x10 masks to 0x10 and falls through to composer.z(), while 0x11 or 0x00 go
            // on to draw.
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -1867730330, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}CriteriaScreenKt.lambda$-1867730330.<anonymous> (CriteriaScreen.kt:76)"
                    )
                }
                // EmptyState gets an icon from androidx.compose.material.icons.outlined.h.a(a.c.a)
                // and the title text, and leaves the next five parameters null.
                CardsKt.EmptyState(
                    androidx.compose.material.icons.outlined.h.a(a.c.a),
                    androidx.compose.ui.res.b.b(R.string.criteria_empty_title, composer, 0),
                    null,
                    null,
                    null,
                    null,
                    null,
                    composer,
                    0,
                    124
                )
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function3<b, g, Int, Unit>

    private val `lambda$472744401`: Function3<b, g, Int, Unit> = androidx.compose.runtime.internal.b.b(
        -472744401, false,
        { _: b, composer: g, changed: Int ->
            h.e(composer, "C73@3141L46,73@3130L117:CriteriaScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -472744401, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}CriteriaScreenKt.lambda$-472744401.<anonymous> (CriteriaScreen.kt:73)"
                    )
                }
                // SkAlertBox gets the all-disabled text, AlertKind.Warning, and i0.k applied to
                // i.a_4 with SkSpacing's M value as its fourth float argument.
                CardsKt.SkAlertBox(
                    androidx.compose.ui.res.b.b(R.string.criteria_all_disabled, composer, 0),
                    AlertKind.Warning,
                    i0.k(i.a_4, 0.0f, 0.0f, 0.0f, SkSpacing.INSTANCE.getM_D9Ej5fM(), 7, null),
                    null,
                    composer,
                    48,
                    8
                )
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function3<b, g, Int, Unit>

    private val `lambda$1371300619`: Function3<b, g, Int, Unit> = androidx.compose.runtime.internal.b.b(
        1371300619, false,
        { _: b, composer: g, changed: Int ->
            h.e(composer, "C101@4867L40,102@4955L10,103@5017L6,100@4837L289:CriteriaScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        1371300619, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}CriteriaScreenKt.lambda$1371300619.<anonymous> (CriteriaScreen.kt:100)"
                    )
                }
                // The footer uses the theme's textSecondary color and the .d() style, whereas the
                // delete-account text uses .c().
                val footer = androidx.compose.ui.res.b.b(R.string.criteria_footer, composer, 0)
                val footerStyle = androidx.compose.material3.q.a.d(composer, 6).d()
                val textSecondary = SkTheme.INSTANCE.getColors(composer, 6).textSecondary_0d7_KjU
                // n0 here is the androidx.compose.material3.n0 imported by this file, not the
                // layout n0; it receives i0.g built from SkSpacing's M value.
                n0.b(footer, i0.g(i.a_4, SkSpacing.INSTANCE.getM_D9Ej5fM()), textSecondary, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, footerStyle, composer, 0, 0, 131064)
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function3<b, g, Int, Unit>

    /**
     * Each getter returns its stored lambda, so repeated calls give the same object.
     */
    fun `getLambda$_1867730330$app`(): Function3<b, g, Int, Unit> = `lambda$1867730330`

    fun `getLambda$_472744401$app`(): Function3<b, g, Int, Unit> = `lambda$472744401`

    fun `getLambda$1371300619$app`(): Function3<b, g, Int, Unit> = `lambda$1371300619`
}
