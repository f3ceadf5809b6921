/*
 * WebView variant that reports whether horizontal scrolling still has room in a given direction.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView {

    public ExtendedWebView(final Context context) {
        super(context);
    }

    public ExtendedWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean hasHorizontalScrollRoom(final int direction) {
        final int scrollOffset = computeHorizontalScrollOffset();
        final int scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // A negative direction checks leftward. For example, with a range of 600 and an offset of
        // 599, rightward gives false because the test stops one short. A range of zero always
        // gives false.
        return scrollRange != 0 && ((direction < 0) ? scrollOffset > 0 : scrollOffset < (scrollRange - 1));
    }
}
