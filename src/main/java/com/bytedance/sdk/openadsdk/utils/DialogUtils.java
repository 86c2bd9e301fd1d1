/*
 * Shows a confirmation dialog by handing a callback to TTDelegateActivity.showDialog, which
 * supplies the activity that show builds the dialog on. Clicks, back and dismissal are forwarded
 * to the listener. Dismissal, or a failure to build, finishes that host activity. When showDialog
 * returns false, the listener gets onCancel at once.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity;

/** Shows the SDK's confirmation dialogs when the caller has no activity at hand. */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** Builds and shows a dialog on the activity that hosts it. */
    public interface DialogOpener {
        /**
         * Receives the activity the dialog is built on.
         */
        void open(Activity activity);
    }

    /**
     * Every callback defaults to a no-op, so callers override only the ones they need.
     */
    public interface DialogClickListener {
        default void onConfirm() {
        }

        default void onPositiveClick() {
        }

        default void onNegativeClick() {
        }

        default void onCancel() {
        }

        default void onDismiss() {
        }
    }

    public static void showDialog(String key, String title, String message, DialogClickListener listener) {
        // Null button texts make show fall back to the platform's OK and Cancel labels.
        showDialog(key, title, message, null, null, listener);
    }

    /** The positive button confirms; back cancels; missing button texts fall back to OK/Cancel. */
    public static void showDialog(String key, String title, String message, String positive, String negative,
                                  final DialogClickListener listener) {
        // On a false return the listener is told of a cancel here, so the caller still hears an
        // outcome.
        if (!TTDelegateActivity.showDialog(context -> show(context, key, title, message, positive, negative, listener))) {
            Logger.error(Logger.TAG, "dialog " + key + " not shown: no app context");
            listener.onCancel();
        }
    }

    // on the delegate activity, which ends with the dialog
    private static void show(Activity context, String key, String title, String message, String positive, String negative,
                             final DialogClickListener listener) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positive == null || positive.isEmpty() ? context.getString(android.R.string.ok) : positive,
                            (d, which) -> {
                                // onPositiveClick runs before onConfirm, so a listener
                                // implementing both sees them in that order.
                                listener.onPositiveClick();
                                listener.onConfirm();
                            })
                    .setNegativeButton(negative == null || negative.isEmpty() ? context.getString(android.R.string.cancel) : negative,
                            (d, which) -> listener.onNegativeClick())
                    .setOnCancelListener(d -> listener.onCancel())
                    .setOnDismissListener(d -> {
                        // Android dismisses the dialog after a button click or a cancel, so the
                        // host activity is finished here once the listener has been told.
                        listener.onDismiss();
                        context.finish();
                    })
                    .create();
            dialog.show();
        } catch (Throwable t) {
            // If building or showing throws, the listener gets onCancel and the host activity is
            // finished, so it is not left open with no dialog.
            Logger.error(Logger.TAG, "dialog " + key + " not shown: " + t);
            listener.onCancel();
            context.finish();
        }
    }
}
