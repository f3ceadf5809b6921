/*
 * Shared base of the app's screens. Subclasses supply the title and the ads choice, and pick
 * between setContentLayout and initContentView. It also keeps the first-run flag in the default
 * shared preferences and the interstitial gate that launches consult.
 */
package com.vallevex.soccer.player.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: applies the theme an intent names, sets the content view and shows the
 * title and subtitle in the action bar.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    private static final String SETUP_COMPLETE = "setup_complete";

    /**
     * Set to ask for the first-run setup again on the next creation of a screen.
     */
    static boolean setupRequested;

    /**
     * Decides whether a launch from a screen may first show an interstitial. "none" never allows
     * one, "always" always does.
     */
    public static class InterstitialGate {
        public boolean canShow(final Activity activity, final String mode) {
            // Any mode other than "always", null included, gives false.
            return "always".equals(mode);
        }
    }

    protected abstract String getTitleText();

    protected abstract boolean isAdsEnabled();

    protected String getSubtitleText() {
        return null;
    }

    public String[] getClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    public String[] getExtraLinks() {
        return new String[] { };
    }

    /**
     * Defaults to false, so ActivityLauncher starts the intent at once unless a screen overrides
     * this.
     */
    protected boolean canShowInterstitial() {
        return false;
    }

    protected void updateColumnWidth(int scaledColumnWidth) {
    }

    protected boolean usesContentLayout() {
        return false;
    }

    protected void setContentLayout() {
    }

    protected void initContentView() {
    }

    protected void setTitleResource(int resId) {
        setTitle(resId);
    }

    static boolean isSetupComplete(Context context) {
        // False until runSetup has stored the flag.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SETUP_COMPLETE, false);
    }

    protected void runSetup() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isSetupComplete sees true right away.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SETUP_COMPLETE, true).apply();
        setupRequested = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A detail screen takes the theme of the list that opened it.
        int themeResId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeResId != 0) {
            // setTheme must come before super.onCreate and before any content view; otherwise the
            // views are built with the old theme.
            setTheme(themeResId);
        }
        super.onCreate(savedInstanceState);

        if (usesContentLayout()) {
            // A screen that returns true from usesContentLayout must also override
            // setContentLayout, since the base one sets no view.
            setContentLayout();
        } else {
            initContentView();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitleText());
            actionBar.setSubtitle(getSubtitleText());
            // The up arrow shows only when the intent carries an UP_INTENT extra, whatever its
            // value.
            actionBar.setDisplayHomeAsUpEnabled(getIntent().hasExtra("UP_INTENT"));
        }
    }
}
