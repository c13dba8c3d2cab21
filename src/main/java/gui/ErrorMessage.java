package gui;

import android.widget.Toast;

import engine.SSActivity;

/**
 * Shows a short error or info message as a toast. Callers may be on any thread.
 */
public class ErrorMessage {

    public static void show(final String message) {
        SSActivity.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SSActivity.instance, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
