/*
 * Shows one feed's cached items in a grid and keeps that cache fresh through a background service.
 * On create and on resume, loadFeed inserts the channel row for the feed URL and reads its
 * last_update column. If the cache is missing, unreadable or more than five minutes old, it
 * registers a response receiver, blanks last_update and starts RssService. Broadcasts from that
 * service drive the refresh spinner on the menu item. When a download for this feed ends, they
 * write a new last_update and drop the response receiver. A CursorLoader feeds the channel's items
 * into the FeedAdapter, and onPause unregisters both receivers and stops the service.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * The base class for classes which display the feed article list.
 */
public abstract class RSSActivityBase extends AndromoActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, FeedAdapter.ItemClickListener,
		FeedAdapter.ItemShareListener {

	/**
	 * Integer codes returned by getOpenMode and switched on in onItemClick; values() hands out a
	 * copy so callers cannot change the shared array.
	 */
	static public final class OpenMode {
		public static final int OPEN_NATIVE = 1;
		public static final int OPEN_IN_APP = 2;
		public static final int OPEN_BROWSER = 3;

		protected OpenMode() { }
		private static final int[] VALUES = {OPEN_NATIVE, OPEN_IN_APP, OPEN_BROWSER };
		public static int[] values() { return VALUES.clone(); }
	}

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	protected FeedAdapter adapter;

	/**
	 * Non-null only while a download requested by loadFeed is pending; loadFeed returns early
	 * while it is set, so no second request is sent until the final broadcast or onPause clears
	 * it.
	 */
	private RSSResponseReceiver responseReceiver;
	private RSSStartReceiver startReceiver;
	/**
	 * Set in onCreateOptionsMenu; until then startRefreshAnimation can only record refreshPending,
	 * which onCreateOptionsMenu replays.
	 */
	private MenuItem refreshItem;
	private boolean refreshPending;

	/**
	 * Each instance keeps its own feed URL, set in onCreate. Both receivers compare the broadcast
	 * URL against it.
	 */
	private String feedUrl;
	/**
	 * Index of this activity's class name in activity_000_classes, resolved in onCreate and passed
	 * to TitleFormatter for the detail title; it stays -1 when no entry matches.
	 */
	int channelIndex = -1;
	/**
	 * Row id taken from the insert URI in loadFeed; it stays -1 if that query found no row, and
	 * the item loader, the service intent and both last_update writes key on it.
	 */
	private long channelId = -1;
	private int spanOffset = 0;
	private int minSpan = 0;

	/**
	 * Column count and per-column pixel width, both computed in the first global layout pass set
	 * up in onCreate.
	 */
	int spanCount = 0;
	int columnWidth = 0;

	/**
	 * Receives intent when the app's service starts downloading
	 * the feed in order for the menu icon to be correctly displayed.
	 */
	public class RSSStartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			// Only broadcasts for this activity's own feed URL start the spinner; other feeds'
			// downloads are ignored.
			if (url != null && url.equals(feedUrl)) {
				RSSActivityBase.this.startRefreshAnimation();
			}
		}
	}

	private void registerStartReceiver() {
		// Registers at most once; onPause clears the field so the next onResume registers a fresh
		// receiver.
		if (startReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.vallevex.soccer.player.wallpaper.intent.action.FEED_STARTING");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			startReceiver = new RSSStartReceiver();
			registerReceiver(startReceiver, intentFilter);
		}
	}

	/**
	 * Receives the broadcasts of the app's service about the feed download.
	 */
	public class RSSResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);
			String action = intent.getAction();
			// A starting action turns the spinner on whatever URL it carries; every other action
			// is checked against this feed's URL first.
			if (action.equals("com.vallevex.soccer.player.wallpaper.intent.action.FEED_STARTING")) {
				RSSActivityBase.this.startRefreshAnimation();
			} else {
				if (url != null && url.equals(feedUrl)) {
					// A missing STARTING extra defaults to false, so such a broadcast is treated
					// as the end of the download.
					if (starting) {
						RSSActivityBase.this.startRefreshAnimation();
					} else {
						RSSActivityBase.this.stopRefreshAnimation();
						// Clearing responseReceiver here lets the next loadFeed call request
						// another download.
						RSSActivityBase.this.unregisterResponseReceiver();

						// Update the last refreshed date.
						String strLastUpdate = DateUtils.getCurrentDateString();
						// Writing the current date replaces the empty last_update that loadFeed
						// set, so a non-forced loadFeed within the next five minutes skips the
						// download.
						ContentResolver resolver = getContentResolver();
						ContentValues values = new ContentValues();
						values.put("last_update", strLastUpdate);
						resolver.update(ClientConfig.ChannelsContract.CONTENT_URI,
								values,
								"_id=?",
								new String[] { Long.toString(channelId) });
					}
				}
			}
		}
	}

	// Class-specific methods

	@Override
	public void onItemClick(Cursor cursor, int position) {
		// A negative position means no item, so nothing is opened.
		if (position < 0) {
			return;
		}
		// The link is used only by the browser mode; the detail modes pass the position and
		// channel id instead, which the content activity uses to query the same items.
		String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));

		int openMode = getOpenMode();

		Intent i = null;
		// An open mode outside the three codes leaves i null, so the click does nothing.
		switch (openMode) {
			case OpenMode.OPEN_BROWSER:
				try {
					BrowserLauncher.openUrl(this, url);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(RSSActivityBase.this, R.string.error_loading_url,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Both detail modes build the same intent and differ only in OPEN_LINK_IN_APP, which
			// the content activity passes to its fragments and uses to choose its menu.
			case OpenMode.OPEN_IN_APP:
				i = new Intent(RSSActivityBase.this, getDetailActivityClass());
				// CLEAR_TOP closes any activities above an existing detail activity in the task
				// before it is shown.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("OPEN_LINK_IN_APP", true);
				i.putExtra("POSITION", position);
				i.putExtra("CHANNELID", channelId);
				i.putExtra("FEED_LIST_ACTIVITY_TITLE", TitleFormatter.getTitle(this, channelIndex));
				i.putExtra("SUPPRESS_ADMOB", false);
				i.putExtra("SUPPRESS_ADS", false);

				i.putExtra("UP_INTENT", getUpIntent());
				i.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);

				i.putExtra("ThemeResourceId", getThemeResourceId());

				break;
			case OpenMode.OPEN_NATIVE:
				i = new Intent(RSSActivityBase.this, getDetailActivityClass());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("OPEN_LINK_IN_APP", false);
				i.putExtra("POSITION", position);
				i.putExtra("CHANNELID", channelId);
				i.putExtra("FEED_LIST_ACTIVITY_TITLE", TitleFormatter.getTitle(this, channelIndex));
				i.putExtra("SUPPRESS_ADMOB", false);
				i.putExtra("SUPPRESS_ADS", false);

				i.putExtra("UP_INTENT", getUpIntent());
				i.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);

				i.putExtra("ThemeResourceId", getThemeResourceId());

				break;
		}
		if (i != null) {
			// The subclass sees the finished intent before it is launched.
			launchDetail(i);
			// If no activity can handle the intent, the click simply has no effect.
			try {
				ActivityLauncher.launch(this, i);
			} catch (android.content.ActivityNotFoundException e) {
				// No activity can show the item; ignore.
			}
		}
	}

	@Override
	public void onItemShare(Cursor cursor, int position) {
		if (position < 0) {
			return;
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String content = "";
		String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		// The shared text is the link followed by ": ", or empty when the item has no link.
		if (url != null && !url.equals("")) {
			content += url + ": ";
		}
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		// The chooser asks the user which app to share with each time.
		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.share_using)));
	}

	@Override
	protected final boolean isAdsEnabled() {
		return false;
	}

	/**
	 * Load the RSS feed asynchronously using an intent.
	 * @param forceRefresh True if the feed is to be reloaded unconditionally.
	 */
	public final void loadFeed(boolean forceRefresh) {

		// Skips the load while a download for this activity is still pending, or when the subclass
		// gave no feed URL.
		if (responseReceiver != null ||
				feedUrl == null || feedUrl.equals("")) {
			return;
		}

		boolean needsRefresh = false;

		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("title", feedUrl);
		values.put("link", feedUrl);
		// Inserting the feed URL as title and link yields the channel's row URI, which is then
		// queried for its cached last_update.
		Uri uri = resolver.insert(ClientConfig.ChannelsContract.CONTENT_URI, values);

		String strLastUpdate = DateUtils.getCurrentDateString();

		// See if the feed needs refreshing
		Cursor cursor = resolver.query(uri, null, null, null, null);
		// If the query finds no row, needsRefresh stays false and channelId keeps its previous
		// value.
		if ((cursor != null) && cursor.moveToFirst()) {
			channelId = ContentUris.parseId(uri);

			if (forceRefresh) {
				needsRefresh = true;
			} else {
				String strCachedLastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
				if ((strCachedLastUpdate == null) || strCachedLastUpdate.equals("")) {
					needsRefresh = true;
				} else {
					Date dateCachedLastUpdate = DateUtils.parseDate(strCachedLastUpdate);
					if (dateCachedLastUpdate == null) {
						needsRefresh = true;
					} else {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(dateCachedLastUpdate);
						// Example: a cached 10:00 plus five minutes gives 10:05; at 10:03 the
						// compare is positive and no refresh runs, at 10:07 it is negative and a
						// refresh starts.
						calendar.add(Calendar.MINUTE, 5);
						Date dateStaleCheck = calendar.getTime();
						Date dateFreshEnough = DateUtils.parseDate(strLastUpdate);
						// Starting at -1 means an unparseable current date also counts as stale.
						int iStaleCheck = -1;
						if ((dateStaleCheck != null) && (dateFreshEnough != null)) {
							iStaleCheck = dateStaleCheck.compareTo(dateFreshEnough);
						}

						if (iStaleCheck < 0) {
							needsRefresh = true;
						}
					}
				}
			}
			cursor.close();
		}

		if (needsRefresh) {
			// Only automatic loads call showLoading; a forced refresh from the menu does not.
			if (!forceRefresh) {
				showLoading();
			}
			// Start a receiver to listen for intent responses.
			IntentFilter intentFilter = new IntentFilter(
					"com.vallevex.soccer.player.wallpaper.intent.action.FEED_PROCESSED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			responseReceiver = new RSSResponseReceiver();
			// The receiver is registered before the service starts so the final broadcast cannot
			// arrive unheard.
			registerReceiver(responseReceiver, intentFilter);

			// Clear the last update date until the download has finished.
			ContentValues refreshValues = new ContentValues();
			// If the download never finishes, the next loadFeed sees this empty date and requests
			// the feed again.
			refreshValues.put("last_update", "");
			resolver.update(ClientConfig.ChannelsContract.CONTENT_URI,
					refreshValues,
					"_id=?",
					new String[] { Long.toString(channelId)});

			Intent rssIntent = new Intent(this, RssService.class);
			rssIntent.putExtra("URL", feedUrl);
			rssIntent.putExtra("CHANNEL_ID", channelId);
			rssIntent.putExtra("MEDIA_SUPPORT", true);
			rssIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
			startService(rssIntent);
		} else {
			// No download is needed, so any leftover response receiver is released.
			unregisterResponseReceiver();
		}
	}

	protected abstract void launchDetail(Intent intent);

	protected abstract String getFeedUrl();

	protected abstract int getOpenMode();

	protected abstract FeedAdapter createAdapter();

	public abstract FeedModel getFeedLoader();

	protected abstract String getActionBarTitle();

	protected abstract String getActionBarSubtitle();

	protected abstract void clearFeedView();

	@Override
	protected final String getTitleText() {
		return getActionBarTitle();
	}

	@Override
	protected final String getSubtitleText() {
		return getActionBarSubtitle();
	}

	protected abstract void showLoading();

	@Override
	protected final void updateColumnWidth(int scaledColumnWidth) {
		if (adapter != null) {
			adapter.setColumnWidth(scaledColumnWidth);
		}
	}

	protected abstract Class<?> getDetailActivityClass();

	protected abstract int getThemeResourceId();

	protected final void unregisterResponseReceiver() {
		// Calling this when nothing is registered does nothing.
		if (responseReceiver != null) {
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}
	
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			// A progress bar replaces the refresh icon as its action view; clearing the pending
			// flag stops onCreateOptionsMenu from applying it again.
			MenuItemCompat.setActionView(refreshItem, new ProgressBar(this));
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}
	
	protected final void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.setActionView(refreshItem, null);
		}
		// clearFeedView runs every time the spinner stops, including from onPause.
		clearFeedView();
		refreshPending = false;
	}

	protected abstract Intent getUpIntent();

	// Override methods from base class

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		recyclerView.setHasFixedSize(true);

		layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		adapter = createAdapter();

		if (recyclerView != null) {
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (recyclerView != null) {
						float paddingScaleDp = RSSActivityBase.this.getResources().getDisplayMetrics().density;
						// Default space between columns in the list(dp)
						float padding = 2.0f;
						// Two dp rounded to pixels, then doubled; at density 3 that is (int)6.5 =
						// 6, times 2 = 12 px.
						int paddingScale = (int) (padding * paddingScaleDp + 0.5f) * 2;
						int itemWidth = recyclerView.getWidth() - paddingScale;
						if (RSSActivityBase.this.getResources().getConfiguration().orientation ==
								Configuration.ORIENTATION_LANDSCAPE) {
							// In landscape, keep the columns no wider than half the screen height.
							WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();
							// Example in landscape: width 1920 minus 12 is 1908, half is 954; a
							// display height of 1080 gives (1080 - 12) / 2 = 534, so columns start
							// at 534 px.
							columnWidth = Math.min(itemWidth / 2, (display.getHeight() - paddingScale) / 2);
						} else {
							columnWidth = itemWidth / 2;
						}

						// In portrait this comes to two columns; in the landscape example, 1908 /
						// 534 = 3.
						spanCount = itemWidth / columnWidth;

						// If more than half a column is left over,
						// add an extra column to use the space.
						double spanWeight = (double)itemWidth / columnWidth;
						// Continuing the example, the weight is 3.57 and 3.5 < 3.57, so a fourth
						// column is added.
						if (spanCount + 0.5 < spanWeight) {
							spanCount++;
						}
						// Re-scale the column width since the span count
						// may have been increased.
						columnWidth = recyclerView.getWidth() / spanCount;

						if (adapter != null) {
							adapter.setItemSize(columnWidth, columnWidth);
						}

						// Removing the listener makes this sizing run once; the adapter is
						// attached only afterwards, so items are bound with the final span count
						// and size.
						recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						((GridLayoutManager)layoutManager).setSpanCount(spanCount);
						if (adapter != null) {
							recyclerView.setAdapter(adapter);
						}
					}
				}
			});
		}
		recyclerView.addItemDecoration(new FeedItemDecoration(this));

		if (!isSetupComplete(this) || setupRequested) {
			runSetup();
		}


		feedUrl = getFeedUrl();

		// Matches this class's full name against the package name plus each entry of
		// activity_000_classes.
		if (channelIndex == -1) {
			String[] channelActivities = getResources()
					.getStringArray(R.array.activity_000_classes);
			String myClassName = this.getClass().getName();
			String activityPrefix = getPackageName() + ".";
			for (int x = 0, n = channelActivities.length; x < n; x++) {
				if (myClassName.equals(activityPrefix + channelActivities[x])) {
					channelIndex = x;
					break;
				}
			}
		}

		// Also called in onResume; the null check in registerStartReceiver keeps this to one
		// registration.
		registerStartReceiver();

		// It's OK if this line is called more than once.
		// The loadFeed method only starts a download when the
		// cached feed is missing or stale.
		loadFeed(false);
		// The item loader starts only when there is a feed URL, the same guard loadFeed applies.
		if (!(feedUrl == null || feedUrl.equals(""))) {
			getSupportLoaderManager().initLoader(CHANNEL_LIST_LOADER_ID, null, this);
		}

		AdLoader.loadAds(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	private static final int CHANNEL_LIST_LOADER_ID = 1;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only one Loader is used here, so the ID is not checked.

		// Sets up the query projection
		String[] projection = {
				"_id",
				"title",
				"summary",
				"description",
				"content",
				"link",
				"media_link",
				"pubdate",
				"_data",
				"thumb"
		};

		// Defines the text expression
		String selection = "channel_id = ?";
		// Defines an array to contain the selection arguments
		String[] selectionArgs = {Long.toString(channelId) };
		// The selection uses channelId as it is when the loader is created; -1 matches no channel.
		return new CursorLoader(this,
				ClientConfig.ItemsContract.CONTENT_URI,
				projection,
				selection,
				selectionArgs,
				null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stores the refresh item and applies any spinner request that arrived before the menu
		// existed.
		refreshItem = menu.findItem(R.id.refresh);

		if (refreshPending) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Hand the loaded items to the adapter.
		switch (loader.getId()) {
		case CHANNEL_LIST_LOADER_ID:
			// The loader owns this cursor; it is handed to the adapter, not closed here.
			adapter.swapCursor(data);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's cursor before the loader closes it.
		adapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// The refresh button triggers a force refresh.
			loadFeed(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dropping both receivers and stopping the service means a download still pending at pause
		// leaves last_update blank, and the next resume requests it again.
		if (startReceiver != null) {
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}
		unregisterResponseReceiver();

		stopRefreshAnimation();

		stopService(new Intent(this, RssService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerStartReceiver();
		// Non-forced, so coming back within five minutes of the last finished download reuses the
		// cache.
		loadFeed(false);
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
