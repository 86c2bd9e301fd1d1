/*
 * Shows download confirmation dialogs and toasts for the downloader library. createDialog hands
 * each request to showDialog, which takes one of three paths. With an Activity context, dialog
 * type 1 goes through buildAlertDialog and any other type goes through a platform AlertDialog.
 * Without an Activity, startDownloadDialog shows the dialog through DialogUtils and returns null.
 * Every path forwards positive, negative and cancel events to the listener stored on the request,
 * reading it at the moment of the event.
 */
package com.bytedance.sdk.openadsdk.downloadnew.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.widget.DownloadAlertDialog;
import com.bytedance.sdk.openadsdk.utils.DialogUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;
import com.ss.android.download.api.model.DownloadDialogInfo;

import ext.download.lib.api.config.handler.DownloadDialogHandler;
import ext.download.lib.api.config.model.DownloadDialogButton;

import java.lang.ref.WeakReference;

public class DownloadDialogHelper implements DownloadDialogHandler {

    private final WeakReference<Context> contextRef;

    /**
     * Maps each character by its position modulo 4: positions 0 to 2 are XORed with a fixed int
     * mask and position 3 is bitwise complemented. The cast to char keeps only the low 16 bits of
     * each result.
     */
    private static String decodeString(String string_decrypt) {
        StringBuilder string_decrypt_builder = new StringBuilder();
        char[] string_decrypt_array = string_decrypt.toCharArray();
        for (int string_decrypt_index = 0; string_decrypt_index < string_decrypt_array.length; string_decrypt_index++) {
            switch (string_decrypt_index % 4) {
                case 0: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x4007f)); // Integer mask.
                    break;
                case 1: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x5862c15e)); // Integer mask.
                    break;
                case 2: // Mask method.
                    string_decrypt_builder.append((char) (string_decrypt_array[string_decrypt_index] ^ 0x50d0a999)); // Integer mask.
                    break;
                default: // Mask method.
                    string_decrypt_builder.append((char) ~string_decrypt_array[string_decrypt_index]);
                    break;
            }
        }
        return string_decrypt_builder.toString();
    }

    public DownloadDialogHelper(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Dialog createDialog(@NonNull DownloadDialogInfo downloadDialogInfo) {
        // May return null: showDialog does so for a null request, and for a non-Activity context,
        // where the dialog is shown through DialogUtils instead.
        return showDialog(downloadDialogInfo);
    }

    @Override
    public void showToast(int dialogType, @Nullable Context context, @Nullable DownloadDialogButton downloadButton, String toastText, Drawable iconDrawable, int iconResId) {
        try {
            // A null or empty text shows nothing, and the dialog type, button and icon arguments
            // are not used at all.
            if (!TextUtils.isEmpty(toastText)) {
                // Duration 0 is Toast.LENGTH_SHORT; any exception from building or showing the
                // toast is caught and logged, so the caller never sees it.
                Toast.makeText(context, toastText, 0).show();
            }
        } catch (Exception e) {
            Logger.error(decodeString("").intern(), decodeString("").intern() + e.getMessage());
        }
    }

    /**
     * Passed to the request's listener on the DialogUtils path, which has no DialogInterface of
     * its own; cancel and dismiss do nothing, so a listener calling them there has no effect.
     */
    public class NoOpDialog implements DialogInterface {
        public NoOpDialog() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void dismiss() {
        }
    }

    public AlertDialog showDialog(@NonNull final DownloadDialogInfo downloadDialogInfo) {
        // A null request yields null with nothing shown, despite the NonNull annotation on the
        // parameter.
        if (downloadDialogInfo == null) {
            return null;
        }
        Context context = downloadDialogInfo.context;
        // Only an Activity hosts dialogs here; a null or non-Activity context goes to DialogUtils,
        // and the null return tells the caller no Dialog object exists.
        if (context == null || !(context instanceof Activity)) {
            startDownloadDialog(downloadDialogInfo);
            return null;
        }
        Activity activity = (Activity) context;
        // Type 1 uses the custom two-button DownloadAlertDialog; every other type value falls
        // through to the platform AlertDialog built below.
        if (downloadDialogInfo.dialogType == 1) {
            AlertDialog buildAlertDialog = buildAlertDialog(activity, downloadDialogInfo);
            buildAlertDialog.show();
            return buildAlertDialog;
        }
        // The style name passed to ResourceUtils depends on whether the device runs API 21 or
        // later. Both buttons are always set on this path, unlike the non-type-1 DialogUtils path,
        // which passes only title and message.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ResourceUtils.getStyleId(activity, Build.VERSION.SDK_INT >= 21 ? decodeString("").intern() : decodeString("").intern())).setTitle(downloadDialogInfo.title).setMessage(downloadDialogInfo.message).setPositiveButton(downloadDialogInfo.positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at click time rather than captured at build time, so one
                // set on the request after showing is still called; a null listener leaves only
                // the dialog's own dismissal.
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onPositiveClick(dialog);
                }
            }
        }).setNegativeButton(downloadDialogInfo.negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onNegativeClick(dialog);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onCancel(dialog);
                }
            }
        });
        // The icon is optional; without one the builder is left with no icon set.
        Drawable drawable = downloadDialogInfo.icon;
        if (drawable != null) {
            builder.setIcon(drawable);
        }
        // The dialog is returned already visible, so the caller is the one holding it for any
        // later dismissal.
        AlertDialog createAlertDialog = builder.create();
        createAlertDialog.show();
        return createAlertDialog;
    }

    /**
     * Each DialogUtils callback wraps a new NoOpDialog, so listeners receive a fresh handle on
     * every event.
     */
    private void startDownloadDialog(final DownloadDialogInfo downloadDialogInfo) {
        DialogUtils.DialogClickListener dialogClickListener = new DialogUtils.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onPositiveClick(new NoOpDialog());
                }
            }

            @Override
            public void onNegativeClick() {
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onNegativeClick(new NoOpDialog());
                }
            }

            @Override
            public void onCancel() {
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onCancel(new NoOpDialog());
                }
            }
        };
        // The request's hashCode as a decimal string is the key given to DialogUtils. Type 1 adds
        // positive and negative texts; other types pass only title and message.
        if (downloadDialogInfo.dialogType == 1) {
            DialogUtils.showDialog(String.valueOf(downloadDialogInfo.hashCode()), downloadDialogInfo.title, downloadDialogInfo.message, downloadDialogInfo.positiveText, downloadDialogInfo.negativeText, dialogClickListener);
        } else {
            DialogUtils.showDialog(String.valueOf(downloadDialogInfo.hashCode()), downloadDialogInfo.title, downloadDialogInfo.message, dialogClickListener);
        }
    }

    private AlertDialog buildAlertDialog(Activity activity, final DownloadDialogInfo downloadDialogInfo) {
        // Builds but does not show the DownloadAlertDialog, because showDialog shows it. Button
        // events go through DownloadAlertDialogListener and cancellation through a separate
        // OnCancelListener, both reading the request's listener at event time.
        return new DownloadAlertDialog(activity).withTitle(downloadDialogInfo.title).withMessage(downloadDialogInfo.message).withPositiveText(downloadDialogInfo.positiveText).withNegativeText(downloadDialogInfo.negativeText).withIcon(downloadDialogInfo.icon).withListener(new DownloadAlertDialog.DownloadAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onPositiveClick(dialog);
                }
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onNegativeClick(dialog);
                }
            }
        }).withOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadDialogInfo.DownloadDialogListener dialogListener = downloadDialogInfo.listener;
                if (dialogListener != null) {
                    dialogListener.onCancel(dialog);
                }
            }
        });
    }
}
