/*
 * Abstracts building a notice popup, so the display code can set title, message, up to three
 * buttons and a cancel listener without knowing the dialog class, then call create last to get the
 * Dialog. SystemDialogBuilder backs it with AlertDialog.Builder.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Builds the popup of a notice.
 */
public interface DialogBuilder {

    void setTitle(String title);

    void setMessage(String message);

    void setCancelable(boolean cancelable);

    void setPositiveButton(String text, DialogInterface.OnClickListener listener);

    void setNegativeButton(String text, DialogInterface.OnClickListener listener);

    void setNeutralButton(String text, DialogInterface.OnClickListener listener);

    void setOnCancelListener(DialogInterface.OnCancelListener listener);

    Dialog create();
}
