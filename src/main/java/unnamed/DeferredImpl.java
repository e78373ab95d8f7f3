/*
 * Exposes a coroutine's result: k suspends through awaitValue, and c reads the current state. c
 * returns the unboxed value, rethrows a stored failure, or reports a job that has not completed.
 */
package unnamed;

public class DeferredImpl extends CoroutineBase implements kotlinx.coroutines.m {

    @Override // kotlinx.coroutines.m
    public final Object k(kotlin.coroutines.d continuation) {
        Object result = awaitValue(continuation);
        kotlin.coroutines.intrinsics.a.b();
        return result;
    }

    @Override // kotlinx.coroutines.m
    public final Object c() {
        Object state = getState();
        if (!(state instanceof IncompleteState)) {
            if (state instanceof CompletedWithFailure) {
                throw sneakyThrow(((CompletedWithFailure) state).cause);
            }
            return CoroutineStates.unboxState(state);
        }
        // The null return is reached only if Failures.illegalState returns normally.
        Failures.illegalState("This job has not completed yet");
        return null;
    }

    public DeferredImpl(kotlin.coroutines.h context, boolean active) {
        super(context, active);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so checked and unchecked throwables leave as they are. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
