// Stand-in for the GDT ad SDK (com.qq.e.ads.nativ.NativeExpressADView): a plain coloured view with the ad's title;
// render() reports success, the first layout reports the exposure, a click reports the click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean exposed;

    NativeExpressADView(Context context, JSONObject ad, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        TextView title = new TextView(context);
        title.setText(ad.optString("title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(Color.parseColor(ad.optString("color", "#6A1B9A")));
        addView(title, new LayoutParams(-1, -1));
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public void render() {
        post(() -> listener.onRenderSuccess(this));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!exposed) {
            exposed = true;
            post(() -> listener.onADExposure(this));
        }
    }
}
