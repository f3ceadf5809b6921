/*
 * Runs the dashboard and the helpers beneath the feed screens in Robolectric. Screens are built
 * with buildActivity().setup(), clicked through their shadows, and checked by the intents they
 * started. The date, interstitial, provider and parser code is called directly, with the parser
 * reading an inline string.
 */
package com.vallevex.soccer.player.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

/**
 * The start, the dashboard, the ad layer and the rules that the feed screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startListsTheFeedsAndOpensTheChosenOneOnce() {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        ListView list = (ListView) dashboard.findViewById(R.id.list);
        String[] titles = new String[list.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = (String) list.getItemAtPosition(i);
        }
        // The list shows the titles in this order, so position 3 below is Goalkeepers.
        assertArrayEquals(new String[] { "Strikers", "Midfielders", "Defenders", "Goalkeepers", "Legends" }, titles);

        // The launch runs through the interstitial helper; with no ad it runs right after the failed show.
        shadowOf(list).performItemClick(3);
        assertEquals(Flickr6738.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the helper ran the launch twice.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // No ad was loaded, so nothing was put into the ad layout.
        assertEquals(0, ((android.view.ViewGroup) dashboard.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void dashboardShareSendsTheShareTextThroughAChooser() {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.share));
        // Share goes out wrapped in a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(dashboard.getString(R.string.app_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialCallbackRunsOnceInEveryAdState() {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        for (int state : new int[] { AdState.BEFORE_SHOW, AdState.AFTER_SHOW, AdState.ON_CLOSE, AdState.ON_CLOSE_OR_FAIL }) {
            InterstitialHelper helper = new InterstitialHelper(state);
            // A one-element array lets the lambda count its runs.
            int[] runs = { 0 };
            // show returns false here, and the later close and fail calls must not run the
            // callback again, whatever the state.
            assertFalse(helper.show(dashboard, () -> runs[0]++));
            helper.onAdClosed();
            helper.onAdFailed();
            assertEquals("state " + state, 1, runs[0]);
        }
    }

    @Test
    public void datesAreStoredSortableAndRssDatesAreRead() {
        Date now = DateUtils.parseDate(DateUtils.getCurrentDateString());
        // Storing the current date and reading it back lands within two seconds of the clock.
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 2000);
        assertEquals(1797289345000L, DateUtils.parseDate("Mon, 14 Dec 2026 23:02:25 GMT").getTime());
        // Text that is no date gives null rather than an exception.
        assertNull(DateUtils.parseDate("yesterday"));
        // 7,200,000 ms is 2 × 3,600,000 ms, so two hours before now.
        assertEquals("2 hours ago", DateUtils.formatElapsed(new Date(now.getTime() - 7200000), now));
    }

    @Test
    public void channelInsertOfAStoredLinkReturnsTheStoredRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", "feed");
        values.put("link", "http://localhost/feed.rss");
        Uri first = resolver.insert(ClientConfig.ChannelsContract.CONTENT_URI, values);
        ContentValues update = new ContentValues();
        update.put("last_update", "2026-12-14 10:00:00");
        // The stored row gets a last_update, so a reset by the second insert would show.
        resolver.update(first, update, "_id=?", new String[] { first.getLastPathSegment() });

        // Inserting the same link again returns the first row's URI instead of adding a row.
        Uri second = resolver.insert(ClientConfig.ChannelsContract.CONTENT_URI, values);
        assertEquals(first, second);
        try (android.database.Cursor cursor = resolver.query(second, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("2026-12-14 10:00:00", cursor.getString(cursor.getColumnIndexOrThrow("last_update")));
        }
    }

    @Test
    public void rssItemsAreParsedWithOrWithoutMedia() throws Exception {
        // Both prefixes are declared so the parser reports them. The channel's own title lies
        // outside any item and must not make a row.
        String rss = "<rss xmlns:media='m' xmlns:content='c'><channel><title>Channel</title>"
                + "<item><title>One</title><link>http://x/1</link><description>d</description>"
                + "<content:encoded>&lt;b&gt;c&lt;/b&gt;</content:encoded><pubDate>Mon, 14 Dec 2026 23:02:25 GMT</pubDate>"
                + "<media:content url='http://x/1.png'/><media:thumbnail url='http://x/1s.png'/></item>"
                + "<item><title>Two</title></item></channel></rss>";
        List<ContentValues> items = RssService.parseItems(
                new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)), true);
        assertEquals(2, items.size());
        ContentValues one = items.get(0);
        assertEquals("One", one.getAsString("title"));
        // The escaped markup in content:encoded comes back unescaped, stored in the "content"
        // column.
        assertEquals("<b>c</b>", one.getAsString("content"));
        assertEquals("Mon, 14 Dec 2026 23:02:25 GMT", one.getAsString("pubdate"));
        assertEquals("http://x/1.png", one.getAsString("media_link"));
        assertEquals("http://x/1s.png", one.getAsString("thumb"));
        // A missing link is stored empty, a missing pubDate not at all.
        assertEquals("", items.get(1).getAsString("link"));
        assertNull(items.get(1).getAsString("pubdate"));

        // Parsed again without media support: the media elements are skipped, while the plain ones
        // are still stored.
        ContentValues noMedia = RssService.parseItems(
                new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)), false).get(0);
        assertNull(noMedia.getAsString("thumb"));
        assertNotNull(noMedia.getAsString("description"));
    }
}
