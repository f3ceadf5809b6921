/*
 * Lets a pager hold pages with wide web content. While a swipe's direction still has room in an
 * ExtendedWebView, the view scrolls; the pager turns the page only at the edge.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal swipe scrolls a web view that has room that way, and pages otherwise.
 */
public class WebViewPager extends ViewPager {

    public WebViewPager(final Context context) {
        super(context);
    }

    public WebViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(final View v, final boolean checkV, final int dx, final int x, final int y) {
        // A swipe to the right (positive dx) shows what lies to the left.
        if (v instanceof ExtendedWebView) {
            // ViewPager's default canScroll walks into child views by calling this method, so web
            // views nested inside a page are reached too.
            return ((ExtendedWebView) v).hasHorizontalScrollRoom(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
