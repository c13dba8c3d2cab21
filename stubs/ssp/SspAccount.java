// Stand-in for the publisher's account service: one signed-in player at a time; a stand-in player is signed in from the start, as on a device with an account, and login(name) replaces it.
package ssp;

public class SspAccount {
	/** The signed-in account, null after logout(). */
	public static SspAccount instance = new SspAccount("player");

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
