/*
 * Holder for login data. The fields start as empty strings, so an object made with the no-argument
 * constructor returns no null strings until a setter is called.
 */
package obvifen.common;

/**
 * ログイン情報. モード 0:登録済みユーザー 1:ゲスト 2:新規登録
 */
public class LoginInfo {
	private String username = "";
	private String nickname = "";
	private String password = "";
	/**
	 * Defaults to 0, a registered user. NetworkThread converts this mode to the numbering used on
	 * the wire.
	 */
	private int mode;

	public LoginInfo() {
	}

	/**
	 * Stores the values as given, without checking for null or the mode's range.
	 */
	public LoginInfo(String username, String nickname, String password, int mode) {
		this.username = username;
		this.nickname = nickname;
		this.password = password;
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
