/*
 * Runs a feed screen against a local feed server started before each test and follows the data
 * through it. The screen starts RssService, Host.runStartedServices runs it and returns how many
 * ran, the rows reach the grid, and clicks open the photo or classic content screens on the same
 * rows. Loading is asynchronous throughout, so checks wait with Host.waitFor. Several tests change
 * every stored row through the items or channels URI and then reopen a screen to see the effect.
 */
package com.vallevex.soccer.player.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * A feed screen with the feed stand-in, and the content screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The screen downloads FEED + ".rss", and each item links to FEED + "/" + an image name.
     */
    private static final String FEED = "http://localhost:8673/Flickr6735";

    @Before
    public void startFeedServer() throws Exception {
        // Runs before every test; two tests stop the server partway through to make a download
        // fail.
        Host.startFeedServer();
    }

    private static Flickr6735 openFeed() {
        Flickr6735 feed = Robolectric.buildActivity(Flickr6735.class).setup().get();
        // Runs the download the screen started; a second open within five minutes has none to run.
        Host.runStartedServices();
        // The three feed items fill three cells.
        Host.waitFor(() -> grid(feed).getChildCount() == 3);
        return feed;
    }

    private static RecyclerView grid(Flickr6735 feed) {
        return (RecyclerView) feed.findViewById(R.id.recycler);
    }

    private static String cellTitle(Flickr6735 feed, int position) {
        return ((TextView) grid(feed).getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    private static boolean refreshing(Flickr6735 feed) {
        // A download shows either as the pull spinner or as an action view on the Refresh item, so
        // both count as refreshing.
        return ((SwipeRefreshLayout) feed.findViewById(R.id.swipe_container)).isRefreshing()
                || shadowOf(feed).getOptionsMenu().findItem(R.id.refresh).getActionView() != null;
    }

    private static Intent openPhotoIntent(Flickr6735 feed, int position) {
        grid(feed).getChildAt(position).performClick();
        // Robolectric records started activities without running them, so the intent is handed
        // back for openContent to build.
        return shadowOf(feed).getNextStartedActivity();
    }

    private static <T extends RSSContentActivity> T openContent(Class<T> type, Intent intent) {
        T content = Robolectric.buildActivity(type, intent).setup().get();
        // Pages load from a cursor in the background, so this waits until all three exist and the
        // shown one has a view.
        Host.waitFor(() -> content.pagerAdapter.getCount() == 3 && currentPage(content) != null);
        return content;
    }

    private static View currentPage(RSSContentActivity content) {
        for (Fragment fragment : content.getSupportFragmentManager().getFragments()) {
            // The pager adapter makes only the current page's fragment menu-visible, which picks
            // the shown page out of its cached neighbours.
            if (fragment.isMenuVisible() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String pageText(RSSContentActivity content, int id) {
        return ((TextView) currentPage(content).findViewById(id)).getText().toString();
    }

    private static Intent sharedIntent(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Sharing may go out directly or wrapped in a chooser; either way this returns the inner
        // send intent.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void feedScreenDownloadsStoresAndShowsTheItems() {
        Flickr6735 feed = Robolectric.buildActivity(Flickr6735.class).setup().get();
        // Opening the screen starts exactly one download.
        assertEquals(1, Host.runStartedServices());
        Host.waitFor(() -> grid(feed).getChildCount() == 3);
        assertFalse(refreshing(feed));
        assertArrayEquals(new String[] { "Orange Striker", "Red Striker", "Yellow Striker" },
                new String[] { cellTitle(feed, 0), cellTitle(feed, 1), cellTitle(feed, 2) });
        ImageView thumb = (ImageView) grid(feed).getChildAt(0).findViewById(R.id.thumb);
        // Thumbnails load apart from the rows, so the image is awaited separately.
        Host.waitFor(() -> thumb.getDrawable() != null);
    }

    @Test
    public void storedFeedIsFreshForFiveMinutesAndRefreshDownloadsAgain() {
        openFeed();
        // The second open finds the rows stored moments ago and starts no download.
        Flickr6735 again = openFeed();
        assertEquals(0, Host.runStartedServices());

        assertTrue(shadowOf(again).clickMenuItem(R.id.refresh));
        // The service's first broadcast starts the spinner, its last one stops it.
        again.sendBroadcast(new Intent(RssService.FEED_STARTING).putExtra("URL", FEED + ".rss"));
        Host.waitFor(() -> refreshing(again));
        assertEquals(1, Host.runStartedServices());
        Host.waitFor(() -> !refreshing(again));

        for (int minutes : new int[] { 4, 6 }) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, -minutes);
            ContentValues values = new ContentValues();
            // Same pattern as the stored dates, so the screen reads this as 4 or 6 minutes ago;
            // the update without a where clause hits every channel.
            values.put("last_update", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
            RuntimeEnvironment.getApplication().getContentResolver().update(
                    ClientConfig.ChannelsContract.CONTENT_URI, values, null, null);
            Robolectric.buildActivity(Flickr6735.class).setup();
            // 4 minutes is still fresh and starts nothing; 6 minutes is stale and starts one
            // download.
            assertEquals(minutes + " minutes", minutes > 5 ? 1 : 0, Host.runStartedServices());
        }
    }

    @Test
    public void aFeedScreenKeepsItsOwnFeedAfterAnotherWasOpened() {
        ActivityController<Flickr6735> first = Robolectric.buildActivity(Flickr6735.class).setup();
        Host.runStartedServices();
        // The first screen is paused while a second feed screen downloads, then resumed.
        first.pause();
        Robolectric.buildActivity(Flickr6736.class).setup();
        Host.runStartedServices();
        first.resume();
        shadowOf(first.get()).clickMenuItem(R.id.refresh);
        // Only the started intent is read, not run, to check which URL the refresh asks for.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FEED + ".rss", download.getStringExtra("URL"));
    }

    @Test
    public void failedDownloadStopsTheSpinnerAndKeepsTheItems() throws Exception {
        Flickr6735 feed = openFeed();
        // With the server gone the download fails, yet the service still broadcasts its end.
        Host.stopFeedServer();
        shadowOf(feed).clickMenuItem(R.id.refresh);
        assertEquals(1, Host.runStartedServices());
        Host.waitFor(() -> !refreshing(feed));
        // The failed download removed no stored rows.
        assertEquals(3, grid(feed).getAdapter().getItemCount());
    }

    @Test
    public void longPressSharesTheItemLink() {
        Flickr6735 feed = openFeed();
        grid(feed).getChildAt(2).performLongClick();
        assertTrue(sharedIntent(feed).getStringExtra(Intent.EXTRA_TEXT).startsWith(FEED + "/Yellow_Striker.png"));

        // An item without a link shares an empty text.
        ContentValues values = new ContentValues();
        // Nulls the link of every stored item, then reopens the screen to read the rows again; the
        // channel is still fresh, so no download restores the links.
        values.putNull("link");
        feed.getContentResolver().update(ClientConfig.ItemsContract.CONTENT_URI, values, null, null);
        Flickr6735 again = openFeed();
        grid(again).getChildAt(2).performLongClick();
        assertEquals("", sharedIntent(again).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoDetailPagesSharesAndGoesUp() {
        Flickr6735 feed = openFeed();
        Intent intent = openPhotoIntent(feed, 1);
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        // The feed asks for the photo screen with wallpaper support on.
        assertTrue(intent.getBooleanExtra("PHOTO_WALLPAPER", false));

        RSSPhotoContentActivity photo = openContent(RSSPhotoContentActivity.class, intent);
        // The content screen opens on the clicked position 1 and shows the feed's title as its
        // subtitle.
        assertEquals("Strikers", photo.getSupportActionBar().getSubtitle());
        assertEquals(1, photo.viewPager.getCurrentItem());
        assertEquals("Red Striker", pageText(photo, R.id.title));

        photo.viewPager.setCurrentItem(2);
        Host.waitFor(() -> pageText(photo, R.id.title).equals("Yellow Striker"));
        shadowOf(photo).clickMenuItem(R.id.share);
        // With a title, the share text is the title, a colon and space, then the link.
        assertEquals("Yellow Striker: " + FEED + "/Yellow_Striker.png", sharedIntent(photo).getStringExtra(Intent.EXTRA_TEXT));

        // A refresh that changes the items keeps the page; an item without a title shares its link.
        Cursor before = photo.pagerAdapter.getCursor();
        ContentValues values = new ContentValues();
        values.putNull("title");
        photo.getContentResolver().update(ClientConfig.ItemsContract.CONTENT_URI, values, null, null);
        // The items URI update makes the screen load a new cursor; waiting for a different cursor
        // object shows the reload happened.
        Host.waitFor(() -> photo.pagerAdapter.getCursor() != before);
        assertEquals(2, photo.viewPager.getCurrentItem());
        shadowOf(photo).clickMenuItem(R.id.share);
        assertEquals(FEED + "/Yellow_Striker.png", sharedIntent(photo).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(photo).clickMenuItem(android.R.id.home);
        // Up starts the feed screen rather than only finishing.
        assertEquals(Flickr6735.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoBecomesTheWallpaperOrTellsItCouldNotBeFetched() throws Exception {
        RSSPhotoContentActivity photo = openContent(RSSPhotoContentActivity.class, openPhotoIntent(openFeed(), 1));
        assertTrue(shadowOf(photo).clickMenuItem(R.id.wallpaper));
        // The result arrives later as a toast, so the test waits for it.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(photo.getString(R.string.photo_done), ShadowToast.getTextOfLatestToast());
        // Red_Striker.png is 64 x 36.
        assertEquals(64, shadowOf(WallpaperManager.getInstance(photo)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        // Clears the first toast so the wait below sees only the failure toast.
        ShadowToast.reset();
        Host.stopFeedServer();
        shadowOf(photo).clickMenuItem(R.id.wallpaper);
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(photo.getString(R.string.photo_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsSavedIntoThePictures() throws Exception {
        RSSPhotoContentActivity photo = openContent(RSSPhotoContentActivity.class, openPhotoIntent(openFeed(), 1));
        assertTrue(shadowOf(photo).clickMenuItem(R.id.download));
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The saved file takes the image's name from the link and lands in the public Pictures
        // folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Red_Striker.png");
        // The saved bytes must equal the local copy of the image.
        assertArrayEquals(Files.readAllBytes(new File("stubs/feeds/Flickr6735/Red_Striker.png").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void classicContentShowsPagesSharesAndOpensTheLink() {
        Flickr6735 feed = openFeed();
        // The same extras, retargeted at the classic screen.
        Intent intent = openPhotoIntent(feed, 1).setClass(feed, RSSClassicContentActivity.class);
        RSSClassicContentActivity content = openContent(RSSClassicContentActivity.class, intent);
        assertEquals("Red Striker", pageText(content, R.id.title));
        assertFalse(pageText(content, R.id.date).isEmpty());
        ShadowWebView web = shadowOf((android.webkit.WebView) currentPage(content).findViewById(R.id.webview));
        // The page's HTML, loaded as data, includes the item's image name.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Red_Striker.png"));
        // Without OPEN_LINK_IN_APP there is no Refresh and the link goes to the browser.
        assertNull(shadowOf(content).getOptionsMenu().findItem(R.id.refresh));
        currentPage(content).findViewById(R.id.title).performClick();
        // The title click sends the link out as a view intent.
        assertEquals(FEED + "/Red_Striker.png", shadowOf(content).getNextStartedActivity().getDataString());

        content.viewPager.setCurrentItem(2);
        Host.waitFor(() -> pageText(content, R.id.title).equals("Yellow Striker"));
        shadowOf(content).clickMenuItem(R.id.share);
        assertEquals("Yellow Striker: " + FEED + "/Yellow_Striker.png", sharedIntent(content).getStringExtra(Intent.EXTRA_TEXT));

        ContentValues values = new ContentValues();
        // A pubdate that parseDate cannot read, as in AppTest, leaves the date line empty.
        values.put("pubdate", "someday");
        content.getContentResolver().update(ClientConfig.ItemsContract.CONTENT_URI, values, null, null);
        // putExtra changes this same intent, so the in-app flag stays on for every screen opened
        // from it below.
        RSSClassicContentActivity inApp = openContent(RSSClassicContentActivity.class, intent.putExtra("OPEN_LINK_IN_APP", true));
        assertEquals("", pageText(inApp, R.id.date));
        assertNotNull(shadowOf(inApp).getOptionsMenu().findItem(R.id.refresh));
        View page = currentPage(inApp);
        page.findViewById(R.id.title).performClick();
        // In the in-app mode, the title click loads the link into the page's web view instead.
        assertEquals(FEED + "/Red_Striker.png", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(inApp).clickMenuItem(R.id.refresh);
        // Refresh reloads that web view once.
        assertEquals(1, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getReloadInvocations());

        // Without a link, or without items when the screen is made anew, there is no Refresh.
        values = new ContentValues();
        values.putNull("link");
        content.getContentResolver().update(ClientConfig.ItemsContract.CONTENT_URI, values, null, null);
        // With the link nulled on every item, there is no Refresh even in the in-app mode.
        assertNull(shadowOf(openContent(RSSClassicContentActivity.class, intent)).getOptionsMenu().findItem(R.id.refresh));
        ActivityController<RSSClassicContentActivity> empty = Robolectric.buildActivity(
                RSSClassicContentActivity.class, intent.putExtra("CHANNELID", -1L)).setup();
        Host.waitFor(() -> empty.get().pagerAdapter.getCursor() != null);
        // recreate builds the menu again, now after the empty cursor has arrived.
        assertNull(shadowOf(empty.recreate().get()).getOptionsMenu().findItem(R.id.refresh));
    }

    @Test
    public void pagerScrollsAWebViewWithRoomAndPagesOtherwise() {
        int[] offset = { 0 };
        ExtendedWebView web = new ExtendedWebView(RuntimeEnvironment.getApplication()) {
            @Override
            protected int computeHorizontalScrollOffset() {
                return offset[0];
            }

            @Override
            protected int computeHorizontalScrollRange() {
                // A range of 300 with an extent of 100 allows offsets from 0 to 200.
                return 300;
            }

            @Override
            protected int computeHorizontalScrollExtent() {
                return 100;
            }
        };
        WebViewPager pager = new WebViewPager(RuntimeEnvironment.getApplication());
        // At the left edge a swipe to the left scrolls the web view, one to the right pages.
        assertTrue(pager.canScroll(web, true, -10, 0, 0));
        assertFalse(pager.canScroll(web, true, 10, 0, 0));
        offset[0] = 200;
        // At offset 200, the right edge, the two directions swap.
        assertFalse(pager.canScroll(web, true, -10, 0, 0));
        assertTrue(pager.canScroll(web, true, 10, 0, 0));
    }
}
