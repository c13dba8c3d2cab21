package vehicles;

import drawables.Image;
import drawables.ProfitLabel;

import game.GameState;
import game.Sfx;
import game.Tasks;

import java.util.ArrayList;

import managers.RewardManager;

/**
 * A vehicle's request with its cost and rewards; the owning vehicle shows the profit labels once
 * the mission is confirmed.
 */
public class Mission {

	// data
	private int		iconResId	= 0;						// resourceId of the mission icon image
	private int		cashCost	= 0;						// cash costs of this mission
	private int		cashProfit	= 0;						// cash gains of this mission
	private int		XPProfit	= 0;						// xp gains of this mission
	private Vehicle	vehicle;								// the car who own's this mission
	private String	text;									// the text for this quest as it would appear in a thought bubble

	// ------------------------------
	// constructor
	// ------------------------------
	public Mission(Vehicle vehicle, String text, int iconResId, int cashCost, int cashProfit, int XPProfit) {
		this.vehicle = vehicle;
		this.text = text;
		this.iconResId = iconResId;
		this.cashCost = cashCost;
		this.cashProfit = cashProfit;
		this.XPProfit = XPProfit;
	}

	// ------------------------------
	// getters
	// ------------------------------

	public String getText() {
		return text;
	}

	public int getCashCost() {
		return cashCost;
	}

	public int getCashProfit() {
		return cashProfit;
	}

	public int getXPProfit() {
		return XPProfit;
	}

	public int getIconResId() {
		return iconResId;
	}

	// ------------------------------
	// e v e n t s
	// ------------------------------

	public void confirm() {
		// A positive cost above the current cash ends the confirmation with no XP, sound, labels
		// or reward notice. A cost of 0 or less skips this check.
		if (cashCost > 0 && cashCost > GameState.getAmountCash()) {
			return;
		}

		// add the XP reward
		if (XPProfit > 0) GameState.addXP(XPProfit);

		// sound
		Sfx.carHorn();

		// animate the labels
		animateLabel();

		// notify reward manager that this mission is completed
		RewardManager.missionCompleted(vehicle);
	}

	/**
	 * The copy refers to the same vehicle and text as this mission.
	 */
	public Mission clone() {
		return new Mission(vehicle, text, iconResId, cashCost, cashProfit, XPProfit);
	}

	public void animateLabel() {
		if (vehicle == null) return;
		// Labels are built in a queued task. Only positive profits get a label, so a mission with
		// no profit passes an empty list.
		Tasks.add(new Runnable() {
			public void run() {
				ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
				if (cashProfit > 0) {
					pairs.add(new ProfitLabel(Image.fromCache("images/icon_cash_green.png"), cashProfit));
				}
				if (XPProfit > 0) {
					pairs.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), XPProfit));
				}
				vehicle.createLabels(pairs);
				vehicle.animateProfitLabels();
			}
		});
	}
}
