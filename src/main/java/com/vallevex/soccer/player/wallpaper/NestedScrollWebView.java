/*
 * A WebView with only the constructors for code and for layout inflation, so it behaves as a plain
 * WebView.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView {

    public NestedScrollWebView(final Context context) {
        super(context);
    }

    public NestedScrollWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
