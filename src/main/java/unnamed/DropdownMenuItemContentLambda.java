/*
 * Emits a menu item's content when the composer allows it, providing a color to each of up to
 * three slots: an optional leading icon, the text and an optional trailing icon. Each color picks
 * one of two $colors fields by $enabled. Each slot's composable wraps a small lambda object whose
 * fields are copied from this object.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class DropdownMenuItemContentLambda implements kotlin.jvm.functions.c {

    public kotlin.jvm.functions.c leadingContent;
    public androidx.compose.material3.s colors;
    public boolean enabled;
    public kotlin.jvm.functions.c trailingContent;
    public androidx.compose.foundation.layout.o0 contentPadding;
    public kotlin.jvm.functions.c textContent;

    @Override // kotlin.jvm.functions.c
    public final Object invoke(Object composerFromCaller, Object changedFlagsFromCaller) {
        androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
        int $changed = ((Number) changedFlagsFromCaller).intValue();
        kotlin.jvm.functions.c $trailingIcon = trailingContent;
        boolean $enabled = enabled;
        androidx.compose.material3.s $colors = colors;
        kotlin.jvm.functions.c $leadingIcon = leadingContent;
        // C receives whether the low two changed bits differ from 2, plus bit 0; when it returns
        // false the else branch calls z() and nothing is emitted.
        if ($composer.C(($changed & 3) != 2, $changed & 1)) {
            // h.i here and h.h at the end sit under the same h.c() check, so both run together or
            // neither runs.
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.i(865999929, $changed, -1, "androidx.compose.material3.DropdownMenuItemContent.<anonymous>.<anonymous> (Menu.kt:450)");
            }
            if ($leadingIcon != null) {
                // Both branches of each optional slot open with W under their own key and close
                // with K, so the group calls stay paired whether the icon is present or not.
                $composer.W(-864613220);
                // The leading color is $colors.b when enabled, else $colors.e; the text uses a or
                // d and the trailing icon c or f.
                androidx.compose.runtime.b0<androidx.compose.ui.graphics.u> leadingColor = androidx.compose.material3.j.a().c(androidx.compose.ui.graphics.u.a($enabled ? $colors.b : $colors.e));
                LeadingIconLambda leadingLambda = new LeadingIconLambda();
                leadingLambda.icon = $leadingIcon;
                // Orders the field write before the lambda is passed on, as for the other two
                // lambdas below.
                VarHandle.storeStoreFence();
                androidx.compose.runtime.k.a(leadingColor, (kotlin.jvm.functions.c) androidx.compose.runtime.internal.b.c(1241781204, true, leadingLambda, $composer, 54), $composer, androidx.compose.runtime.b0.h_2 | 48);
                $composer.K();
            } else {
                $composer.W(-864293207);
                $composer.K();
            }
            androidx.compose.runtime.b0<androidx.compose.ui.graphics.u> textColor = androidx.compose.material3.j.a().c(androidx.compose.ui.graphics.u.a($enabled ? $colors.a : $colors.d));
            androidx.compose.foundation.layout.o0 $contentPadding = contentPadding;
            kotlin.jvm.functions.c $textIcon = textContent;
            MenuItemTextLambda textLambda = new MenuItemTextLambda();
            textLambda.padding = $contentPadding;
            textLambda.leadingIcon = $leadingIcon;
            textLambda.trailingIcon = $trailingIcon;
            textLambda.text = $textIcon;
            VarHandle.storeStoreFence();
            androidx.compose.runtime.internal.a textComposable = androidx.compose.runtime.internal.b.c(-893579015, true, textLambda, $composer, 54);
            // Computed once and reused for the trailing slot; the leading slot uses the same
            // expression inline.
            int providerFlags = androidx.compose.runtime.b0.h_2 | 48;
            androidx.compose.runtime.k.a(textColor, (kotlin.jvm.functions.c) textComposable, $composer, providerFlags);
            if ($trailingIcon != null) {
                $composer.W(-863394951);
                androidx.compose.runtime.b0<androidx.compose.ui.graphics.u> trailingColor = androidx.compose.material3.j.a().c(androidx.compose.ui.graphics.u.a($enabled ? $colors.c : $colors.f));
                TrailingIconLambda trailingLambda = new TrailingIconLambda();
                trailingLambda.icon = $trailingIcon;
                VarHandle.storeStoreFence();
                androidx.compose.runtime.k.a(trailingColor, (kotlin.jvm.functions.c) androidx.compose.runtime.internal.b.c(-782441013, true, trailingLambda, $composer, 54), $composer, providerFlags);
                $composer.K();
            } else {
                $composer.W(-863072055);
                $composer.K();
            }
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.h();
            }
        } else {
            $composer.z();
        }

        return kotlin.b0.a;
    }
}
