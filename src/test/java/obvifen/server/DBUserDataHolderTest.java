/*
 * Runs DBUserDataHolder against a live MariaDB. Class setup drops the users table and the
 * test-prefixed score and relation tables so that initialize() starts from nothing. The cases then
 * cover registration, login, guests, name-length limits, a wrong database password and scores
 * added up over rounds. The query helper reads rows back through plain JDBC with the same DSN to
 * check what was actually stored. All cases share one holder and one database, and each registers
 * different names.
 */
package obvifen.server;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * アカウントとスコアをMariaDBに保存する. データベースとユーザーは .ci/mariadb-setup.sh が作る.
 */
public class DBUserDataHolderTest {
	private static final DataBaseInfo DBI = new DataBaseInfo("org.mariadb.jdbc.Driver", "mariadb",
			"obvifen_test", "obvifen_test_pw", "127.0.0.1", "obvifen_test", "", "test");
	private static DBUserDataHolder holder;

	@BeforeClass
	public static void freshTables() throws Exception {
		try (Connection c = DriverManager.getConnection(DBI.createDSN()); Statement st = c.createStatement()) {
			// Dropping the tables first keeps accounts, game counts and scores from earlier runs
			// out of these assertions.
			st.execute("DROP TABLE IF EXISTS users, test_score, test_relation");
		}
		holder = new DBUserDataHolder(DBI);
		assertTrue(holder.initialize());
		// Initialisation must succeed and must hand out a positive guest ID; the guest assertions
		// below compare against that ID.
		assertTrue(holder.getGuestID() > 0);
	}

	private static String query(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection(DBI.createDSN()); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				// Joins the columns of a row with "," and ends each row with ";", so two rows of
				// two columns read like "7,3;8,-1;".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
			}
		}
		return sb.toString();
	}

	@Test
	public void newAccountThenLoginAndWrongPassword() throws Exception {
		assertTrue(holder.addUser("alice", "Alice", "pass1"));
		UserInfo ui = holder.authorize("alice", "pass1");
		assertEquals("Alice", ui.getNickname());
		assertNotEquals(holder.getGuestID(), ui.getDatabaseID());
		// After registering and one successful login, the stored gamecount reads 1.
		assertEquals("1;", query("SELECT gamecount FROM users WHERE username='alice'"));
		assertNull(holder.authorize("alice", "wrong"));
		// 使われているユーザー名やnicknameでは登録できない
		assertFalse(holder.addUser("alice", "Other", "pass1"));
		assertFalse(holder.addUser("alice2", "Alice", "pass1"));
	}

	/** 列は10文字まで. 長い名前は切り詰めて登録せずに断る */
	@Test
	public void overLongNamesAreRefused() {
		// The username has 11 characters and the nickname "ElevenChars" has 11 as well, one over
		// the 10-character columns.
		assertFalse(holder.addUser("abcdefghijk", "Eleven", "pass1"));
		assertFalse(holder.addUser("bob", "ElevenChars", "pass1"));
	}

	@Test
	public void wrongPasswordFailsInitialize() {
		DataBaseInfo bad = new DataBaseInfo("org.mariadb.jdbc.Driver", "mariadb",
				"obvifen_test", "wrong", "127.0.0.1", "obvifen_test", "", "test");
		// A wrong database password makes initialize() return false rather than throw.
		assertFalse(new DBUserDataHolder(bad).initialize());
	}

	@Test
	public void guestWithRegisteredNicknameIsRefused() {
		assertTrue(holder.addUser("carol", "Carol", "pass1"));
		assertNull(holder.checkGuest("Carol"));
		UserInfo guest = holder.checkGuest("Dave");
		// A guest's nickname gets the "[G]" prefix, and every guest shares the single guest ID.
		assertEquals("[G]Dave", guest.getNickname());
		assertEquals(holder.getGuestID(), guest.getDatabaseID());
	}

	/** RemoteClient.putScoreのように相手ごとに集計し, ラウンドごとにupdateScoreする. */
	@Test
	public void scoresAddUpOverRounds() throws Exception {
		// Each round is read as (target, score) pairs: round one is 7→2, 8→-1 and 9→0, and round
		// two is 7→1.
		int[][] rounds = { { 7, 2, 8, -1, 9, 0 }, { 7, 1 } };
		for (int[] round : rounds) {
			HashMap<Integer, ScorePack> scoreMap = new HashMap<Integer, ScorePack>();
			for (int i = 0; i < round.length; i += 2) {
				ScorePack sp = new ScorePack();
				sp.addScore(round[i + 1]);
				scoreMap.put(round[i], sp);
			}
			assertTrue(holder.updateScore(5, 0, scoreMap));
		}
		// Target 7 sums 2+1=3 and target 8 keeps -1. Target 9, whose only score is 0, has no row.
		assertEquals("7,3;8,-1;", query("SELECT target,score FROM test_relation WHERE id=5 ORDER BY target"));
		// Player 5's totals come out as gain 3 (2+1) and lost 1 (from the -1).
		assertEquals("3,1;", query("SELECT gain,lost FROM test_score WHERE id=5"));
	}
}
