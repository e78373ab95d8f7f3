/*
 * Measures each child once with the incoming constraints and keeps the placeables in order. The
 * layout is sized to the largest y0() and largest v0() among them; with no children both stay 0.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.List;

// Measures every child with the same constraints and sizes the layout to the largest one.
public final class MaxSizeMeasurePolicy implements androidx.compose.ui.layout.r {
    /**
     * Holds no state, so one shared instance serves every call.
     */
    public static final MaxSizeMeasurePolicy INSTANCE = new MaxSizeMeasurePolicy();

    @Override // androidx.compose.ui.layout.r
    public final androidx.compose.ui.layout.s measure_3p2s80s(androidx.compose.ui.layout.u receiver, List measurables, long constraints) {
        ArrayList arrayList = new ArrayList(measurables.size());
        int size = measurables.size();
        int maxWidth = 0;
        int maxHeight = 0;
        for (int index = 0; index < size; index++) {
            androidx.compose.ui.layout.a0 placeable = ((androidx.compose.ui.layout.q) measurables.get(index)).L(constraints);
            maxWidth = Math.max(maxWidth, placeable.y0());
            maxHeight = Math.max(maxHeight, placeable.v0());
            arrayList.add(placeable);
        }
        PlacementLambda placementLambda = new PlacementLambda((byte) 4);
        placementLambda.placeables = arrayList;
        // Comes after placeables is set, so that write is ordered before the lambda is handed to
        // i0.
        VarHandle.storeStoreFence();
        return androidx.compose.ui.layout.u.i0(receiver, maxWidth, maxHeight, null, placementLambda, 4, null);
    }
}
