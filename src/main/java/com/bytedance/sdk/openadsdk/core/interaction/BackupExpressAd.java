/*
 * Builds a fallback ad view from an AdMaterial and places it inside a NativeExpressView. bindData
 * stores the material, the host view and the download controller, attaches this view to the host,
 * and then calls applyLayoutSize. applyLayoutSize picks the nearest of three preset aspect ratios,
 * turns it into a pixel size capped at the screen width, and inflates one of three layouts. Each
 * layout binder fills in the image or video, the texts and the click targets, using the shared
 * adMaterial and the viewWidth computed just before it. The close button dismisses the Dialog
 * given through setDialog, and render errors are forwarded to the host view.
 */
package com.bytedance.sdk.openadsdk.core.interaction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.config.NetConfig;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BackupView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressSize;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.image.ImageLoader;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.utils.JsonFilter;

public class BackupExpressAd extends BackupView {

    private DownloadController downloadController;
    private NativeExpressView expressView;
    private Dialog dialog;
    /**
     * For each preset, the second argument equals the third divided by the fourth, for example
     * 300/450 ≈ 0.667. applyLayoutSize reads the presets back as type, ratio, width and height.
     */
    private static ExpressSize[] expressSizes = new ExpressSize[]{
            new ExpressSize(1, 1.0F, 300, 300),
            new ExpressSize(2, 0.6666667F, 300, 450),
            new ExpressSize(3, 1.5F, 300, 200)
    };

    private int mode = 1;

    /**
     * Holds the result of the most recent inflate call. Because inflation attaches to this view,
     * it is the root that the binders search with findViewById.
     */
    private View rootView;

    public BackupExpressAd(@NonNull Context context) {
        super(context);
        // The layout binders and the pixel conversions read this field when they inflate views and
        // convert dp.
        this.context = context;
    }

    /**
     * Needs expressView and adMaterial to be set, so it is called only at the end of bindData.
     */
    private void applyLayoutSize() {
        ExpressSize size = findClosestSize(expressView.getExpectExpressWidth(), expressView.getExpectExpressHeight());
        // The closest preset is chosen before the positivity check. A 0x0 request gives a NaN
        // ratio, no difference passes the <= test, and the first preset is returned.
        if (expressView.getExpectExpressWidth() > 0 && expressView.getExpectExpressHeight() > 0) {
            // For a landscape request, the height is kept and the width is rebuilt from the preset
            // ratio. A 600x300 dp request has ratio 2.0, which is nearest to 1.5, so the result is
            // 450x300 dp.
            if (expressView.getExpectExpressWidth() > expressView.getExpectExpressHeight()) {
                viewWidth = JsonFilter.dpToPxInt(context, expressView.getExpectExpressHeight() * size.ratio);
                viewHeight = JsonFilter.dpToPxInt(context, expressView.getExpectExpressHeight());
            } else {
                // For a portrait or square request, the width is kept and the height is width /
                // ratio. A 300x400 dp request has ratio 0.75, which is nearest to 0.667, so the
                // result is 300x450 dp.
                viewWidth = JsonFilter.dpToPxInt(context, expressView.getExpectExpressWidth());
                viewHeight = JsonFilter.dpToPxInt(context, expressView.getExpectExpressWidth() / size.ratio);
            }
        } else {
            // Without a positive expected size, the preset's own dp size is used.
            viewWidth = JsonFilter.dpToPxInt(context, size.width);
            viewHeight = JsonFilter.dpToPxInt(context, size.height);
        }

        // Scale down proportionally when wider than the screen
        if (viewWidth > 0 && viewWidth > JsonFilter.getScreenWidth(context)) {
            // Keeps the aspect ratio when the view is clamped. A 1350 px width on a 1080 px screen
            // gives a ratio of 0.8, so a 900 px height becomes 720.
            float ratio = (float) JsonFilter.getScreenWidth(context) / viewWidth;
            viewWidth = JsonFilter.getScreenWidth(context);
            viewHeight = Float.valueOf(viewHeight * ratio).intValue();
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // After bindData's addView, layout params already exist and are reused. The new object is
        // only a guard for the case where none are set.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
        }
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        this.setLayoutParams(layoutParams);

        // Type 1 (ratio 1.0) and unknown types use bindVerticalLayout, type 2 (ratio 0.667) uses
        // bindHorizontalLayout, and type 3 (ratio 1.5) uses bindSquareLayout.
        int type = size.type;
        if (type == 1) {
            bindVerticalLayout();
        } else if (type == 2) {
            bindHorizontalLayout();
        } else if (type == 3) {
            bindSquareLayout();
        } else {
            bindVerticalLayout();
        }
    }

