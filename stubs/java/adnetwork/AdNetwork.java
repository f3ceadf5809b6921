package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad network, which is not rebuilt here: it answers every banner, content and
 * interstitial request with no ad, so no interstitial is ever shown.
 */
public final class AdNetwork {

    public interface AdListener {
        void onLoaded(View ad);

        void onFailed();

        void onClosed();
    }

    private AdNetwork() { }

    public static void requestAd(Context context, String placement, AdListener listener) {
        listener.onFailed();
    }

    public static void requestInterstitial(Context context, AdListener listener) {
        listener.onFailed();
    }

    public static boolean showInterstitial(Activity activity) {
        return false;
    }
}
