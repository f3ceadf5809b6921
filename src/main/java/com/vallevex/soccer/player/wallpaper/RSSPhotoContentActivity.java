/*
 * Pages through a feed's photos, one PhotoFragment per item row. The two photo options act on the
 * photo of the page in view. It is fetched on a new thread, then set as the wallpaper or written
 * to the pictures folder, and a toast reports success or failure.
 */
package com.vallevex.soccer.player.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Content activity that pages through the feed's photos. The PHOTO_* extras say whether the
 * title shows and whether the photo may be set as the wallpaper or saved.
 */
public class RSSPhotoContentActivity extends RSSContentActivity {

	private boolean photoWallpaper;
	private boolean photoDownload;
	/**
	 * All three flags are false until onExtrasLoaded reads them, and stay false when an extra is
	 * absent.
	 */
	private boolean photoText;

	public static class PhotoFragment extends Fragment {

		static PhotoFragment newInstance(String title, String url) {
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("url", url);
			PhotoFragment fragment = new PhotoFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.rss_photo_page, container, false);
			String title = getArguments().getString("title");
			TextView titleView = (TextView) view.findViewById(R.id.title);
			titleView.setText(title);
			// A null title, which PhotoPagerAdapter passes when photoText is false, hides the
			// title view.
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			Glide.with(this).load(getArguments().getString("url")).into((ImageView) view.findViewById(R.id.photo));
			return view;
		}
	}

	/**
	 * An inner class, so that createFragment can read the activity's photoText.
	 */
	public final class PhotoPagerAdapter extends BaseFeedPagerAdapter {

		public PhotoPagerAdapter(Context context, FragmentManager fm) {
			super(context, fm);
		}

		@Override
		public final Fragment createFragment(Cursor cursor) {
			String title = photoText ? cursor.getString(cursor.getColumnIndexOrThrow("title")) : null;
			return PhotoFragment.newInstance(title, getPhotoUrl(cursor));
		}
	}

	/**
	 * The photo is the item's media link, else its thumbnail.
	 */
	static String getPhotoUrl(Cursor cursor) {
		String url = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
		// The media link comes first here, while FeedAdapter's grid prefers thumb; a row with
		// neither gives null.
		return (url != null) ? url : cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
	}

	@Override
	protected final void onExtrasLoaded(Bundle extras) {
		photoWallpaper = extras.getBoolean("PHOTO_WALLPAPER", false);
		photoDownload = extras.getBoolean("PHOTO_DOWNLOAD", false);
		photoText = extras.getBoolean("PHOTO_TEXT", false);
	}

	@Override
	protected final boolean isAdsEnabled() {
		return true;
	}

	@Override
	protected final String getTitleText() {
		return "RSS Photo";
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
		return new PhotoPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	protected final ViewPager getViewPager() {
		return (ViewPager) findViewById(R.id.pager);
	}

	@Override
	protected final int getOptionsMenuResId() {
		return R.menu.rss_photo_options_menu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Relies on the menu inflated by the superclass holding both items; findItem returns null
		// for a missing one.
		menu.findItem(R.id.wallpaper).setVisible(photoWallpaper);
		menu.findItem(R.id.download).setVisible(photoDownload);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.wallpaper:
			case R.id.download:
				Cursor cursor = pagerAdapter.getCursor();
				// With no cursor, or a page past its rows, nothing happens, yet the item is still
				// consumed.
				if (cursor != null && cursor.moveToPosition(viewPager.getCurrentItem())) {
					// Both options share one path and differ only in the asWallpaper flag.
					applyPhoto(getPhotoUrl(cursor), item.getItemId() == R.id.wallpaper);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Downloads the photo off the main thread, then sets it as the wallpaper or saves it into the
	 * pictures folder; a toast tells the result.
	 */
	private void applyPhoto(final String url, final boolean asWallpaper) {
		// The application context does not depend on this screen staying open.
		final Context context = getApplicationContext();
		// Android refuses network access on the main thread, so the download runs on its own
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done;
				try {
					byte[] photo = download(url);
					if (asWallpaper) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
						if (bitmap == null) {
							// Bytes that do not decode become an IOException, so they share the
							// failure toast.
							throw new IOException("Not an image: " + url);
						}
						WallpaperManager.getInstance(context).setBitmap(bitmap);
					} else {
						File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						// If the folder still does not exist, FileOutputStream throws
						// FileNotFoundException, an IOException, and the failure toast follows.
						folder.mkdirs();
						// The file is named after the URL's last path segment, so .../img/goal.jpg
						// becomes goal.jpg, and a file of that name is overwritten.
						try (OutputStream out = new FileOutputStream(new File(folder, Uri.parse(url).getLastPathSegment()))) {
							out.write(photo);
						}
					}
					done = true;
				} catch (IOException e) {
					done = false;
				}
				final int message = done ? R.string.photo_done : R.string.photo_failed;
				// Toasts must be shown from the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	private static byte[] download(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end. A 20000-byte photo arrives
			// as 8192, 8192 and 3616 bytes, all kept in memory.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
