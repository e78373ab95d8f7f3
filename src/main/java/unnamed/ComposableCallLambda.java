/*
 * Re-runs a material3 composable with the arguments stored in its fields. invoke copies every
 * field into a local, reads the Integer argument but ignores its value, and passes the locals and
 * the composer from the first argument to androidx.compose.material3.b.a. Nothing here sets the
 * fields, so they must hold their values before invoke runs.
 */
package unnamed;

// Calls the composable with the captured arguments and updated change flags.
public final class ComposableCallLambda implements kotlin.jvm.functions.Function2 {
    public boolean flag;
    public kotlin.jvm.functions.Function0 onAction;
    public androidx.compose.ui.i modifier;
    public long firstLongValue;
    public androidx.compose.foundation.s foundationOption;
    public androidx.compose.ui.window.c windowOption;
    public androidx.compose.ui.graphics.u0 graphicsOption;
    public long secondLongValue;
    public float firstFloatValue;
    public float secondFloatValue;
    public androidx.compose.foundation.d foundationStyle;
    public kotlin.jvm.functions.d content;
    /**
     * changedFlags, moreChangedFlags and defaultFlags are passed on as the call's flag arguments;
     * defaultFlags goes through unchanged.
     */
    public int changedFlags;
    public int moreChangedFlags;
    public int defaultFlags;

    @Override
    public final Object invoke(Object p0, Object p1) {
        boolean flag = this.flag;
        kotlin.jvm.functions.Function0 onAction = this.onAction;
        androidx.compose.ui.i modifier = this.modifier;
        long firstLongValue = this.firstLongValue;
        androidx.compose.foundation.s foundationOption = this.foundationOption;
        androidx.compose.ui.window.c windowOption = this.windowOption;
        androidx.compose.ui.graphics.u0 graphicsOption = this.graphicsOption;
        long secondLongValue = this.secondLongValue;
        float firstFloatValue = this.firstFloatValue;
        float secondFloatValue = this.secondFloatValue;
        androidx.compose.foundation.d foundationStyle = this.foundationStyle;
        kotlin.jvm.functions.d content = this.content;
        int changedFlags = this.changedFlags;
        int moreChangedFlags = this.moreChangedFlags;
        int defaultFlags = this.defaultFlags;
        androidx.compose.runtime.g composer = (androidx.compose.runtime.g) p0;
        ((Integer) p1).intValue();
        androidx.compose.ui.window.c defaultWindowOption = androidx.compose.material3.b.a_4;
        // changedFlags gets its lowest bit forced on with | 1 before it goes through
        // androidx.compose.runtime.d0.a, while moreChangedFlags goes through d0.a as it is; the
        // call's result is not used, and kotlin.b0.a is returned.
        androidx.compose.material3.b.a(flag, onAction, modifier, firstLongValue, foundationOption, windowOption,
                graphicsOption, secondLongValue, firstFloatValue, secondFloatValue, foundationStyle, content, composer,
                androidx.compose.runtime.d0.a(changedFlags | 1), androidx.compose.runtime.d0.a(moreChangedFlags),
                defaultFlags);
        return kotlin.b0.a;
    }
}
