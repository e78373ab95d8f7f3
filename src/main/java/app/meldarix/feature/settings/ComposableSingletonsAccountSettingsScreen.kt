/*
 * Holds the fixed content lambdas for the account settings screen, and each one is built once when
 * the object is first loaded. Four of them pass one string resource to
 * androidx.compose.material3.n0.b: R.string.change, R.string.cancel, R.string.change_password and
 * R.string.change_password_confirm. The fifth lays out the delete-account intro followed by six
 * bullet lines. Every lambda has the same shape: it tests the changed bits, then either calls
 * composer.z() or draws, and it brackets the drawing with h.i and h.h whenever h.c() is true. Each
 * getter reads a val, so callers get the same instance on every call.
 */
package app.meldarix.feature.settings

import androidx.compose.foundation.layout.i0
import androidx.compose.foundation.layout.n0
import androidx.compose.foundation.layout.q0
import androidx.compose.foundation.layout.r0
import androidx.compose.foundation.layout.s
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import androidx.compose.ui.i
import androidx.compose.ui.unit.e

import app.meldarix.R
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * The number in each field name is the key passed to b.b and h.i. A getter name writes a negative
 * key with a leading underscore, so key -1763239232 gives getLambda$_1763239232$app, while
 * 957712666 gives getLambda$957712666$app.
 */
object `ComposableSingletons$AccountSettingsScreenKt` {

