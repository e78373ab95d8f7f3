/*
 * Zero-argument function that, by $tag, calls dismiss() or a() on $dialogState, which must be set
 * first. Tag 0 returns Boolean.TRUE and the others return kotlin.b0.a.
 */
package unnamed;

public final class DismissAction implements kotlin.jvm.functions.a {

    // Selects which action invoke() performs.
    public final byte $tag;

    public androidx.compose.material3.f0 $dialogState;

    public DismissAction(byte tag) {
        this.$tag = tag;
    }

    @Override // kotlin.jvm.functions.a
    public final Object invoke() {
        switch (this.$tag) {
            case 0:
                this.$dialogState.dismiss();
                return Boolean.TRUE;
            case 1:
                this.$dialogState.a();
                return kotlin.b0.a;
            // Any tag other than 0 or 1 dismisses like tag 0 but returns kotlin.b0.a instead of
            // TRUE.
            default:
                this.$dialogState.dismiss();
                return kotlin.b0.a;
        }
    }
}
