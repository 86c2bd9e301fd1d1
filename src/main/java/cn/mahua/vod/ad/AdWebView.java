package cn.mahua.vod.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Shows an HTML ad of the home sections (StartBean ads). */
public class AdWebView extends WebView {

    public AdWebView(Context context) {
        super(context);
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadContent(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
