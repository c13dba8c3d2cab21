/*
 * Opens a popup with one tappable row for each available language, each row named in its own
 * language.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import engine.SSActivity;

import game.Game;

import java.util.Locale;

/**
 * Lists the game's languages; a tap switches the locale, and Settings shows the chosen one.
 */
public class LanguageSelector extends Popup {

    public static void open() {
        final LanguageSelector window = new LanguageSelector();
        window.open(R.drawable.icon, Game.string(R.string.popup_language), "", null, null);
        for (final String language : SSActivity.game.getAvailableLanguages()) {
            TextView item = new TextView(SSActivity.instance);
            // Each language names itself, so "de" shows as "Deutsch".
            item.setText(new Locale(language).getDisplayLanguage(new Locale(language)));
            item.setPadding(16, 16, 16, 16);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap closes the selector and sets the locale. It then closes and reopens
                    // Settings so that Settings is rebuilt and shows the chosen language.
                    window.hide();
                    SSActivity.instance.setActiveLocale(language);
                    Settings.close();
                    Settings.open();
                }
            });
            window.list.addView(item);
        }
    }
}
