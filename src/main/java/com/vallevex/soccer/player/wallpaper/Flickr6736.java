/*
 * Photo feed screen for a single RSS feed, with its URL, title and theme taken from this class's
 * resources and the photo_feed_main layout. Items go through a FeedAdapter built with a 16:9 ratio
 * string, and detail views use RSSPhotoContentActivity. showLoading and clearFeedView turn the
 * pull-to-refresh spinner on and off, and a pull calls loadFeed(true). The feed model and the
 * interstitial gate are static, so every instance of this class in the process shares them.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;

public class Flickr6736 extends RSSActivityBase {

    /**
     * Created on the first getFeedLoader call and then kept, so every later instance of this class
     * gets the same model.
     */
    private static RssFeedModel sharedFeedModel;

    /**
     * Static, so whatever the gate tracks is shared by all instances of this class; each screen
     * class declares its own gate.
     */
    private static AndromoActivity.InterstitialGate sharedInterstitialGate = new AndromoActivity.InterstitialGate();

    private final int spanCount = 2;

    private final boolean allowRefresh = true, allowSave = true, allowShare = true;

    private com.android.volley.toolbox.ImageLoader imageLoader = null;

    private boolean loadOnStart = true;

    private boolean cacheEnabled = true;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected final void launchDetail(final Intent intent) {
        // Only sets three boolean extras on the given intent; it does not start the intent.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", true);
    }

    /**
     * @return A class name list
     */
    @Override
    public final String[] getClassNames() {
        // Each of the screen classes shown reads the same activity_000_classes array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean canShowInterstitial() {
        return sharedInterstitialGate.canShow(this, "none");
    }

    @Override
    protected final void initContentView() {
        setContentView(R.layout.photo_feed_main);
    }

    @Override
    public final FeedModel getFeedLoader() {
        if (sharedFeedModel == null)
            sharedFeedModel = new RssFeedModel();

        return sharedFeedModel;
    }

    @Override
    protected final int getOpenMode() {
        return OpenMode.OPEN_NATIVE;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Flickr6736_rss_feed_url);
    }

    @Override
    protected final FeedAdapter createAdapter() {
        return new FeedAdapter(this, this, this, "16:9");
    }

    @Override
    protected final String getActionBarTitle() {
        return "RSS Photo Feed";
    }

    @Override
    protected final String getActionBarSubtitle() {
        return getString(R.string.Flickr6736_activity_title);
    }

    @Override
    protected final void clearFeedView() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleResource(R.string.Flickr6736_activity_title);

        // Looked up after super.onCreate, once a content view exists. If the layout has no
        // swipe_container, the null checks leave pull-to-refresh, showLoading and clearFeedView
        // doing nothing.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    loadFeed(true);
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflated before the super call, so any items the superclass adds land after these in the
        // same menu.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected final void showLoading() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected final Intent getUpIntent() {
        // Up navigation goes back to this same class, with the intent built by TitleFormatter.
        return TitleFormatter.createActivityIntent(this, Flickr6736.class);

    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Flickr6736;
    }
}
