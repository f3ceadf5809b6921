/*
 * Builds the app's share chooser and opens links in another app.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class BrowserLauncher {

    private BrowserLauncher() { }

    static Intent createShareIntent(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_share_text));
        // The chooser asks every time instead of using a default app.
        return Intent.createChooser(shareIntent, context.getString(R.string.share_using));
    }

    static void openUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the link;
        // RSSContentFragment catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
