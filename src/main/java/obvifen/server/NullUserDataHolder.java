/*
 * Keeps no user data: logins and sign-ups always fail, score updates and setup always report
 * success, and any non-empty nickname is accepted as a guest with the fixed ID 1.
 */
package obvifen.server;

import java.util.HashMap;

public class NullUserDataHolder implements UserDataHolder{
	public NullUserDataHolder(){
	}

	public UserInfo authorize(String username, String pass) {
		return null;
	}

	public UserInfo checkGuest(String nickname) {
		if(nickname.length()==0){
			return null;
		}
		return new UserInfo(1,nickname);
	}

	public boolean addUser(String username, String nickname, String pass) {
		return false;
	}


	public boolean updateScore(int accountID, int total, HashMap<Integer, ScorePack> scoreMap) {
		return true;
	}

	public boolean initialize(){
		return true;
	}

	public int getGuestID() {
		return 0;
	}
}
