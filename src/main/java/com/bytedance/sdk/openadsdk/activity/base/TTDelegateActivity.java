/*
 * Opens a dialog when the SDK has no activity of its own. showDialog stores the opener in a static
 * field and starts this activity from the app context; onCreate then takes the opener, clears the
 * field and calls it with itself. showDislike uses this to show the dislike dialog for an ad and
 * finishes the activity on either a choice or a cancel.
 */
package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.dislike.ExpressDislikeDialog;
import com.bytedance.sdk.openadsdk.utils.DialogUtils;

/** A see-through activity the SDK opens to show a dialog when it has no activity of its own (the dislike list, a confirmation). */
public class TTDelegateActivity extends Activity {
    /**
     * Holds one opener at a time. A second showDialog before the activity is created replaces the
     * first, which is then never opened.
     */
    private static DialogUtils.DialogOpener pendingDialog;

    /** False when there is no app context to open the activity from. */
    public static boolean showDialog(DialogUtils.DialogOpener opener) {
        Context context = AppContextProvider.getContext();
        if (context == null) {
            return false;
        }
        pendingDialog = opener;
        // The app context is not an activity, so the new-task flag is needed to start an activity
        // from it.
        context.startActivity(new Intent(context, TTDelegateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public static void showDislike(AdMaterial material) {
        // The boolean result is ignored, so without an app context the dislike dialog is silently
        // not shown.
        showDialog(activity -> {
            ExpressDislikeDialog dialog = new ExpressDislikeDialog(activity, material);
            dialog.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    // Closing the see-through activity after a choice or a cancel returns the user
                    // to the screen beneath it.
                    activity.finish();
                }

                @Override
                public void onCancel() {
                    activity.finish();
                }
            });
            dialog.showDislikeDialog();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.DialogOpener opener = pendingDialog;
        // Clearing the field means a recreated activity finds no opener and finishes at once
        // instead of opening the dialog again.
        pendingDialog = null;
        if (opener == null) {
            // Also covers an activity started without showDialog.
            finish();
            return;
        }
        opener.open(this);
    }
}
