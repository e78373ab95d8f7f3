/*
 * Plain mutable record grouping a request, its callback, result, tag and cancelled flag.
 */
package unnamed;

public final class RequestHolder {
   public PendingRequest request;
   public RequestCallback callback;
   public Object result;
   public RequestTag tag;
   public boolean cancelled;
}
