/*
 * Stateless singleton Function0; each invoke returns u.a applied to u.b.a(), with nothing cached
 * here.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class DefaultColorSpaceProvider implements Function0 {
   public static final DefaultColorSpaceProvider INSTANCE = new DefaultColorSpaceProvider();

    @Override
    public final Object invoke() {
        return androidx.compose.ui.graphics.u.a(androidx.compose.ui.graphics.u.b.a());
    }
}
