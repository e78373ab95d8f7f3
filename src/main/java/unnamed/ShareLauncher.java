/*
 * Callback that, given a session, launches through AppLauncher.DEFAULT with the captured context,
 * resolve info, enabled flag, label and boxed timeout, then closes the session.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ResolveInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ShareLauncher implements Function1 {
   public boolean enabled;
   public CharSequence label;
   public ResolveInfo resolveInfo;
   public Context context;
   public long timeoutMillis;

    @Override
    public final Object invoke(Object projectionInfo) {
        ShareSession session = (ShareSession)projectionInfo;
        AppLauncher.DEFAULT.launch(this.context, this.resolveInfo, this.enabled, this.label, TimeoutValue.box(this.timeoutMillis));
        // close runs only after launch returns normally; if launch throws, this line is not
        // reached.
        session.close();
        return Unit.INSTANCE;
    }
}
