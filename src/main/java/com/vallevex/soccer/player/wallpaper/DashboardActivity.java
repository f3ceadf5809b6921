/*
 * Base for dashboard-style screens, with two hooks for subclasses: hideActionBar and
 * shouldShowContentAd. On creation it either hides the action bar or works out activityIndex, the
 * screen's position in the getClassNames list. It then may load a content ad, and it always
 * notifies AdLoader. The options menu adds a share action backed by BrowserLauncher, and other
 * items go to TitleFormatter before the superclass. On destroy it drops the background image's
 * drawables.
 */
package com.vallevex.soccer.player.wallpaper;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends AndromoActivity {

    /**
     * Position of this class in getClassNames, or -1 if the class is not listed. It is only worked
     * out while the action bar is shown; when the bar is hidden it stays -1.
     */
    int activityIndex = -1;
    private ImageView backgroundImageView;

    protected abstract boolean hideActionBar();

    protected abstract boolean shouldShowContentAd();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hideActionBar()) {
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null)
                actionBar.hide();
        } else if (activityIndex == -1) {
            // Find this activity's position in the list of activity classes, -1 if it is not listed
            int index = 0;
            boolean foundAnyClass = false;
            final String[] activityClasses = getClassNames();
            final String fullClassName = getClass().getName();
            final String packageNameHeader = getPackageName() + ".";
            // Entries are class names relative to the app package. For example, with package pkg
            // and entries {"Home", "News"}, class pkg.News matches on the second pass, which
            // leaves index at 1.
            for (String activityClass : activityClasses) {
                if (fullClassName.equals(packageNameHeader + activityClass)) {
                    foundAnyClass = true;
                    break;
                }
                index++;
            }
            // With no match the loop ends with index equal to the array length, so the flag is
            // what turns that into -1.
            activityIndex = foundAnyClass ? index : -1;
        }
        if (shouldShowContentAd()) {
            // Show the content ad in its layout
            AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        }

        AdLoader.onActivityCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        if (inflater != null)
            inflater.inflate(R.menu.dashboard_options_menu, menu);

        // Added after inflation, with order 0 and shown as an action at all times, so share
        // appears in the bar with its icon.
        final MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing both drawables lets the view release its images, and nulling the field makes a
        // second call skip this block.
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(BrowserLauncher.createShareIntent(this));
                break;
            default:
                // TitleFormatter is asked first, and the superclass is asked only when
                // TitleFormatter returns false.
                handled = TitleFormatter.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
