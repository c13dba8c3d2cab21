/*
 * Shows the logged-in Facebook user's name and profile picture, along with the SDK login button, a
 * close control and a button that opens a configured Facebook page in a browser. open creates,
 * fills and shows the window inside a Runnable run on the UI thread, since it touches views; the
 * isOpen check happens before that, on the calling thread. checkInstance creates and inflates the
 * static instance and hide clears it, as in the other windows.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.LoginButton;

import common.F;

import engine.SSActivity;

import managers.FacebookManager;
import managers.WindowManager;

public class FacebookStatus extends Window {
    private TextView name;
    private ImageView picture;

    private LoginButton loginButton;

    private View facebookButton;
    private View close;

    private static FacebookStatus instance = null;

    private FacebookStatus() {
        super(SSActivity.getLayoutResourceID("facebook_status"), false);
    }

    public static void open() {
        if (!isOpen()) {
            // isOpen is evaluated now, while creating, filling and showing the window happen later
            // in the Runnable.
            SSActivity.executeOnUiThread(new Runnable() {
                public void run() {
                    checkInstance();

                    instance.name.setText(FacebookManager.getFacebookName());

                    F.setFacebookProfilePicture(instance.picture, FacebookManager.getFacebookId());

                    instance.show();
                }
            });
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    @Override public void hide() {
        super.hide();

        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new FacebookStatus();

            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(FacebookStatus.class.getName());
    }

    @Override public void getElements() {
        View view = getView();

        name = (TextView) SSActivity.instance.findViewByName(view, "name_text");
        picture = (ImageView) SSActivity.instance.findViewByName(view, "profile_picture");

        loginButton = (LoginButton) SSActivity.instance.findViewByName(view, "login_button");

        facebookButton = SSActivity.instance.findViewByName(view, "button_facebook");

        close = SSActivity.instance.findViewByName(view, "close");

        // Registers this window's login button with FacebookManager, as the login popup does.
        FacebookManager.setLoginButton(loginButton);
    }

    @Override public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    // Goes through static close, which hides the current instance.
                    close();
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    // The window is hidden before the browser activity starts; the page address is
                    // a string resource looked up by name.
                    hide();

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("FACEBOOK_URL_SPARKSOC")));
                    SSActivity.instance.startActivity(browserIntent);
                }
            }
        });
    }
}
