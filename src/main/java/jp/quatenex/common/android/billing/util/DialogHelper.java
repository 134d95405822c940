/*
 * Shows at most one blocking, indeterminate progress dialog at a time, kept in a static field, and
 * only while BillingConfig.purchaseProgress is set. stopProgress closes that dialog and clears the
 * field.
 */
package jp.quatenex.common.android.billing.util;

import android.app.ProgressDialog;
import android.content.Context;

import jp.quatenex.common.android.billing.BillingConfig;
import jp.quatenex.common.android.billing.commons.BillingLog;

public class DialogHelper {
    private static ProgressDialog dialog;
    public static BillingLog log = new BillingLog("billing");

    public static void startProgress(Context context, String message) {
        if(!BillingConfig.purchaseProgress) return;

        // Closes any earlier dialog first, so a second start doesn't leave the old one on screen
        // with no reference to it.
        stopProgress();

        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void stopProgress() {
        if (dialog == null)
            return;

        Context context = dialog.getContext();

        // Dismisses only while the dialog is showing and its context is not restricted. A failure
        // is logged, and the field is cleared in every case.
        if (context != null && !context.isRestricted() && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                log.error("dialog dismiss", e);
            }
        }

        dialog = null;
    }
}
