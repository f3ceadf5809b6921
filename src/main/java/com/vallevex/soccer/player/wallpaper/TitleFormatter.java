/*
 * Static helpers shared by the screens: a title looked up through a class name in a string array,
 * an intent that brings a screen back, and handling of the Up button.
 */
package com.vallevex.soccer.player.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

final class TitleFormatter {

    private TitleFormatter() { }

    /**
     * The title of the screen at this index of activity_000_classes, "" for -1.
     */
    static String getTitle(Context context, int index) {
        if (index < 0) {
            return "";
        }
        // The array entry plus "_activity_title" names a string resource; an index past the array,
        // or a missing resource (getIdentifier gives 0), throws.
        String className = context.getResources().getStringArray(R.array.activity_000_classes)[index];
        return context.getString(context.getResources().getIdentifier(
                className + "_activity_title", "string", context.getPackageName()));
    }

    /**
     * An intent that returns to the screen class, reusing it where it is in the back stack.
     */
    static Intent createActivityIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // With both flags, a running instance gets the intent instead of a new copy, and the
        // screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
