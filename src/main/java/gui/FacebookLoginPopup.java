/*
 * Popup holding the Facebook SDK login button and a close control, both looked up by resource name
 * instead of generated id. Like the other windows, it keeps a static instance that checkInstance
 * creates and inflates and hide clears; open shows it only when it is not already visible.
 */
package gui;

import android.view.View;

import com.facebook.widget.LoginButton;

import engine.SSActivity;

import managers.FacebookManager;
import managers.WindowManager;

public class FacebookLoginPopup extends Window {
    private LoginButton loginButton;

    private View close;

    private static FacebookLoginPopup instance = null;

    private FacebookLoginPopup() {
        super(SSActivity.getLayoutResourceID("facebook_login_popup"), true);
    }

    public static void open() {
        if (!isOpen()) {
            checkInstance();

            instance.show();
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
            instance = new FacebookLoginPopup();

            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(FacebookLoginPopup.class.getName());
    }

    @Override public void getElements() {
        View view = getView();

        loginButton = (LoginButton) SSActivity.instance.findViewByName(view, "login_button");

        close = SSActivity.instance.findViewByName(view, "close");

        // The button is handed to FacebookManager each time elements are read, so the most
        // recently inflated popup's button is the one registered.
        FacebookManager.setLoginButton(loginButton);
    }

    @Override public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless this window has focus.
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }
}
