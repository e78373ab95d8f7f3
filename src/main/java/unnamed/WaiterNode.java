/*
 * Linked node holding a thread: the no-arg constructor passes the current thread to k0, while
 * SENTINEL is built without one.
 */
package unnamed;

public final class WaiterNode {
    public static final WaiterNode SENTINEL = new WaiterNode(0);
    public volatile Thread thread;
    public volatile WaiterNode next;

    public WaiterNode() {
        androidx.concurrent.futures.a.o.k0(this, Thread.currentThread());
    }

    // Creates a node without registering the current thread.
    public WaiterNode(int ignored) {}
}
