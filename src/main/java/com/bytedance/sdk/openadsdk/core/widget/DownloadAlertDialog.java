/*
 * Builds the dialog through chained with* calls, each returning the same instance. The button
 * handlers read the listener field at click time, so withListener may be called before or after
 * the button texts are set. With no listener, a button click only closes the dialog, as
 * AlertDialog buttons do by default. A null icon leaves the current icon in place.
 */
package com.bytedance.sdk.openadsdk.core.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/** The download confirmation dialog: title, message, icon and two buttons handed to one listener. */
public class DownloadAlertDialog extends AlertDialog {

    public interface DownloadAlertDialogListener {
        void onPositiveClick(Dialog dialog);

        void onNegativeClick(Dialog dialog);
    }

    private DownloadAlertDialogListener listener;

    public DownloadAlertDialog(Context context) {
        super(context);
    }

    public DownloadAlertDialog withTitle(String title) {
        setTitle(title);
        return this;
    }

    public DownloadAlertDialog withMessage(String message) {
        setMessage(message);
        return this;
    }

    public DownloadAlertDialog withPositiveText(String text) {
        setButton(BUTTON_POSITIVE, text, (d, w) -> {
            if (listener != null) {
                // Hands the listener this dialog itself, not the DialogInterface given to the
                // lambda.
                listener.onPositiveClick(this);
            }
        });
        return this;
    }

    public DownloadAlertDialog withNegativeText(String text) {
        setButton(BUTTON_NEGATIVE, text, (d, w) -> {
            if (listener != null) {
                listener.onNegativeClick(this);
            }
        });
        return this;
    }

    public DownloadAlertDialog withIcon(Drawable icon) {
        if (icon != null) {
            setIcon(icon);
        }
        return this;
    }

    public DownloadAlertDialog withListener(DownloadAlertDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadAlertDialog withOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        setOnCancelListener(cancelListener);
        return this;
    }
}
