/*
 * Shows an AlertDialog listing an ad's valid filter words and reports the tapped entry's index and
 * name, or a cancel, to the dislike callback. The word list is built fresh on each
 * showDislikeDialog call from the AdMaterial. The callback field is read only when the user acts,
 * so it may be set after the dialog is open.
 */
package com.bytedance.sdk.openadsdk.dislike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;

import java.util.ArrayList;
import java.util.List;

/** "Not interested" for an ad: lists the ad's filter words; the choice (or cancel) goes to the callback. */
public class ExpressDislikeDialog {
    private final Activity activity;
    private final AdMaterial material;
    private TTAdDislike.DislikeInteractionCallback callback;
    private boolean interactionAd;

    public ExpressDislikeDialog(Activity activity, AdMaterial material) {
        this.activity = activity;
        this.material = material;
    }

    /** The dialog is for an interstitial (it shows over the ad's own window). */
    public void setIsInteractionAd() {
        interactionAd = true;
    }

    public void setDislikeInteractionCallback(TTAdDislike.DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        // Only words whose isValid() holds are kept. The item positions below therefore index this
        // filtered list, not the material's full list.
        final List<FilterWord> words = new ArrayList<>();
        if (material.getFilterWords() != null) {
            for (FilterWord w : material.getFilterWords()) {
                if (w.isValid()) {
                    words.add(w);
                }
            }
        }
        // names[i] is always words.get(i).getName(), so the dialog's "which" picks the same entry
        // in both. For example, with [A invalid, B valid], the list shows only "B", and tapping it
        // reports (0, "B").
        String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        // With no valid words, the dialog still opens with no items, and only a cancel can reach
        // the callback.
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback makes a tap only close the dialog, with nothing
                        // reported.
                        if (callback != null) {
                            callback.onSelected(which, names[which]);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel covers back-press and outside touch. A tapped item closes the
                        // dialog through onClick, not here.
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }
}
