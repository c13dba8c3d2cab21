// Stand-in for the Vungle SDK's AdConfig: the playback options of a video ad.
package com.vungle.publisher;

public class AdConfig {
	private boolean soundEnabled = true;
	private Orientation orientation;
	private boolean incentivized;
	private boolean backButtonImmediatelyEnabled;

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setIncentivized(boolean incentivized) {
		this.incentivized = incentivized;
	}

	public void setBackButtonImmediatelyEnabled(boolean backButtonImmediatelyEnabled) {
		this.backButtonImmediatelyEnabled = backButtonImmediatelyEnabled;
	}
}
