// Stand-in for the ad SDK's download library (not served): the dialog hook the library shows its confirmations with.
package ext.download.lib.api.config.handler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.download.api.model.DownloadDialogInfo;

import ext.download.lib.api.config.model.DownloadDialogButton;

public interface DownloadDialogHandler {
    Dialog createDialog(DownloadDialogInfo info);

    void showToast(int dialogType, Context context, DownloadDialogButton button, String toastText, Drawable icon, int iconResId);
}
