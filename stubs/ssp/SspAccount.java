// Stand-in for the publisher's account service: one signed-in player at a time, set by login(name) (used by tests).
package ssp;

public class SspAccount {
	/** The signed-in account, null until login(name). */
	public static SspAccount instance;

	private String name;

	private SspAccount(String name) {
		this.name = name;
	}

	public static void login(String name) {
		instance = new SspAccount(name);
	}

	public boolean isLoggedIn() {
		return instance == this && name != null;
	}

	public void logout() {
		name = null;
		if (instance == this) {
			instance = null;
		}
	}
}
