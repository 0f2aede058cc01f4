package app.web;

import cn.obleno.android.core.webview.WebViewActivity;

/** The object that the community-president application page reaches from its script. */
public class JsBridge {
    public final WebViewActivity activity;

    public JsBridge(WebViewActivity activity) {
        this.activity = activity;
    }
}
