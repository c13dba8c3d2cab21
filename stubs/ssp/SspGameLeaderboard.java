// Stand-in for the publisher's game leaderboard service: the signed-in player's leaderboard, set by login(name) (used by tests).
package ssp;

public class SspGameLeaderboard {
	/** The signed-in player's leaderboard, null until login(name). */
	public static SspGameLeaderboard instance;

	private String player;

	private SspGameLeaderboard(String player) {
		this.player = player;
	}

	public static void login(String player) {
		instance = new SspGameLeaderboard(player);
	}

	public void logout() {
		player = null;
		if (instance == this) {
			instance = null;
		}
	}
}
