/*
 * Composable restart lambda that calls LazyGridComposables.lazyGrid again with the arguments
 * captured in its fields, so that a recomposition repeats the original call with the same values.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LazyGridContentLambda implements Function2 {
   public androidx.compose.foundation.lazy.grid.g state;
   public androidx.compose.foundation.layout.j0 contentPadding;
   public int changed1;
   public androidx.compose.ui.i modifier;
   public boolean reverseLayout;
   public int changed;
   public androidx.compose.foundation.layout.g.a horizontalAlignment;
   public Function1 content;
   public GridItemProvider itemProvider;
   public androidx.compose.foundation.gestures.h flingBehavior;
   public androidx.compose.foundation.layout.g.c verticalArrangement;
   public androidx.compose.foundation.q overscrollEffect;
   public boolean userScrollEnabled;

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        // Argument order must match lazyGrid's parameter order. The first changed mask gets its
        // low bit forced on before going through d0.a, while changed1 passes through without that
        // bit.
        LazyGridComposables.lazyGrid(this.modifier, this.state, this.itemProvider, this.contentPadding, this.reverseLayout, this.flingBehavior, this.userScrollEnabled, this.overscrollEffect, this.verticalArrangement, this.horizontalAlignment, this.content, ((androidx.compose.runtime.g)composer), androidx.compose.runtime.d0.a(this.changed | 1), androidx.compose.runtime.d0.a(this.changed1));
        return Unit.INSTANCE;
    }
}
