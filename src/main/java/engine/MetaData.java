/*
 * Reports device facts: whether a network is connected, using the activity or the data manager's
 * context, and an activity's screen height.
 */
package engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import managers.DataCollectionManager;

/**
 * Facts about the device.
 */
public class MetaData {

    public static boolean isNetworkAvailable() {
        Context context = SSActivity.instance != null ? SSActivity.instance : DataCollectionManager.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenHeightPixels(SSActivity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
