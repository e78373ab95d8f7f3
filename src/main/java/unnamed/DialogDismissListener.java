/*
 * Forwards a dismissal to dialogFragment's onDismiss with its n0 dialog, doing nothing when n0 is
 * null. dialogFragment must be set before onDismiss runs.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public androidx.fragment.app.a dialogFragment;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        androidx.fragment.app.a dialogFragment = this.dialogFragment;
        Dialog dialog = dialogFragment.n0;
        if (dialog != null) {
            dialogFragment.onDismiss(dialog);
        }
    }
}
