/*
 * Holds per-instance tracking state: observable flags and values grouped in one TrackerState, plus
 * plain fields for color, scale, alpha, offset and size that start at matching defaults. The
 * initializer fills every TrackerState slot before the fence and the final assignment, so any
 * reader that sees trackerState sees it complete. setActive is the only writer here of the active
 * and deactivated flags, and it keeps them in step: deactivated records that the tracker went from
 * active to inactive.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class PressTracker {
    public androidx.compose.ui.layout.j layout;
    public TrackedNode node;
    public final androidx.compose.runtime.y activeState;
    public final androidx.compose.runtime.y deactivatedState;
    public final TrackerState trackerState;
    public final long createdAt;
    /**
     * These plain fields start at the same defaults as the matching TrackerState slots: color,
     * scale 1.0f, alpha 1.0f and the initial offset. Nothing in this class keeps them in step
     * afterwards.
     */
    public long color;
    public float scale;
    public float alpha;
    public long offset;
    public long size;

    {
        Boolean bool = Boolean.FALSE;
        this.activeState = androidx.compose.runtime.i0.d(bool, null, 2, null);
        this.deactivatedState = androidx.compose.runtime.i0.d(bool, null, 2, null);
        TrackerState state = new TrackerState();
        state.visibleState = androidx.compose.runtime.i0.d(bool, null, 2, null);
        state.scaleState = androidx.compose.runtime.z.a(1.0f);
        state.pressedState = androidx.compose.runtime.i0.d(bool, null, 2, null);
        state.alphaState = androidx.compose.runtime.z.a(1.0f);
        long initialSize = androidx.compose.ui.unit.j.b;
        state.hoveredState = androidx.compose.runtime.i0.d(bool, null, 2, null);
        long initialOffset = TrackerOffset.DEFAULT;
        state.offsetState = androidx.compose.runtime.i0.d(TrackerOffset.box(initialOffset), null, 2, null);
        state.focusedState = androidx.compose.runtime.i0.d(bool, null, 2, null);
        androidx.compose.ui.graphics.u.a colorCompanion = androidx.compose.ui.graphics.u.b;
        state.colorState = androidx.compose.runtime.i0.d(androidx.compose.ui.graphics.u.a(colorCompanion.d()), null, 2, null);
        // Make the fully initialized state holder visible before publishing it
        VarHandle.storeStoreFence();
        this.trackerState = state;
        this.createdAt = kotlin.time.h.b();
        this.color = colorCompanion.d();
        this.scale = 1.0f;
        this.alpha = 1.0f;
        this.offset = initialOffset;
        this.size = initialSize;
    }

    public final boolean isDeactivated() {
        return (Boolean) deactivatedState.getValue();
    }

    public final boolean isActive() {
        return (Boolean) activeState.getValue();
    }

    /**
     * Example: while active, setActive(false) sets deactivated to true. A later setActive(false)
     * leaves it true, because wasActive is now false. Only setActive(true) clears it. The old
     * value must be read before activeState is overwritten, or the transition would never be seen.
     */
    public final void setActive(boolean active) {
        androidx.compose.runtime.y currentActive = this.activeState;
        boolean wasActive = (Boolean) currentActive.getValue();
        androidx.compose.runtime.y deactivated = this.deactivatedState;
        // Remember a transition from active to inactive; clear it once active again
        if (wasActive && !active) {
            deactivated.setValue(Boolean.TRUE);
        } else if (active) {
            deactivated.setValue(Boolean.FALSE);
        }
        currentActive.setValue(active);
    }
}
