/*
 * Shows the settings window, where the player toggles music, sound effects and push notifications,
 * opens the language selector, starts a new game or logs out. Its layout and views are looked up
 * by resource name through SSActivity rather than by generated ids. getElements() sets each toggle
 * label from the current state, and each click handler flips a setting and reads it back to
 * relabel its button. open() adds the current language name and flag. hide() clears the shared
 * instance, so the next open() builds a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.sslib.R;

import engine.SSActivity;

import java.util.Locale;

import managers.SoundManager;
import managers.WindowManager;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

public class Settings extends Window {
    private TextView languages;
    private ImageView language_image;
    private TextView language_text;
    private View close;
    private TextView newgame;
    private TextView toggle_music;
    private TextView toggle_sfx;
    private TextView toggle_push;
    /**
     * Null when the layout has no logout view, so every use is guarded by a null check.
     */
    private TextView logout;
    /**
     * Single shared window, null while no settings window exists.
     */
    private static Settings instance;


    private Settings() {
        super(SSActivity.getLayoutResourceID("settings"), AnimationStart.FROM_RIGHT, AnimationEnd.TO_RIGHT, false);
    }


    public static void open() {
        if (!isOpen()) {
            checkInstance();

            // With active locale "en", the drawable looked up is "lang_en" and the label is that
            // language's display name in the default locale, such as "English".
            String locale = SSActivity.instance.getActiveLocale();
            String language = new Locale(locale).getDisplayLanguage();
            // Lowercasing with Locale.ROOT keeps the resource name independent of the device
            // locale's casing rules.
            int id = SSActivity.getDrawableResourceID("lang_"+locale.toLowerCase(Locale.ROOT));

            // Set before show(), so the window appears with the current language already shown.
            instance.language_text.setText(language);
            instance.language_image.setImageResource(id);

            instance.show();
        }
    }


    public static void close() {
        if (instance!=null) {
            instance.hide();
        }
    }


    @Override
    public void hide() {
        super.hide();
        // Clearing the instance makes the next open() inflate a new window with fresh labels.
        instance=null;
    }


    public static void checkInstance() {
        if (instance==null) {
            instance = new Settings();
            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance!=null && WindowManager.isVisible(Settings.class.getName());
    }

    @Override
    public void getElements() {
        View view = getView();
        TextView version = (TextView)SSActivity.instance.findViewByName(view, "settings_version");
        newgame = (TextView)SSActivity.instance.findViewByName(view, "button_newgame");
        toggle_music = (TextView)SSActivity.instance.findViewByName(view, "button_music");
        toggle_sfx = (TextView)SSActivity.instance.findViewByName(view, "button_sfx");
        languages = (TextView)SSActivity.instance.findViewByName(view, "button_language");
        language_image = (ImageView)SSActivity.instance.findViewByName(view, "button_language_image");
        language_text = (TextView)SSActivity.instance.findViewByName(view, "button_language_text");
        toggle_push = (TextView)SSActivity.instance.findViewByName(view, "button_pushnotifications");

        logout = (TextView)SSActivity.instance.findViewByName(view, "button_logout_ssp");

        close = SSActivity.instance.findViewByName(view, "close");

        // The version label is the game_version string formatted with the app version.
        version.setText(SSActivity.string("game_version", SSActivity.getVersion()));

        // Labels reflect the settings when the window is inflated; the click handlers keep them
        // current afterwards.
        if (SoundManager.isMusicOn()) {
            toggle_music.setText(SSActivity.string("option_music_on"));
        }
        else {
            toggle_music.setText(SSActivity.string("option_music_off"));
        }

        if (SoundManager.isSfxOn()) {
            toggle_sfx.setText(SSActivity.string("option_sfx_on"));
        }
        else {
            toggle_sfx.setText(SSActivity.string("option_sfx_off"));
        }

        if (SSActivity.pushNotificationsEnabled()) {
            toggle_push.setText(SSActivity.string("option_push_notifications_on"));
        }
        else {
            toggle_push.setText(SSActivity.string("option_push_notifications_off"));
        }
        if (logout != null) {
            // Logout is shown only for a logged-in account; a null SspAccount.instance hides it
            // too.
            if (SspAccount.instance != null && SspAccount.instance.isLoggedIn()) {
                logout.setVisibility(View.VISIBLE);
            }
            else {
                logout.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void addListeners() {
        if (logout != null) {
            logout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Settings.this.hasFocus()) {
                        // Dialog is set up through static calls, with the title and OK listener
                        // set before open(). The logout happens only when the player confirms.
                        Dialog.setTitle(SSActivity.instance.getString(R.string.settings_logout_confirm));
                        Dialog.setOkListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // Account and leaderboard are logged out separately, each only
                                // when its instance exists, and then every window is closed.
                                if (SspAccount.instance != null) {
                                    SspAccount.instance.logout();
                                }
                                if (SspGameLeaderboard.instance != null) {
                                    SspGameLeaderboard.instance.logout();
                                }
                                WindowManager.closeAll();
                            }
                        });
                        Dialog.open();
                    }
                }
            });
        }

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Settings.this.hasFocus()) {
                    hide();
                }
            }
        });

        newgame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Settings.this.hasFocus()) {
                    Dialog.setTitle(SSActivity.string("option_start_new_game_confirm"));
                    Dialog.setOkListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // All windows close before newGame() starts, so none from the old game
                            // stay on screen.
                            WindowManager.closeAll();
                            SSActivity.instance.newGame();
                        }
                    });
                    Dialog.open();
                }
            }
        });

        toggle_music.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Settings.this.hasFocus()) {
                    // The label is read back from SoundManager after toggling rather than assumed
                    // flipped, so it shows the state that was actually set.
                    SoundManager.toggleMusic();

                    if (SoundManager.isMusicOn()) {
                        toggle_music.setText(SSActivity.string("option_music_on"));
                    }
                    else {
                        toggle_music.setText(SSActivity.string("option_music_off"));
                    }
                }
            }
        });

        toggle_sfx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Settings.this.hasFocus()) {
                    // Same read-back as the music toggle, applied to sound effects.
                    SoundManager.toggleSfx();

                    if (SoundManager.isSfxOn()) {
                        toggle_sfx.setText(SSActivity.string("option_sfx_on"));
                    }
                    else {
                        toggle_sfx.setText(SSActivity.string("option_sfx_off"));
                    }
                }
            }
        });

        toggle_push.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Settings.this.hasFocus()) {
                    // As with the sound toggles, the label follows the push state read back after
                    // toggling.
                    SSActivity.togglePushNotifications();

                    if (SSActivity.pushNotificationsEnabled()) {
                        toggle_push.setText(SSActivity.string("option_push_notifications_on"));
                    }
                    else {
                        toggle_push.setText(SSActivity.string("option_push_notifications_off"));
                    }
                }
            }
        });

        languages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Settings.this.hasFocus()) {
                    // The language selector opens on top; this window's language label is set only
                    // in open() and is not refreshed here.
                    LanguageSelector.open();
                }
            }
        });
    }
}
