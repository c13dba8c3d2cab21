package engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import common.F;

import gui.HUD;

import java.security.MessageDigest;
import java.util.Locale;

import managers.DataCollectionManager;

/**
 * Base activity of the shared library. It holds the process-wide statics (activity, data manager,
 * HUD, game facade), looks resources up by name and keeps the player's interaction mode.
 */
public abstract class SSActivity extends Activity {

    /** DESTROY makes a click on a building toggle its demolition mark. */
    public enum Mode {
        DEFAULT, DESTROY
    }

    public enum Platform {
        AMAZON, GOOGLE_PLAY
    }

    /** UPGRADES is the map overlay for upgrading; order labels only show in DEFAULT. */
    public enum ViewType {
        DEFAULT, UPGRADES
    }

    public static SSActivity instance;
    public static DataCollectionManager dcm;
    public static HUD hud;
    public static interfaces.Game game;

    /** Game state property holding the language the player chose; absent until one is chosen. */
    protected static final String PROPERTY_LANGUAGE = "language";
    private static final String PROPERTY_PUSH_NOTIFICATIONS = "pushNotifications";

    /** After this long without input or keepAlive, the screen may turn off again. */
    private static final long IDLE_MILLIS = 5 * 60 * 1000L;

    protected static boolean loadingCompleted = false;
    /** Uptime at the start of the game; 0 before any start. */
    protected static long startUptimeMillis = 0L;
    private static long lastAliveUptimeMillis = 0L;
    private static Handler mainHandler;

    protected FrameLayout windowLayer;
    private boolean screenKeptOn = false;
    private Mode mode = Mode.DEFAULT;
    private ViewType viewType = ViewType.DEFAULT;

    /**
     * The layer above the scene and the HUD where windows add their views.
     */
    public FrameLayout getWindowLayer() {
        return windowLayer;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts it to the main thread.
     */
    public static void executeOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(r);
        }
    }

    /**
     * The running activity, or the data manager's context when there is none (in a receiver).
     */
    private static Context context() {
        return instance != null ? instance : DataCollectionManager.getContext();
    }

    private static int identifier(Context c, String name, String type) {
        if (c == null || name == null) {
            return 0;
        }
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    // ---------------------------------------------------------------- resources by name

    /**
     * The string resource with this name, formatted with args; "" when there is no such string.
     */
    public static String string(String name, Object... args) {
        return string(context(), name, args);
    }

    public static String string(SSActivity activity, String name) {
        return string((Context) activity, name);
    }

    private static String string(Context c, String name, Object... args) {
        int id = identifier(c, name, "string");
        if (id == 0) {
            return "";
        }
        return args == null || args.length == 0 ? c.getString(id) : c.getString(id, args);
    }

    public static int getLayoutResourceID(String name) {
        return identifier(instance, name, "layout");
    }

    public static int getDrawableResourceID(String name) {
        return identifier(instance, name, "drawable");
    }

    /**
     * The view below parent whose id resource has this name; null when there is none.
     */
    public View findViewByName(View parent, String idName) {
        int id = identifier(this, idName, "id");
        return id == 0 ? null : parent.findViewById(id);
    }

    private static boolean bool(String name) {
        Context c = context();
        int id = identifier(c, name, "bool");
        return id != 0 && c.getResources().getBoolean(id);
    }

    // ---------------------------------------------------------------- build flags

    /** Bool resource is_beta. */
    public static boolean isBeta() {
        return bool("is_beta");
    }

    /** Bool resource is_premium. */
    public static boolean isPremium() {
        return bool("is_premium");
    }

    /** Bool resource disable_sparksoc_features: hides the publisher's own offers. */
    public static boolean disableSparkSocFeatures() {
        return bool("disable_sparksoc_features");
    }

    public static Platform getPlatform() {
        return Platform.GOOGLE_PLAY;
    }

    /**
     * The versionName of the installed package; "" when it can't be read.
     */
    public static String getVersion() {
        Context c = context();
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            F.debug(e);
            return "";
        }
    }

    /**
     * Base64 of the SHA-1 of the signing certificate, the form Facebook asks for; "" when the
     * package has no signature.
     */
    @SuppressWarnings("deprecation")
    public static String getKeyHash() {
        Context c = context();
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(info.signatures[0].toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            F.debug(e);
        }
        return "";
    }

    // ---------------------------------------------------------------- game session

    public static boolean isLoadingCompleted() {
        return loadingCompleted;
    }

    /** The loading screen shows until loading has completed. */
    public static boolean isLoadingscreenVisible() {
        return !loadingCompleted;
    }

    public static long getSecondsSinceStartOfGame() {
        if (startUptimeMillis == 0L) {
            return 0L;
        }
        return (SystemClock.uptimeMillis() - startUptimeMillis) / 1000L;
    }

    /**
     * Marks the player as active now, as a touch does; see updateScreenOn.
     */
    public static void keepAlive() {
        lastAliveUptimeMillis = SystemClock.uptimeMillis();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepAlive();
    }

    /**
     * Keeps the screen on while the player was active within IDLE_MILLIS, and lets it turn off
     * after that. Called from the game loop.
     */
    protected void updateScreenOn() {
        boolean active = SystemClock.uptimeMillis() - lastAliveUptimeMillis < IDLE_MILLIS;
        if (active != screenKeptOn) {
            screenKeptOn = active;
            if (active) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * Empties every table and starts over with the first-play city.
     */
    public void newGame() {
        dcm.truncateAllData();
        recreate();
    }

    // ---------------------------------------------------------------- settings

    /** On unless the player switched them off. */
    public static boolean pushNotificationsEnabled() {
        return F.toInt(dcm.getGameStateProperty(PROPERTY_PUSH_NOTIFICATIONS), 1) == 1;
    }

    public static void togglePushNotifications() {
        dcm.setGameStateProperty(PROPERTY_PUSH_NOTIFICATIONS, pushNotificationsEnabled() ? 0 : 1);
    }

    /**
     * The codes of the languages the app ships strings for: the string-array
     * available_languages, or only "en" without it.
     */
    public String[] getAvailableLanguages() {
        int id = identifier(this, "available_languages", "array");
        return id == 0 ? new String[] { "en" } : getResources().getStringArray(id);
    }

    /**
     * The chosen language; before any choice the device language when the app has it, else "en".
     */
    public String getActiveLocale() {
        String chosen = dcm.getGameStateProperty(PROPERTY_LANGUAGE);
        if (chosen != null) {
            return chosen;
        }
        String device = Locale.getDefault().getLanguage();
        for (String language : getAvailableLanguages()) {
            if (language.equalsIgnoreCase(device)) {
                return language;
            }
        }
        return "en";
    }

    /**
     * Stores the language and loads resources in it from now on; a window opened after this shows
     * its texts in it.
     */
    public void setActiveLocale(String language) {
        dcm.setGameStateProperty(PROPERTY_LANGUAGE, language);
        applyLocale(language);
    }

    /**
     * Loads resources in the given language from now on.
     */
    @SuppressWarnings("deprecation")
    protected void applyLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // ---------------------------------------------------------------- analytics (logged)

    public static void trackClickEvent(String name) {
        F.debug("Analytics", "click: " + name);
    }

    public static void trackPageview(String name) {
        F.debug("Analytics", "pageview: " + name);
    }

    public static void trackSocialEvent(String name) {
        F.debug("Analytics", "social: " + name);
    }

    public static void trackWindowEvent(String name) {
        F.debug("Analytics", "window: " + name);
    }
}
