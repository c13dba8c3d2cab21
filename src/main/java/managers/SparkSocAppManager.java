package managers;

import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import common.F;

import engine.SSActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The publisher's cross-promotion catalogue, loaded from the game server ("promo") on first use
 * or by load(). How often each app was shown as an interstitial is counted in the game state.
 */
public class SparkSocAppManager {
    private static final String TAG = "SparkSocAppManager";
    private static final String DEFAULT_URL = "http://127.0.0.1:8765/";
    private static final int TIMEOUT_MS = 2000;
    /** An app is offered as promo interstitial at most this many times. */
    private static final int MAX_PROMO_SHOWN = 3;
    private static final Random RANDOM = new Random();

    public enum ReferrerSource {
        LOADINGSCREEN
    }

    private static ArrayList<SparkSocApp> apps = new ArrayList<SparkSocApp>();
    private static boolean loadAttempted = false;
    private static boolean dataLoaded = false;

    /**
     * Reads the catalogue from the server. A failed attempt still counts as loaded (with no apps),
     * so callers waiting for the data don't wait forever.
     */
    public static void load() {
        loadAttempted = true;
        ArrayList<SparkSocApp> result = new ArrayList<SparkSocApp>();
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitNetwork().build());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getServerUrl() + "promo").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                JSONArray array = new JSONObject(buffer.toString("UTF-8")).getJSONArray("apps");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject app = array.getJSONObject(i);
                    result.add(new SparkSocApp(app.getString("id"), app.getString("name"),
                            app.getString("image"), app.getString("store")));
                }
            } else {
                F.debug(TAG, "promo: HTTP " + connection.getResponseCode());
            }
        } catch (Exception e) {
            F.debug(TAG, "promo: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            StrictMode.setThreadPolicy(oldPolicy);
        }
        apps = result;
        dataLoaded = true;
    }

    /**
     * Loads on the first call.
     */
    public static boolean isDataLoaded() {
        if (!loadAttempted) {
            load();
        }
        return dataLoaded;
    }

    public static ArrayList<SparkSocApp> getApps() {
        isDataLoaded();
        return new ArrayList<SparkSocApp>(apps);
    }

    /**
     * A random app of the catalogue, or null when it is empty.
     */
    public static SparkSocApp getLoadingScreenApp() {
        ArrayList<SparkSocApp> list = getApps();
        return list.isEmpty() ? null : list.get(RANDOM.nextInt(list.size()));
    }

    /**
     * The least shown app that was shown fewer than MAX_PROMO_SHOWN times, or null.
     */
    public static SparkSocApp getPromoApp() {
        SparkSocApp result = null;
        for (SparkSocApp app : getApps()) {
            int shown = app.getTimesShown();
            if (shown < MAX_PROMO_SHOWN && (result == null || shown < result.getTimesShown())) {
                result = app;
            }
        }
        return result;
    }

    public static void promoAppInterstitialShown(SparkSocApp app) {
        SSActivity.dcm.setGameStateProperty(app.shownProperty(), app.getTimesShown() + 1);
    }

    private static String getServerUrl() {
        String url = SSActivity.instance != null ? SSActivity.string("api_server_url") : null;
        if (url == null || url.trim().length() == 0) {
            url = DEFAULT_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * One promoted app: id, display name, banner image URL and store URL.
     */
    public static class SparkSocApp {
        private final String id;
        private final String name;
        private final String imageUrl;
        private final String storeUrl;

        public SparkSocApp(String id, String name, String imageUrl, String storeUrl) {
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
            this.storeUrl = storeUrl;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return name;
        }

        public String getLargeImageUrl() {
            return imageUrl;
        }

        public String getStoreUrl() {
            return storeUrl;
        }

        /**
         * Opens the store page, with the source as referrer.
         */
        public void openInAppStore(ReferrerSource source) {
            String url = storeUrl + (storeUrl.contains("?") ? "&" : "?") + "referrer=utm_source%3D"
                    + source.name().toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SSActivity.instance.startActivity(intent);
        }

        int getTimesShown() {
            return F.toInt(SSActivity.dcm.getGameStateProperty(shownProperty()), 0);
        }

        String shownProperty() {
            return "promoAppShown_" + id;
        }
    }
}
