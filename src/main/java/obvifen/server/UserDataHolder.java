package obvifen.server;

import java.util.HashMap;

/** サーバーのユーザデータの要求用インターフェース. */
public interface UserDataHolder {
	/** 使う前に呼ばれる.
	 * @return 初期化がうまくいったらtrue*/
	boolean initialize();
	/** ユーザー認証.
	 * @param username ユーザーが与えたユーザーネーム
	 * @param password ユーザーが与えたパスワード
	 * @return nullなら失敗, null以外ならnicknameと唯一のID.*/
	UserInfo authorize(String username, String password);
	/** ゲストアカウントでログインに関する処理.
	 * 登録されてるnicknameを使うことができないようにする処理.
	 * @param nickname 試したいnickname
	 * @return 有効なnicknameだったらnicknameと唯一のID,登録済みのnicknameだったらnull*/
	UserInfo checkGuest(String nickname);
	/** ユーザーデータ登録. nickname を既に使われていないかを確認する.
	 * @param username 登録するユーザーネーム
	 * @param nickname 登録するnickname
	 * @param password 登録するパスワード
	 * @return 登録できたらtrue */
	boolean addUser(String username, String nickname, String password);
	/** スコアの変更. */
	boolean updateScore(int accountID, int total, HashMap<Integer, ScorePack> scores);
	/** ゲスト用の databaseIDを用意*/
	int getGuestID();
}
