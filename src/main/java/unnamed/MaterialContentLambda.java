/*
 * Re-invokes androidx.compose.material3.t.a with fourteen stored arguments in field order, then
 * the composer and three flag words. The caller's second argument is unboxed and discarded.
 */
package unnamed;

public final class MaterialContentLambda implements kotlin.jvm.functions.c {

    public kotlin.jvm.functions.a onAction;
    public androidx.compose.ui.i modifier;
    public androidx.compose.material3.d0 colorScheme;
    public float elevation;
    public boolean enabled;
    public androidx.compose.ui.graphics.u0 shape;
    public long containerColor;
    public long contentColor;
    public float tonalElevation;
    public long borderColor;
    public kotlin.jvm.functions.c leadingContent;
    public kotlin.jvm.functions.c trailingContent;
    public androidx.compose.material3.u state;
    public kotlin.jvm.functions.d content;
    public int changedFlags;
    public int changedFlags2;
    public int changedFlags3;

    @Override
    public final Object invoke(Object composerFromCaller, Object changedFlagsFromCaller) {
        // Every field is copied into a local first, and the call uses only those locals.
        kotlin.jvm.functions.a $onAction = onAction;
        androidx.compose.ui.i $modifier = modifier;
        androidx.compose.material3.d0 $colorScheme = colorScheme;
        float $elevation = elevation;
        boolean $enabled = enabled;
        androidx.compose.ui.graphics.u0 $shape = shape;
        long $containerColor = containerColor;
        long $contentColor = contentColor;
        float $tonalElevation = tonalElevation;
        long $borderColor = borderColor;
        kotlin.jvm.functions.c $leadingContent = leadingContent;
        kotlin.jvm.functions.c $trailingContent = trailingContent;
        androidx.compose.material3.u $state = state;
        kotlin.jvm.functions.d $content = content;
        // changedFlags gets 1 ORed in before d0.a, changedFlags2 goes through d0.a as is, and
        // changedFlags3 is passed unchanged, so each field feeds a fixed flag argument of the
        // call.
        int $changed = changedFlags;
        int $changed1 = changedFlags2;
        int $changed2 = changedFlags3;
        androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
        ((Number) changedFlagsFromCaller).intValue();
        float ignored = androidx.compose.material3.t.a_4;
        androidx.compose.material3.t.a($onAction, $modifier, $colorScheme, $elevation, $enabled, $shape, $containerColor, $contentColor, $tonalElevation, $borderColor, $leadingContent, $trailingContent, $state, $content, $composer, androidx.compose.runtime.d0.a(1 | $changed), androidx.compose.runtime.d0.a($changed1), $changed2);
        return kotlin.b0.a;
    }
}
