/*
 * Declares delayed work: resume a continuation, or run a Runnable, after delayMillis.
 */
package unnamed;

public interface DelayScheduler {
    void scheduleResume(long delayMillis, kotlinx.coroutines.c continuation);

    kotlinx.coroutines.q scheduleTimeout(long delayMillis, Runnable runnable, kotlin.coroutines.h context);
}
