/*
 * Holds four fixed content lambdas for deleting a criterion in the criteria editor. The first is
 * an item that pairs an icon with the R.string.criteria_delete_button text in the theme's danger
 * color. The others are the R.string.criteria_delete_title text, the same delete label as
 * danger-colored text, and an R.string.cancel label. Each lambda is built once through b.b with
 * its numeric key, stored in a private val, and returned unchanged by its getter. All four test
 * the changed bits first and draw only when that test passes, wrapping the drawing in h.i and h.h
 * when h.c() is true.
 */
package app.meldarix.feature.settings

import androidx.compose.foundation.layout.n0
import androidx.compose.material.icons.a
import androidx.compose.material.icons.outlined.m
import androidx.compose.material3.p
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import app.meldarix.R
import app.meldarix.ui.theme.SkTheme

object `ComposableSingletons$CriteriaEditorKt` {

    /**
     * Two-argument lambda: its changed test masks with 0x3 and compares against 0x2, so changed 2
     * falls through to composer.z(), while 1 or 3 draws.
     */
    private val `lambda$456148271`: Function2<g, Int, Unit> = b.b(
        -456148271, false, { composer: g, changed: Int ->
            h.e(composer, "C205@8929L47,205@8993L6,205@8880L127:CriteriaEditor.kt#k2ho6k")
            if (!composer.C((changed and 0x3) != 0x2, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -456148271, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}CriteriaEditorKt.lambda$-456148271.<anonymous> (CriteriaEditor.kt:205)"
                    )
                }
                // p.b gets the icon from m.a(a.c.a), the criteria_delete_button text as its second
                // argument, and SkTheme's danger color. The danger-colored text lambda below reads
                // the same resource id, so changing that id changes both.
                p.b(
                    m.a(a.c.a),
                    androidx.compose.ui.res.b.b(R.string.criteria_delete_button, composer, 0),
                    null,
                    SkTheme.INSTANCE.getColors(composer, 6).danger_0d7_KjU,
                    composer,
                    0,
                    4
                )
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function2<g, Int, Unit>

    /**
     * Supplies the criteria_delete_title text and leaves every other argument at its default.
     */
    private val `lambda$211615780`: Function2<g, Int, Unit> = b.b(
        211615780, false, { composer: g, changed: Int ->
            h.e(composer, "C211@9155L46,211@9150L52:CriteriaEditor.kt#k2ho6k")
            if (!composer.C((changed and 0x3) != 0x2, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        211615780, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}CriteriaEditorKt.lambda$211615780.<anonymous> (CriteriaEditor.kt:211)"
                    )
                }
                androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.criteria_delete_title, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function2<g, Int, Unit>

    /**
     * Takes an n0 first argument that it ignores and masks changed with 0x11 against 0x10, so
     * changed 0x10 skips and 0x11 draws.
     */
    private val `lambda$1722378723`: Function3<n0, g, Int, Unit> = b.b(
        -1722378723, false,
        { _: n0, composer: g, changed: Int ->
            h.e(composer, "C215@9425L47,215@9490L6,215@9420L84:CriteriaEditor.kt#k2ho6k")
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -1722378723, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}CriteriaEditorKt.lambda$-1722378723.<anonymous> (CriteriaEditor.kt:215)"
                    )
                }
                // Unlike the cancel label, this call fills the third argument with SkTheme's
                // danger color instead of 0L.
                androidx.compose.material3.n0.b(
                    androidx.compose.ui.res.b.b(R.string.criteria_delete_button, composer, 0),
                    null,
                    SkTheme.INSTANCE.getColors(composer, 6).danger_0d7_KjU,
                    null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 262138
                )
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function3<n0, g, Int, Unit>

    /**
     * Cancel label in the same shape as the delete text, but with no color given.
     */
    private val `lambda$1878359265`: Function3<n0, g, Int, Unit> = b.b(
        -1878359265, false,
        { _: n0, composer: g, changed: Int ->
            h.e(composer, "C218@9623L31,218@9618L37:CriteriaEditor.kt#k2ho6k")
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -1878359265, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}CriteriaEditorKt.lambda$-1878359265.<anonymous> (CriteriaEditor.kt:218)"
                    )
                }
                androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.cancel, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function3<n0, g, Int, Unit>

    /**
     * Getter names use an underscore for a negative key: -1722378723 becomes
     * getLambda$_1722378723$app, while 211615780 stays as getLambda$211615780$app.
     */
    fun `getLambda$_1722378723$app`(): Function3<n0, g, Int, Unit> = `lambda$1722378723`

    fun `getLambda$_1878359265$app`(): Function3<n0, g, Int, Unit> = `lambda$1878359265`

    fun `getLambda$_456148271$app`(): Function2<g, Int, Unit> = `lambda$456148271`

    fun `getLambda$211615780$app`(): Function2<g, Int, Unit> = `lambda$211615780`
}
