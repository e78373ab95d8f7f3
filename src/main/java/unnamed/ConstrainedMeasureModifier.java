/*
 * Base layout modifier node that lets a subclass choose the child's measurement. measure asks
 * computeMeasuredSize for a value, optionally combines it with the incoming constraints, measures
 * the child with the result and places it through a captured block. Intrinsic queries go straight
 * to the child, so this node does not change them.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public abstract class ConstrainedMeasureModifier extends androidx.compose.ui.i.b implements androidx.compose.ui.node.k {
   public abstract long computeMeasuredSize(androidx.compose.ui.layout.q measurable, long constraints);

    @Override
    public final androidx.compose.ui.layout.s measure_3p2s80s(androidx.compose.ui.layout.u scope, androidx.compose.ui.layout.q measurable, long constraints) {
        long intSize = this.computeMeasuredSize(measurable, constraints);
        // When shouldConstrain is true the computed value goes through b.e together with the
        // incoming constraints; otherwise it is used as is.
        androidx.compose.ui.layout.a0 placeable = measurable.L(this.shouldConstrain() ? androidx.compose.ui.unit.b.e(constraints, intSize) : intSize);

        // The place block captures the placeable, and the store-store fence orders that field
        // write before the block is handed to the layout.
        MergedLambda placeBlock = new MergedLambda((byte)3);
        placeBlock.captured = placeable;
        VarHandle.storeStoreFence();

        // Layout size is read from the placeable, not from intSize, so whatever the child actually
        // measured is what gets reported.
        return androidx.compose.ui.layout.u.i0(scope, placeable.y0(), placeable.v0(), null, placeBlock, 4, null);
    }

    @Override
    public int minIntrinsicWidth(androidx.compose.ui.layout.h context, androidx.compose.ui.layout.g measurable, int height) {
        return measurable.C(height);
    }

    @Override
    public int minIntrinsicHeight(androidx.compose.ui.layout.h context, androidx.compose.ui.layout.g measurable, int width) {
        return measurable.u0(width);
    }

    @Override
    public int maxIntrinsicWidth(androidx.compose.ui.layout.h context, androidx.compose.ui.layout.g measurable, int height) {
        return measurable.F(height);
    }

    @Override
    public int maxIntrinsicHeight(androidx.compose.ui.layout.h context, androidx.compose.ui.layout.g measurable, int width) {
        return measurable.g(width);
    }

    public abstract boolean shouldConstrain();
}