    /**
     * Takes an n0 first argument that it never reads, then the composer and the changed bits, and
     * supplies the R.string.change label.
     */
    private val `lambda$1763239232`: Function3<n0, g, Int, Unit> = b.b(
        -1763239232, false,
        { _: n0, composer: g, changed: Int ->
            h.e(composer, "C288@13675L31,288@13670L37:AccountSettingsScreen.kt#k2ho6k")
            // The first argument is false only when the masked bits equal 0x10. For example,
            // changed 0x10 masks to 0x10 and gives false, while 0x11 or 0x00 give true. When C
            // returns false, only composer.z() runs and nothing is drawn.
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                // The h.i call here and the h.h call below are both guarded by h.c(), so they
                // always run as a pair; any new drawing code belongs between them.
                if (h.c()) {
                    h.i(
                        -1763239232, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}AccountSettingsScreenKt.lambda$-1763239232.<anonymous> (AccountSettingsScreen.kt:288)"
                    )
                }
                // material3.n0 is written out in full because the imported name n0 in this file
                // refers to androidx.compose.foundation.layout.n0.
                androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.change, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function3<n0, g, Int, Unit>

    /**
     * Same shape as the change label, but for R.string.cancel; the two are separate instances with
     * different keys.
     */
    private val `lambda$1474419842`: Function3<n0, g, Int, Unit> = b.b(
        -1474419842, false,
        { _: n0, composer: g, changed: Int ->
            h.e(composer, "C289@13798L31,289@13793L37:AccountSettingsScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -1474419842, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}AccountSettingsScreenKt.lambda$-1474419842.<anonymous> (AccountSettingsScreen.kt:289)"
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
     * Takes only the composer and the changed bits, so its mask is 0x3 tested against 0x2 rather
     * than 0x11 against 0x10; it supplies the R.string.change_password text.
     */
    private val `lambda$334824231`: Function2<g, Int, Unit> = b.b(
        -334824231, false, { composer: g, changed: Int ->
            h.e(composer, "C286@13445L40,286@13440L46:AccountSettingsScreen.kt#k2ho6k")
            // Worked case: changed 2 masks to 2 and falls through to composer.z(), while changed 3
            // or 0 gives true and draws.
            if (!composer.C((changed and 0x3) != 0x2, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -334824231, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}AccountSettingsScreenKt.lambda$-334824231.<anonymous> (AccountSettingsScreen.kt:286)"
                    )
                }
                androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.change_password, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function2<g, Int, Unit>

    /**
     * Supplies R.string.change_password_confirm in the same two-argument shape as the
     * change-password text beside it.
     */
    private val `lambda$190414536`: Function2<g, Int, Unit> = b.b(
        -190414536, false, { composer: g, changed: Int ->
            h.e(composer, "C287@13516L48,287@13511L54:AccountSettingsScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x3) != 0x2, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -190414536, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}AccountSettingsScreenKt.lambda$-190414536.<anonymous> (AccountSettingsScreen.kt:287)"
                    )
                }
                androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.change_password_confirm, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function2<g, Int, Unit>

    /**
     * Ignores its s first argument. It draws the intro text, then an r0.a call, then one bullet
     * line for each data kind that is deleted.
     */
    private val `lambda$957712666`: Function3<s, g, Int, Unit> = b.b(
        957712666, false,
        { _: s, composer: g, changed: Int ->
            h.e(composer, "C301@14468L45,301@14537L10,301@14576L6,301@14463L132,302@14616L36,*307@14950L18,307@14992L10,307@15031L6,307@14937L159:AccountSettingsScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        957712666, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}AccountSettingsScreenKt.lambda$957712666.<anonymous> (AccountSettingsScreen.kt:301)"
                    )
                }
                // The intro text and its style are read before the loop, and the intro is drawn
                // with this style and the theme's textPrimary color.
                val intro = androidx.compose.ui.res.b.b(R.string.delete_account_intro, composer, 0)
                val introStyle = androidx.compose.material3.q.a.d(composer, 6).c()
                androidx.compose.material3.n0.b(intro, null, SkTheme.INSTANCE.getColors(composer, 6).textPrimary_0d7_KjU, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, introStyle, composer, 0, 0, 131066)
                // r0.a receives q0.g applied to i.a_4 with SkSpacing's S value, and it sits
                // between the intro and the first bullet line.
                r0.a(q0.g(i.a_4, SkSpacing.INSTANCE.getS_D9Ej5fM()), composer, 0)
                // Bullet list of the data removed together with the account
                val iterator = listOf(
                    R.string.delete_researches,
                    R.string.delete_compares,
                    R.string.delete_chats,
                    R.string.delete_criteria,
                    R.string.delete_plans,
                    R.string.delete_sessions
                ).iterator()
                // Lines appear in list order, one per id, so adding or reordering ids changes the
                // bullets directly; an empty list would leave only the intro.
                while (iterator.hasNext()) {
                    // Each line is the bullet character, two spaces, then the resolved text, so a
                    // resource that resolves to S yields "•  S".
                    val text = "\u2022  " + androidx.compose.ui.res.b.b(iterator.next(), composer, 0)
                    // The style and the color are read again on every pass rather than once before
                    // the loop.
                    val style = androidx.compose.material3.q.a.d(composer, 6).c()
                    val textPrimary = SkTheme.INSTANCE.getColors(composer, 6).textPrimary_0d7_KjU
                    // Unlike the intro, each line gets its own i0.i value built with e.c(2.0f),
                    // and it passes 48 where the intro passes 0.
                    androidx.compose.material3.n0.b(text, i0.i(i.a_4, 0.0f, e.c(2.0f), 1, null), textPrimary, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, composer, 48, 0, 131064)
                }
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function3<s, g, Int, Unit>

    /**
     * The getters only return the stored vals; none of them builds a new lambda.
     */
    fun `getLambda$_1474419842$app`(): Function3<n0, g, Int, Unit> = `lambda$1474419842`

    fun `getLambda$_1763239232$app`(): Function3<n0, g, Int, Unit> = `lambda$1763239232`

    fun `getLambda$_190414536$app`(): Function2<g, Int, Unit> = `lambda$190414536`

    fun `getLambda$_334824231$app`(): Function2<g, Int, Unit> = `lambda$334824231`

    fun `getLambda$957712666$app`(): Function3<s, g, Int, Unit> = `lambda$957712666`
}
