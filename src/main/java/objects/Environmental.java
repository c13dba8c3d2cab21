/*
 * A grid building that cannot be upgraded. Its summary line reports construction or demolition
 * time left, a missing road, or otherwise its environmental points.
 */
package objects;

import android.content.res.Resources;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.GameActivity;

public class Environmental extends GridObject {

    public Environmental(Integer id, String name, int state) {
        super(id, name, state);
    }

    @Override
    public boolean allowUpgrades() {
        return false;
    }

    @Override
    public String getSummary() {
        Resources resources = GameActivity.instance.getResources();
        // States 2 and 5 get the construction and demolition time-left texts. The road check comes
        // next, and the points show only when none of these applies.
        String summary;
        if (getState() == 2) {
            String timeLeft = F.timeFormat(getConstructionTimeLeftSeconds());
            summary = resources.getString(R.string.construction_time_left, timeLeft);
        } else if (getState() == 5) {
            String timeLeft = F.timeFormat(getDemolishTimeLeftSeconds());
            summary = resources.getString(R.string.destroy_time_left, timeLeft);
        } else if (checkForRoad() && !hasRoad()) {
            summary = resources.getString(R.string.building_needs_road);
        } else {
            int envPoints = getEnvironmentalPoints();
            summary = resources.getString(R.string.happiness_points, envPoints);
        }
        return summary;
    }
}
