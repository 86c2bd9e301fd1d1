// Stand-in for the ad SDK's download library (not served): what the library hands the dialog hook.
package com.ss.android.download.api.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class DownloadDialogInfo {
    public Context context;
    public int dialogType;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public Drawable icon;
    public DownloadDialogListener listener;

    public interface DownloadDialogListener {
        void onPositiveClick(DialogInterface dialog);

        void onNegativeClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}
