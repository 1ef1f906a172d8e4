/*
 * A mutable pair holding a user's database ID, used for score records, and a nickname; the
 * constructor sets both through the setters.
 */
package obvifen.server;

/** ユーザーの認証情報.
 * 後,スコアの記録におけるデータベースでのID */
public class UserInfo {
	/** スコアを登録するのに有用なデータベースにおける唯一のID */
	private int databaseID;
	/** ユーザーネーム, 表示名等とするもの */
	private String nickname;
	
	public UserInfo(int databaseID, String nickname){
		setDatabaseID(databaseID);
		setNickname(nickname);
	}
	
	public int getDatabaseID() {
		return databaseID;
	}
	public void setDatabaseID(int databaseID) {
		this.databaseID = databaseID;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
