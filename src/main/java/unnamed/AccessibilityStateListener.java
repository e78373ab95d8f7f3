/*
 * Copies the accessibility manager's current state into two value holders each time the platform
 * reports a service change. Neither field is assigned here, so both must be set before the
 * listener gets a callback.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

public final class AccessibilityStateListener implements AccessibilityManager.AccessibilityServicesStateChangeListener {
    public androidx.compose.runtime.y accessibilityEnabled;
    public androidx.compose.runtime.y touchExplorationEnabled;

    @Override
    public final void onAccessibilityServicesStateChanged(AccessibilityManager accessibilityManager) {
        this.accessibilityEnabled.setValue(Boolean.valueOf(AccessibilityChecks.isAccessibilityEnabled(accessibilityManager)));
        this.touchExplorationEnabled.setValue(Boolean.valueOf(AccessibilityChecks.isTouchExplorationEnabled(accessibilityManager)));
    }

}
