/*
 * Pages through one channel's items, reading the launch state from the intent extras the list
 * activity sets: start position, channel id, feed title, link mode, ad flags, up intent and
 * whether to limit items. A CursorLoader queries that channel's items, optionally only rows whose
 * last_update is at or after the refresh date stored for the channel, and each result is swapped
 * into the pager adapter. currentPosition follows page selections so a reload keeps the same page.
 * Subclasses supply the pager, its adapter, the menu resource and handling of their own extras.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The base class representing the "details"/"content"/"web view" activity
 * depending on the view.
 */
public abstract class RSSContentActivity extends AndromoActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {

	protected ViewPager viewPager;
	protected BaseFeedPagerAdapter pagerAdapter;
	
	String feedTitle = "";
	boolean openLinkInApp = false;
	/**
	 * Stays -1 until the first page selection; onLoadFinished uses that to choose initialPosition
	 * instead.
	 */
	int currentPosition = -1;

	/**
	 * Stays 0 when the intent has no extras at all, but becomes -1 when extras exist without
	 * CHANNELID.
	 */
	private long channelId = 0;
	private int initialPosition = -1;
	private boolean suppressAdmob;
	private boolean suppressAds;
	private Intent upIntent;
	private boolean onlyFeedItems = false;

	/**
	 * Falls back from content to description to summary, treating null or empty as missing; a null
	 * summary becomes "", so the result is never null.
	 */
	protected static String getItemContent(Cursor cursor) {
		String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));

		if ((content == null) || content.equals("")) {
			content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		}

		if ((content == null) || content.equals("")) {
			content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
			if (content == null) {
				content = "";
			}
		}

		return content;
    }

	public void onClick(View v) {
	}

	@Override
	protected final String getSubtitleText() {
		return feedTitle;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// POSITION defaults to 0 here, while initialPosition stays -1 when there are no
			// extras.
			initialPosition = extras.getInt("POSITION", 0);
			channelId = extras.getLong("CHANNELID", -1);
			feedTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
			openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
			suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
			suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
			upIntent = extras.getParcelable("UP_INTENT");
			onlyFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
			// Subclasses read their own extras after the shared ones are set.
			onExtrasLoaded(extras);
		}

		if (feedTitle == null) {
			feedTitle = "";
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
			actionBar.setSubtitle(feedTitle);
		}

		viewPager = getViewPager();
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = createPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Page changes update currentPosition through onPageSelected.
		viewPager.setOnPageChangeListener(this);

		// The loader query uses channelId and onlyFeedItems, so both must be read from the extras
		// before this call.
		getSupportLoaderManager().initLoader(CONTENT_ACTIVITY_LOADER_ID, null, this);

		if (!suppressAds) {
			AdLoader.loadAds(this,
					(LinearLayout) findViewById(R.id.contentAdLayout),
					AdSettings.AdPlacement.CONTENT,
					suppressAdmob);
		}
	}

	private static final int CONTENT_ACTIVITY_LOADER_ID = 1;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only one Loader is used here, so the ID is not checked.

		// Sets up the projection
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
		String userChannelId = Long.toString(channelId);
		// Defines an array to contain the selection arguments
		String[] selectionArgs = { userChannelId };

		// Example: with a stored date D for channel 7, the query becomes channel_id = 7 AND
		// last_update >= D; with no stored date, all of channel 7's items are returned.
		if (onlyFeedItems) {
			SharedPreferences refreshDates = getSharedPreferences(
						"com.vallevex.soccer.player.wallpaper.RssRefreshDates",
						Context.MODE_PRIVATE);
			String latestRefreshDate = null;
			if (refreshDates != null) {
				latestRefreshDate = refreshDates.getString(userChannelId, null);
			}

			if (latestRefreshDate != null) {
				selection += " AND last_update >= ?";

				selectionArgs = new String[] { userChannelId, latestRefreshDate };
			}

		}

		return new CursorLoader(this,
				ClientConfig.ItemsContract.CONTENT_URI,
				projection,
				selection,
				selectionArgs,
				null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuResId = getOptionsMenuResId();
		getMenuInflater().inflate(menuResId, menu);

		// Added in code after inflating, so the share item appears with either menu resource.
		MenuItem shareItem = menu.add(Menu.NONE,
				R.id.share,
				0,
				R.string.options_menu_share);
		if (shareItem != null) {
			shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			shareItem.setIcon(R.drawable.ic_share_black_24dp);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Hand the loaded items to the pager and show the selected one.
		switch (loader.getId()) {
		case CONTENT_ACTIVITY_LOADER_ID:
			if (pagerAdapter != null) {
				pagerAdapter.swapCursor(data);
			}
			if (viewPager != null) {
				// The first delivery shows the launched item; later ones keep the selected page.
				int position = (currentPosition == -1) ? initialPosition : currentPosition;
				viewPager.setCurrentItem(position, false);
				// Called directly so currentPosition is recorded even when setCurrentItem does not
				// report a page that is already current.
				onPageSelected(position);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		pagerAdapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean callSuper = true;
		Intent shareIntent;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Without an up intent, Home falls through to the superclass.
				if (upIntent != null) {
					ActivityLauncher.launch(this, upIntent);
					callSuper = false;
				}
				break;
			case R.id.share:
				callSuper = false;
				shareIntent = null;

				// Sharing needs a non-negative page and a non-empty cursor; otherwise nothing is
				// started, but the item still counts as handled.
				int position = viewPager.getCurrentItem();
				Cursor cursor = pagerAdapter.getCursor();

				if (position >= 0) {
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToPosition(position);
							String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
							String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));

							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							String content;
							// This builds "title: url", or just the URL when the title is missing or empty.
							if (title == null || title.equals("")) {
								content = "";
							} else {
								content = title + ": ";
							}
							content += url;
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
						}
					}
				}

				if (shareIntent != null) {
					// Sent without a chooser, unlike the share from the list.
					startActivity(shareIntent);
				}

				break;
		}

		if (callSuper) {
			return super.onOptionsItemSelected(item);
		} else {
			return true;
		}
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

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
	}

	// Methods for derived classes to override

	protected abstract void onExtrasLoaded(Bundle extras);

	protected abstract BaseFeedPagerAdapter createPagerAdapter();
	protected abstract ViewPager getViewPager();

	protected abstract int getOptionsMenuResId();
}
