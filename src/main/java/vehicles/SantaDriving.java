package vehicles;

import com.sparklingsociety.cigbasis.R;

import definitions.RewardDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import java.util.ArrayList;

public class SantaDriving extends Vehicle {

	// ------------------------------
	// constructor
	// ------------------------------
	public SantaDriving() {
		super("santa");
		// The mission icon of this vehicle shows a gift.
		getIcon().setSprite(Image.fromCache("images/icon_gift.png"));
	}

	// ------------------------------
	// missions
	// ------------------------------
	public Mission getRandomMission() {
		// No text and no rewards. The mission only marks the sleigh as clickable; its reward is
		// the present counted in onClick.
		return new Mission(this, null, R.drawable.santa_sleigh, 0, 0, 0);
	}

	// ------------------------------
	// e v e n t s
	// ------------------------------

	@Override
	public void onClick() {
		// Replaces Vehicle.onClick, so Mission.confirm is never called: no XP, horn or reward
		// manager notice. The counter is lowered here instead.
		if (isMissionActive()) {
			MISSIONS_ACTIVE--;

			// create the list of labels
			ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
			pairs.add(new ProfitLabel(Image.fromCache("images/icon_gift.png"), 1L));
			createLabels(pairs);
			animateProfitLabels();

			// increase the number of collected presents
			RewardDefinition.plusOne("SANTA_PRESENTS");

			// hide the mission icon
			getIcon().setVisible(false);
			currentMission = null;
		}
	}

}
