/*
 * Registers the device for Google Cloud Messaging, but only when the platform is Google Play. init
 * builds one instance, which checks Play Services and then reads a registration id cached in
 * shared preferences. A usable cached id is written to the game state straight away; otherwise a
 * background task registers with the sender id, writes the new id to the game state, and then
 * caches it. The cached id is tied to the app version code, so after a version change
 * getRegistrationId returns "" and registration runs again.
 */
package managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import common.F;

import engine.SSActivity;

import java.io.IOException;

/**
 * <code>GCMManager</code> registers the device for Google Cloud Messaging push notifications.
 * It is only active on the Google Play platform.
 */
public class GCMManager {

    /**
     * Public key under which the registration id is stored as a game state property through
     * SSActivity.dcm.
     */
    public final static String PROPERTY_GCM_REGISTRATION_ID = "fb_gcmRegistrationId";
    /**
     * Preference keys for the cached id and for the app version it was obtained under.
     */
    private final static String PROPERTY_REG_ID = "regIdProperty";
    private final static String PROPERTY_APP_VERSION = "appVersionProperty";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private final static String TAG = "GCMManager";
    private static String senderId;
    /**
     * Added to versionCode before it is stored or compared, so changing it makes every cached id
     * stale (versionCode 41 is stored as 42).
     */
    private static final int MANUAL_VERSION_INCREMENT = 1;
    /**
     * Set by init; stays null when the platform is not Google Play.
     */
    public static GCMManager instance;

    private GoogleCloudMessaging gcm;
    private String regid;


    protected GCMManager(boolean showDialogWarning){
        if (isEnabled()) {
            if (checkPlayServices(showDialogWarning)) {
                gcm = GoogleCloudMessaging.getInstance(SSActivity.instance);
                regid = getRegistrationId(SSActivity.instance);
                // getRegistrationId returns "" when there is no cached id or it is stale; it
                // returns null only when disabled, and this branch is already gated by isEnabled.
                if (regid == null || regid.length() == 0) {
                    registerInBackground();
                } else {
                    sendRegistrationIdToBackend();
                }
            } else {
                Log.w(TAG, "No valid Google Play Services APK found.");
            }
        }
    }

    /**
     * Same as init, but a missing or outdated Play Services install shows no dialog.
     */
    public static void initSafe(){
        init(false);
    }

    public static void init(){
        init(true);
    }

    private static void init(boolean showDialogWarning){
        if (isEnabled()) {
            // After the first successful call both fields are set, so later calls do nothing.
            if (instance == null || senderId == null) {
                // The sender id is read before construction because registerInBackground passes it
                // to gcm.register.
                senderId = SSActivity.string("GCM_SENDER_ID");
                instance = new GCMManager(showDialogWarning);
            }
        }
    }

    /**
     * Returns true only on Google Play with a SUCCESS status. With showDialogWarning, a
     * user-recoverable error opens the Play Services dialog and any other error is only logged;
     * without it, failure is silent.
     */
    public static boolean checkPlayServices(boolean showDialogWarning) {
        boolean result = false;
        if (isEnabled()) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SSActivity.instance);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (showDialogWarning) {
                    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                        GooglePlayServicesUtil.getErrorDialog(resultCode, SSActivity.instance,
                                PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    } else {
                        F.debug(TAG, "This device is not supported.");
                    }
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        if (isEnabled()) {
            final SharedPreferences prefs = getGcmPreferences(context);
            int appVersion = getAppVersion(context);
            F.debug(TAG, "Saving regId on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            editor.commit();
        }
    }

    public static String getRegistrationId(Context context) {
        if (!isEnabled()){
            return null;
        }
        final SharedPreferences prefs = getGcmPreferences(context);
        // An absent key defaults to "", so it is reported the same as an empty stored id.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId == null || registrationId.length() == 0) {
            F.debug(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration ID is not used
        // since it is not guaranteed to work with the new app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            F.debug(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        if (isEnabled()) {
            F.execute(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The activity is the context for GCM and for the preferences, so registration
                    // is skipped once it is gone or finishing.
                    if (SSActivity.instance == null || SSActivity.instance.isFinishing()) {
                        return null;
                    }
                    String msg = "";
                    try {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(SSActivity.instance);
                        }
                        // Blocking network call inside doInBackground. An IOException leaves
                        // nothing cached, so the next start finds "" and tries again.
                        regid = gcm.register(senderId);
                        msg = "Device registered, registration ID=" + regid;
                        F.debug(TAG, msg);
                        // The id reaches the game state before it is cached in preferences.
                        sendRegistrationIdToBackend();
                        storeRegistrationId(SSActivity.instance, regid);
                    } catch (IOException ex) {
                        msg = "Error :" + ex.getMessage();
                        F.debug(TAG, msg);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}, plus a manual increment.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode + MANUAL_VERSION_INCREMENT;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is rethrown unchecked, so callers need no checked-exception
            // handling.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGcmPreferences(Context context) {
        // The file is named after the activity's class and is opened through SSActivity.instance
        // rather than the given context.
        return SSActivity.instance.getSharedPreferences(SSActivity.instance.getClass().getName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Stores the registration ID as a game state property.
     */
    private void sendRegistrationIdToBackend() {
        if (isEnabled()) {
            SSActivity.dcm.setGameStateProperty(PROPERTY_GCM_REGISTRATION_ID, regid);
            F.debug(TAG, "My registration ID is " + regid);
        }
    }

    /**
     * Gate checked by every public entry point and by each private step.
     */
    private static boolean isEnabled(){
        return SSActivity.getPlatform() == SSActivity.Platform.GOOGLE_PLAY;
    }

}
