/*
 * Shared singleton four-argument composable lambda that draws nothing. It only reports a trace
 * start and end around an empty body when tracing is on, then returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class ComposeNavigatorLambda implements Function4 {
   public static final ComposeNavigatorLambda INSTANCE;

    static {
        INSTANCE = new ComposeNavigatorLambda();
    }

    @Override
    public final Object invoke(Object animatedScope, Object backStackEntry, Object composerArg, Object changedArg) {
        androidx.compose.runtime.g composer = (androidx.compose.runtime.g)composerArg;
        int changed = ((Number)changedArg).intValue();
        if(androidx.compose.runtime.h.c()) {
            // The trace key and the name string both identify this lambda's group; the changed
            // mask is passed through unchanged.
            androidx.compose.runtime.h.i(127448943, changed, -1, "androidx.navigation.compose.ComposableSingletons$ComposeNavigatorKt.lambda$127448943.<anonymous> (ComposeNavigator.kt:61)");
        }

        if(androidx.compose.runtime.h.c()) {
            androidx.compose.runtime.h.h();
        }

        return Unit.INSTANCE;
    }
}
