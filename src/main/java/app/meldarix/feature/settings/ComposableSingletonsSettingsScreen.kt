/*
 * Holds five fixed lambdas for the settings screen. They are an empty header body, the
 * R.string.logout and R.string.logout_confirm texts, the logout label again in the theme's danger
 * color, and an R.string.cancel label. Each is created once through b.b with its numeric key, held
 * in a private val, and returned unchanged by a getter. Every lambda checks the changed bits first
 * and calls composer.z() when the check fails. Otherwise it draws between an h.i and h.h pair
 * guarded by h.c().
 */
package app.meldarix.feature.settings

import androidx.compose.foundation.layout.m
import androidx.compose.foundation.layout.n0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import app.meldarix.R
import app.meldarix.ui.theme.SkTheme

object `ComposableSingletons$SettingsScreenKt` {

    // Header content of the transparent header layout; draws nothing
    private val `lambda$1398304989`: Function3<m, g, Int, Unit> = b.b(
        -1398304989, false,
        { _: m, composer: g, changed: Int ->
            h.e(composer, "C:SettingsScreen.kt#k2ho6k")
            // Its m first argument is never read; the check is false only when changed masked with
            // 0x11 equals 0x10.
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -1398304989, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}SettingsScreenKt.lambda$-1398304989.<anonymous> (SettingsScreen.kt:108)"
                    )
                }
                // Nothing is drawn between the guarded pair, so any header content added must go
                // here, between h.i and h.h.
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function3<m, g, Int, Unit>

    /**
     * Two-argument lambda for R.string.logout; its mask is 0x3 tested against 0x2, so changed 2
     * skips and 3 draws.
     */
    private val `lambda$592876683`: Function2<g, Int, Unit> = b.b(
        592876683, false, { composer: g, changed: Int ->
            h.e(composer, "C158@7352L31,158@7347L37:SettingsScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x3) != 0x2, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        592876683, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}SettingsScreenKt.lambda$592876683.<anonymous> (SettingsScreen.kt:158)"
                    )
                }
                androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.logout, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function2<g, Int, Unit>

    /**
     * Supplies R.string.logout_confirm in the same shape as the logout text above it.
     */
    private val `lambda$287242154`: Function2<g, Int, Unit> = b.b(
        287242154, false, { composer: g, changed: Int ->
            h.e(composer, "C159@7414L39,159@7409L45:SettingsScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x3) != 0x2, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        287242154, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}SettingsScreenKt.lambda$287242154.<anonymous> (SettingsScreen.kt:159)"
                    )
                }
                androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.logout_confirm, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) {
                    h.h()
                }
            }
        }
    ) as Function2<g, Int, Unit>

    /**
     * Reads the same R.string.logout id as the plain logout text, but fills the color argument
     * with SkTheme's danger color.
     */
    private val `lambda$1840235726`: Function3<n0, g, Int, Unit> = b.b(
        -1840235726, false,
        { _: n0, composer: g, changed: Int ->
            h.e(composer, "C161@7572L31,161@7621L6,161@7567L68:SettingsScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        -1840235726, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}SettingsScreenKt.lambda$-1840235726.<anonymous> (SettingsScreen.kt:161)"
                    )
                }
                androidx.compose.material3.n0.b(
                    androidx.compose.ui.res.b.b(R.string.logout, composer, 0),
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
     * Cancel label with the default color. It reads the same id as the cancel labels in the other
     * settings files, but it is its own instance with its own key.
     */
    private val `lambda$1843462512`: Function3<n0, g, Int, Unit> = b.b(
        1843462512, false,
        { _: n0, composer: g, changed: Int ->
            h.e(composer, "C163@7738L31,163@7733L37:SettingsScreen.kt#k2ho6k")
            if (!composer.C((changed and 0x11) != 0x10, changed and 1)) {
                composer.z()
            } else {
                if (h.c()) {
                    h.i(
                        1843462512, changed, -1,
                        "app.meldarix.feature.settings.ComposableSingletons${"$"}SettingsScreenKt.lambda$1843462512.<anonymous> (SettingsScreen.kt:163)"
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
     * Positive keys keep their digits in the getter name, while negative keys get a leading
     * underscore, as in getLambda$_1840235726$app for -1840235726.
     */
    fun `getLambda$_1398304989$app`(): Function3<m, g, Int, Unit> = `lambda$1398304989`

    fun `getLambda$_1840235726$app`(): Function3<n0, g, Int, Unit> = `lambda$1840235726`

    fun `getLambda$1843462512$app`(): Function3<n0, g, Int, Unit> = `lambda$1843462512`

    fun `getLambda$287242154$app`(): Function2<g, Int, Unit> = `lambda$287242154`

    fun `getLambda$592876683$app`(): Function2<g, Int, Unit> = `lambda$592876683`
}
