/*
 * Implements DialogBuilder by passing each call straight to an AlertDialog.Builder made for the
 * given activity, so the popup is the platform's alert dialog. All setters only record values on
 * the builder; nothing is shown until the caller takes the Dialog from create and shows it.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A notice popup as the system's AlertDialog.
 */
public class SystemDialogBuilder implements DialogBuilder {

    /**
     * Collects every setting until create builds the dialog from them.
     */
    private final AlertDialog.Builder builder;

    public SystemDialogBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    public Dialog create() {
        // Builds a Dialog from the settings so far; showing it is left to the caller.
        return builder.create();
    }
}
