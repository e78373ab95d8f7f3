/*
 * Holds one shared composable lambda that draws the report TextButton's content. It is built once,
 * in a static field, from reportActionContent with the key -1202854442. Callers read it through
 * the getter, so every use gets the same instance. The content reads theme colors, spacing and the
 * ai_report_action string through the composer it is given.
 */
package app.meldarix.feature.ai;

import androidx.compose.foundation.layout.i0;
import androidx.compose.foundation.layout.n0;
import androidx.compose.foundation.layout.q0;
import androidx.compose.material.icons.outlined.t;
import androidx.compose.material3.p;
import androidx.compose.runtime.g;
import androidx.compose.runtime.internal.b;
import androidx.compose.ui.graphics.vector.a;
import androidx.compose.ui.i;
import androidx.compose.ui.text.m;
import androidx.compose.ui.unit.e;

import app.meldarix.R;
import app.meldarix.ui.theme.SkSpacing;
import app.meldarix.ui.theme.SkTheme;

import kotlin.b0;
import kotlin.jvm.functions.d;
import kotlin.jvm.internal.h;
import kotlin.q;

@q(k = 3, mv = {2, 4, 0}, xi = 48)
public final class ComposableSingletons$AIReportSheetKt {
    public static final ComposableSingletons$AIReportSheetKt INSTANCE = new ComposableSingletons$AIReportSheetKt();

    // Built at class load with a fixed key and false; the method reference is cast to the function
    // type the getter returns.
    private static d<n0, g, Integer, b0> lambda$1202854442 = (d<n0, g, Integer, b0>) b.b(
        -1202854442,
        false,
        (d<n0, g, Integer, b0>) ComposableSingletons$AIReportSheetKt::reportActionContent
    );

    // Content of the report TextButton: a small outlined icon followed by the report label.
    static final b0 reportActionContent(n0 textButtonScope, g composer, int changed) {
        h.g(textButtonScope, "$this$TextButton");
        androidx.compose.runtime.h.e(composer,
                "C248@10917L6,248@10849L122,250@10998L41,251@11069L6,252@11125L10,249@10980L239:AIReportSheet.kt#fsmf7z");
        // (changed & 17) != 16 is false only when bit 4 is set and bit 0 is clear: changed = 16
        // takes the else branch, while 0, 1 or 17 draw.
        if (composer.C((changed & 17) != 16, changed & 1)) {
            // The h.i call here and the h.h call after drawing are each guarded by h.c().
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.i(-1202854442, changed, -1, "app.meldarix.feature.ai.ComposableSingletons$AIReportSheetKt.lambda$-1202854442.<anonymous> (AIReportSheet.kt:248)");
            }
            a icon = t.a(androidx.compose.material.icons.a.c.a);
            p.b(icon, null, q0.m(i.a_4, e.c(16f)), SkTheme.INSTANCE.getColors(composer, 6).getTextSecondary_0d7_KjU(), composer, 432, 0);
            m textStyle;
            // The label uses the ai_report_action text, a modifier built from the Xs spacing, and
            // the icon's secondary text color; textStyle is assigned inside the argument list.
            androidx.compose.material3.n0.b(androidx.compose.ui.res.b.b(R.string.ai_report_action, composer, 0), i0.k(i.a_4, SkSpacing.INSTANCE.getXs_D9Ej5fM(), 0.0f, 0.0f, 0.0f, 14, null), SkTheme.INSTANCE.getColors(composer, 6).getTextSecondary_0d7_KjU(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyle = androidx.compose.material3.q.a.d(composer, 6).d(), composer, 0, 0, 131064);
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.h();
            }
        } else {
            composer.z();
        }
        return b0.a;
    }

    public final d<n0, g, Integer, b0> getLambda$_1202854442$app() {
        return lambda$1202854442;
    }
}
