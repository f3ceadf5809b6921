/*
 * Shows one item from its arguments: the title, the date text and the HTML content in a web view.
 * A tap on the title opens the item's link, either in that web view or in another app as
 * openLinkInApp says. The refresh option reloads the web view.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A page of RSSClassicContentActivity: an item's title, elapsed date and content. The title
 * follows the item's link.
 */
public class RSSContentFragment extends Fragment {

	private ExtendedWebView webView;

	public static RSSContentFragment newInstance(String title, String link, String content,
			String pubDate, boolean openLinkInApp) {
		// Values travel in the arguments bundle, which the framework keeps when it recreates the
		// fragment.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("link", link);
		args.putString("content", content);
		args.putString("pubDate", pubDate);
		args.putBoolean("openLinkInApp", openLinkInApp);
		RSSContentFragment fragment = new RSSContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment gets no onOptionsItemSelected calls for refresh.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = getArguments();
		View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(args.getString("title"));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(args.getString("link"), args.getBoolean("openLinkInApp"));
			}
		});
		((TextView) view.findViewById(R.id.date)).setText(args.getString("pubDate"));
		webView = (ExtendedWebView) view.findViewById(R.id.webview);
		// The link is the base URL, so relative links and images in the content resolve against
		// the item's page.
		webView.loadDataWithBaseURL(args.getString("link"), args.getString("content"),
				"text/html", "utf-8", null);
		return view;
	}

	private void openLink(String link, boolean openLinkInApp) {
		if (openLinkInApp) {
			webView.loadUrl(link);
			return;
		}
		try {
			BrowserLauncher.openUrl(getActivity(), link);
		} catch (ActivityNotFoundException e) {
			// With no app to open the link, this toast reports the error instead.
			Toast.makeText(getActivity(), R.string.error_loading_url, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			webView.reload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
