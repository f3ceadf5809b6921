/*
 * Supplies the concrete pieces RSSContentActivity needs: the rss_details_main layout, the
 * WebViewPager, the menu choice, and a pager adapter that turns each item row into an
 * RSSContentFragment. Each fragment gets the title, the link, the first non-empty of content,
 * description and summary, and an elapsed-time string built from pubdate.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

/**
 * Content activity that pages through the feed items in a WebViewPager.
 */
public class RSSClassicContentActivity extends RSSContentActivity {
	@Override
	public final String[] getExtraLinks() { return new String[] { };	 }

	public final class ContentPagerAdapter extends BaseFeedPagerAdapter {

		public ContentPagerAdapter(Context context, FragmentManager fm) {
			super(context, fm);
		}

		@Override
		public final Fragment createFragment(Cursor cursor) {
			// Stays empty when the item has no date or the date does not parse, so the fragment
			// gets no time text.
			String pubDate = "";
			String itemDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
			if ((itemDate != null) && !itemDate.equals("")) {
				Date date = DateUtils.parseDate(itemDate);
				Date now = new Date();
				if (date != null) {
					pubDate = DateUtils.formatElapsed(date, now);
				}
			}
			String itemTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			String itemLink = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			String itemContent = getItemContent(cursor);

			// openLinkInApp comes from the launching intent's OPEN_LINK_IN_APP extra.
			return RSSContentFragment.newInstance(itemTitle, itemLink, itemContent,
					pubDate, openLinkInApp);
		}
	}

	@Override
	protected final void onExtrasLoaded(Bundle extras) { }

	@Override
	protected final boolean isAdsEnabled() {
		return true;
	}
	
	@Override
	protected final String getTitleText() {
		return "RSS Content";
	}

	@Override
	protected final boolean usesContentLayout() {
		return true;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.rss_details_main);
	}

	@Override
	protected final BaseFeedPagerAdapter createPagerAdapter() {
		return new ContentPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	protected final ViewPager getViewPager() {
		return (WebViewPager)findViewById(R.id.pager);
	}

	@Override
	protected final int getOptionsMenuResId() {
		// The URL stays empty while the cursor or pager is not ready or the cursor has no current
		// item, which selects the menu without refresh.
		String url = "";
		Cursor cursor = pagerAdapter.getCursor();
		if (cursor != null && viewPager != null) {
			int position = viewPager.getCurrentItem();
			if (cursor.moveToPosition(position)) {
				url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			}
		}

		// The refresh menu is offered only when links open in the app and the current item has a
		// non-empty link.
		return (openLinkInApp && url != null && !url.equals(""))?
				R.menu.rss_content_options_menu :
				R.menu.rss_content_options_menu_no_refresh;
	}
}
