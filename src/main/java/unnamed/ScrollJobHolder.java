/*
 * Mutable pair of a foundation scroller and a coroutine job, both initially null.
 */
package unnamed;

public final class ScrollJobHolder {

    public androidx.compose.foundation.o scroller;

    public kotlinx.coroutines.x job;
}