    private void bindHorizontalLayout() {
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, decodeString("").intern()), this, true
        );
        // The view ids are resolved by name at runtime, and findViewById returns null when the
        // inflated layout lacks an id.
        FrameLayout contentContainer = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        ImageView mainImage = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        View closeButton = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        ImageView iconImage = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView titleText = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView descriptionText = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView ctaButton = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView skipText = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));

        // Enlarges the close button's touch target by 15 dp on every side without changing its
        // drawn size.
        int padding = (int) JsonFilter.dpToPx(context, 15.0f);
        JsonFilter.expandTouchArea(closeButton, padding, padding, padding, padding);
        bindCloseButton(closeButton);
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipClicked();
            }
        });
        // The call-to-action text is replaced only when the material supplies a non-empty value.
        // Otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(adMaterial.getLandingUrl())) {
            ctaButton.setText(adMaterial.getLandingUrl());
        }

        // With a highlight, the media container is shown and the static image is hidden, even when
        // getVideoView returns null and nothing is added.
        if (adMaterial.getHighlight() != null) {
            View videoView = getVideoView();
            if (videoView != null) {
                contentContainer.removeAllViews();
                // The video is given a 16:9 frame from the full view width. At 1080 px the height
                // is 1080*9/16 = 607 after integer division.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewWidth * 9 / 16);
                layoutParams.gravity = Gravity.CENTER;
                contentContainer.addView(videoView, 0, layoutParams);
            }
            // 8 and 0 are View.GONE and View.VISIBLE.
            JsonFilter.setVisibility(mainImage, 8);
            JsonFilter.setVisibility(contentContainer, 0);
        } else {
            loadImage(mainImage);
            JsonFilter.setVisibility(mainImage, 0);
            JsonFilter.setVisibility(contentContainer, 8);
        }
        ImageLoader.with(context).load(adMaterial.getFirstImage().getUrl(), iconImage);
        titleText.setText(getTitle());
        descriptionText.setText(getDescription());
        // The whole ad, the button and the skip text are registered as click targets. The skip
        // text already received its own listener just above.
        bindClickView(this, true);
        bindClickView(ctaButton, true);
        bindClickView(skipText, true);
        setupMediaContainer(contentContainer);
    }

    private void bindSquareLayout() {
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, decodeString("").intern()), this, true
        );
        FrameLayout contentContainer = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        ImageView mainImage = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        View closeButton = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView descriptionText = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView skipText = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));

        int padding = (int) JsonFilter.dpToPx(context, 15.0f);
        JsonFilter.expandTouchArea(closeButton, padding, padding, padding, padding);
        bindCloseButton(closeButton);
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipClicked();
            }
        });

        if (adMaterial.getHighlight() != null) {
            View videoView = getVideoView();
            if (videoView != null) {
                contentContainer.removeAllViews();
                // Insets the video by 12 dp in total. At 3x density a 1080 px view gives w = 1044
                // and h = 1044*9/16 = 587.
                int w = viewWidth - JsonFilter.dpToPxInt(context, 12.0F);
                int h = w * 9 / 16;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
                layoutParams.gravity = Gravity.CENTER;
                contentContainer.addView(videoView, 0, layoutParams);
            }
            JsonFilter.setVisibility(mainImage, 8);
            JsonFilter.setVisibility(contentContainer, 0);
        } else {
            loadImage(mainImage);
            JsonFilter.setVisibility(mainImage, 0);
            JsonFilter.setVisibility(contentContainer, 8);
        }
        // This layout binds no title, icon or call-to-action text, only the description.
        descriptionText.setText(getDescription());
        bindClickView(this, true);
        bindClickView(rootView, true);
        bindClickView(skipText, true);
        setupMediaContainer(contentContainer);
    }

    private void bindVerticalLayout() {
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, decodeString("").intern()), this, true
        );
        FrameLayout contentContainer = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        ImageView mainImage = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        View closeButton = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        ImageView iconImage = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView titleText = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView descriptionText = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView ctaButton = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));
        TextView skipText = rootView.findViewById(ResourceUtils.getViewId(context, decodeString("").intern()));

        int padding = (int) JsonFilter.dpToPx(context, 15.0f);
        JsonFilter.expandTouchArea(closeButton, padding, padding, padding, padding);
        bindCloseButton(closeButton);
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipClicked();
            }
        });

        if (!TextUtils.isEmpty(adMaterial.getLandingUrl())) {
            ctaButton.setText(adMaterial.getLandingUrl());
        }

        if (adMaterial.getHighlight() != null) {
            View videoView = getVideoView();
            if (videoView != null) {
                contentContainer.removeAllViews();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewWidth * 9 / 16);
                layoutParams.gravity = Gravity.CENTER;
                contentContainer.addView(videoView, 0, layoutParams);
            }
            JsonFilter.setVisibility(mainImage, 8);
            JsonFilter.setVisibility(contentContainer, 0);
        } else {
            loadImage(mainImage);
            JsonFilter.setVisibility(mainImage, 0);
            JsonFilter.setVisibility(contentContainer, 8);
        }
        // The icon comes from the material's first image, while the main image comes from the
        // first asset in loadImage.
        ImageLoader.with(context).load(adMaterial.getFirstImage().getUrl(), iconImage);
        titleText.setText(getTitle());
        descriptionText.setText(getDescription());
        bindClickView(this, true);
        bindClickView(ctaButton, true);
        bindClickView(skipText, true);
        setupMediaContainer(contentContainer);
    }

    /**
     * Static accessor used by the close-button listener. It returns null until setDialog is
     * called.
     */
    public static Dialog getDialog(BackupExpressAd backupExpressAd) {
        return backupExpressAd.dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The order matters. The material and the host must be stored before applyLayoutSize reads
     * them, and addView runs first so that getLayoutParams is non-null when the final size is
     * written.
     */
    public void bindData(AdMaterial ad, NativeExpressView expressView, DownloadController downloadController) {
        BackupExpressAd.this.setBackgroundColor(Color.WHITE);
        adMaterial = ad;
        this.expressView = expressView;
        this.downloadController = downloadController;
        // The tag and the backup config are set before any layout is inflated.
        adTag = decodeString("").intern();
        applyBackupConfig(backupConfig);
        // The WRAP_CONTENT params are only placeholders, and applyLayoutSize overwrites their
        // width and height.
        this.expressView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyLayoutSize();
    }

    private void loadImage(ImageView mainImage) {
        // Only the first entry of the material's asset list is displayed.
        String imgUrl = adMaterial.getAssets().get(0).getUrl();
        ImageLoader.with(context).load(imgUrl, mainImage);
    }

    // Picks the preset whose aspect ratio is closest to the requested size
    private ExpressSize findClosestSize(int w, int h) {
        try {
            // Float division does not throw. A zero height gives Infinity or NaN, both fail the <=
            // test against Float.MAX_VALUE, and the first preset is kept.
            float ratio = Float.valueOf(w) / Float.valueOf(h);
            ExpressSize result = expressSizes[0];
            float diff = Float.MAX_VALUE;
            for (ExpressSize size : expressSizes) {
                float newDiff = Math.abs(size.ratio - ratio);
                // Using <= makes a later preset win a tie. For example, a requested ratio of
                // 0.8333 is equally near 1.0 and 0.667 (about 0.1667 each), and the 0.667 preset
                // is chosen.
                if (newDiff <= diff) {
                    result = size;
                    diff = newDiff;
                }
            }
            return result;
        } catch (Throwable ignored) {
        }
        // Reached only if the loop above throws. It falls back to the square preset.
        return expressSizes[0];
    }

    @Override
    public void onRenderError(int msgCode, NetConfig cacheConfig) {
        if (expressView != null) {
            expressView.onRenderError(msgCode, cacheConfig);
        }
    }

    private void bindCloseButton(View closeButton) {
        // A layout without a close view skips binding silently.
        if (closeButton == null) {
            return;
        }
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is looked up on each click, so a dialog set after binding is still
                // dismissed, and a click with no dialog does nothing.
                if (getDialog(BackupExpressAd.this) != null) {
                    getDialog(BackupExpressAd.this).dismiss();
                }
            }
        });
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String string) {
        // Each character is transformed according to its index mod 4. Positions 0 to 2 are XORed
        // with a fixed constant and position 3 is bitwise complemented. The cast to char keeps
        // only the low 16 bits of each result, so only the lower halves of the wide constants take
        // effect.
        StringBuilder builder = new StringBuilder();
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x57911));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5a0c4bbc));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xa25c96f8));
                    break;
                default:
                    builder.append((char) (~chars[i]));
                    break;
            }
        }
        return builder.toString();
    }

}
