package gui;

import com.sparklingsociety.cigbasis.R;

import game.Game;
import game.GameState;

/**
 * The mayor's advisor: the city's population, jobs and environment, and whether citizens are happy.
 */
public class CityAdvisor extends Popup {

    public static void open() {
        int icon = HUD.getHappinessIconResourceId();
        new CityAdvisor().open(icon, Game.string(R.string.popup_city_advisor),
            Game.string(R.string.popup_city_advisor_text, (long) GameState.getPopulation(), (long) GameState.getJobs(), (long) GameState.getEnvironmentalScore())
                + "\n" + Game.string(icon == R.drawable.smiley_sad ? R.string.popup_city_advisor_unhappy : R.string.popup_city_advisor_happy), null, null);
    }
}
