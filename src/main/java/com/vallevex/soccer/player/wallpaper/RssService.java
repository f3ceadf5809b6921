/*
 * Runs one feed download per intent on the IntentService worker thread. onHandleIntent reads the
 * URL and options from the extras and broadcasts FEED_STARTING. It streams the document through
 * parseItems into one ContentValues row per item, then hands the rows to storeItems, which writes
 * them through the content resolver into ClientConfig's items table. FEED_PROCESSED goes out after
 * every attempt, failed or not, so a listener that showed progress on the first broadcast can
 * always clear it on the second.
 */
package com.vallevex.soccer.player.wallpaper;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads an RSS 2.0 feed into the items of its channel, and tells the feed screens when it
 * starts and when it has finished.
 */
public class RssService extends IntentService {

    /**
     * Package-private so code in this package, tests included, can match or send these actions;
     * both carry the feed URL in the "URL" extra.
     */
    static final String FEED_STARTING = "com.vallevex.soccer.player.wallpaper.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.vallevex.soccer.player.wallpaper.intent.action.FEED_PROCESSED";

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        sendFeedBroadcast(FEED_STARTING, url);
        try (InputStream in = new URL(url).openStream()) {
            List<ContentValues> items = parseItems(in, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            // A missing CHANNEL_ID extra gives -1, and the rows are then stored under that id.
            storeItems(intent.getLongExtra("CHANNEL_ID", -1), items,
                    intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false));
        } catch (IOException | XmlPullParserException e) {
            // The stored items stay; the screens are told the download has ended all the same.
            Log.w("RssService", "Feed not loaded: " + url, e);
        }
        sendFeedBroadcast(FEED_PROCESSED, url);
    }

    private void sendFeedBroadcast(String action, String url) {
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("URL", url);
        broadcast.putExtra("STARTING", false);
        sendBroadcast(broadcast);
    }

    /**
     * Only elements inside an item are read. An item start tag opens a row with an empty title and
     * link, its mapped children fill columns, and its end tag adds the row. For example,
     * <item><title> One </title></item> gives title "One" after trimming, link "", and no pubdate
     * key at all.
     */
    static List<ContentValues> parseItems(InputStream in, boolean mediaSupport)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<ContentValues> items = new ArrayList<>();
        ContentValues item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // The parser reads namespaces: media:content is "content" with the prefix "media".
            String name = (parser.getPrefix() == null) ? parser.getName() : parser.getPrefix() + ":" + parser.getName();
            if (event == XmlPullParser.END_TAG && name.equals("item")) {
                items.add(item);
                item = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if (name.equals("item")) {
                item = new ContentValues();
                item.put("title", "");
                item.put("link", "");
            } else if (item == null) {
                // Elements outside an item, such as the channel's own title, are skipped.
                continue;
            } else if (mediaSupport && name.equals("media:content")) {
                item.put("media_link", parser.getAttributeValue(null, "url"));
            } else if (mediaSupport && name.equals("media:thumbnail")) {
                item.put("thumb", parser.getAttributeValue(null, "url"));
            } else {
                String column = getColumn(name);
                if (column != null) {
                    // nextText leaves the parser on the element's end tag, so the loop's next()
                    // moves past it. A child element inside a mapped element makes nextText throw,
                    // and onHandleIntent then keeps the stored rows.
                    item.put(column, parser.nextText().trim());
                }
            }
        }
        return items;
    }

    /**
     * Maps element names to column names and gives null for elements that are not stored;
     * "content:encoded" only matches because parseItems joins prefix and name.
     */
    private static String getColumn(String element) {
        switch (element) {
            case "title":
            case "link":
            case "description":
                return element;
            case "content:encoded":
                return "content";
            case "pubDate":
                return "pubdate";
            default:
                return null;
        }
    }

    /**
     * An item whose link is stored already is updated. Every item of the feed gets this refresh's
     * date, which is also kept under the channel id for RSSContentActivity.
     */
    private void storeItems(long channelId, List<ContentValues> items, boolean removeItemsNotInFeed) {
        ContentResolver resolver = getContentResolver();
        String refreshDate = DateUtils.getCurrentDateString();
        String channel = Long.toString(channelId);
        for (ContentValues item : items) {
            item.put("channel_id", channelId);
            item.put("last_update", refreshDate);
            // Updates by channel and link first and inserts only when no row matched. With three
            // feed items of which two are stored, that is two updates and one insert.
            if (resolver.update(ClientConfig.ItemsContract.CONTENT_URI, item, "channel_id=? AND link=?",
                    new String[] { channel, item.getAsString("link") }) == 0) {
                resolver.insert(ClientConfig.ItemsContract.CONTENT_URI, item);
            }
        }
        if (removeItemsNotInFeed) {
            // Rows of this channel that this refresh did not touch keep an older last_update and
            // are deleted; this relies on the date strings comparing in date order.
            resolver.delete(ClientConfig.ItemsContract.CONTENT_URI, "channel_id=? AND last_update<?",
                    new String[] { channel, refreshDate });
        }
        getSharedPreferences("com.vallevex.soccer.player.wallpaper.RssRefreshDates", MODE_PRIVATE)
                .edit().putString(channel, refreshDate).apply();
    }
}
