/*
 * Mutable holder for a single pull-to-refresh state reference.
 */
package unnamed;

public final class PullToRefreshHolder {
    public androidx.compose.material3.pulltorefresh.c state;
}
