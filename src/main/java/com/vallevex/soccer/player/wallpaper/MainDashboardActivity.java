/*
 * Lists one title per entry of getClassNames and, on a tap, starts the screen whose class the same
 * entry names. Its gate is passed "always", so every launch from here goes through the
 * interstitial path of ActivityLauncher.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the screens of activity_000_classes by title and opens the chosen one.
 */
public class MainDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener {

    /**
     * Static, so one gate serves every instance of the launcher.
     */
    private static AndromoActivity.InterstitialGate sharedInterstitialGate = new AndromoActivity.InterstitialGate();

    @Override
    protected boolean hideActionBar() {
        return false;
    }

    @Override
    protected boolean shouldShowContentAd() {
        return true;
    }

    @Override
    protected boolean isAdsEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean canShowInterstitial() {
        return sharedInterstitialGate.canShow(this, "always");
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.dashboard_main);
        String[] titles = new String[getClassNames().length];
        for (int i = 0; i < titles.length; i++) {
            // Row i and class name i share an index, so the titles must stay in the order of the
            // class array.
            titles[i] = TitleFormatter.getTitle(this, i);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // An entry X becomes the class <package>.X, so entries are simple names inside the app's
        // package.
        intent.setClassName(this, getPackageName() + "." + getClassNames()[position]);
        ActivityLauncher.launch(this, intent);
    }
}
