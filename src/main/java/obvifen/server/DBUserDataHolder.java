/*
 * Stores user accounts, pairwise scores and score totals in a JDBC database described by
 * DataBaseInfo. initialize must run first: it loads the driver, creates the users table and the
 * two prefixed tables when missing, and records the guest row's ID, which checkGuest later hands
 * out. Each other method opens its own connection from the DSN and closes the result set,
 * statement and connection afterwards, ignoring errors on close. Passwords are stored and compared
 * as SHA-1 hash strings.
 */
package obvifen.server;

import obvifen.common.util.SHA1Tool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBUserDataHolder implements UserDataHolder{
	public static final String TABLE_USERS = "users";
	private DataBaseInfo dataBaseInfo;

	/**
	 * Per-instance table names built from the prefix; for example, prefix "game" gives
	 * "game_score" and "game_relation".
	 */
	public String tableScore, tableRelation;

	/**
	 * -1 means no guest row has been found yet; it stays so until initialize finds or creates one.
	 */
	private int guestID=-1;

	public DBUserDataHolder(DataBaseInfo dbi){
		if(dbi==null) throw new NullPointerException();
		tableScore = dbi.getTablePrefix() + "_score";
		tableRelation	= dbi.getTablePrefix()	+ "_relation";
		this.dataBaseInfo = dbi;
	}

	public boolean initialize() {
		try {
			Class.forName(dataBaseInfo.getDriver());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("DataBase Driver not found:" + dataBaseInfo.getDriver());
		}

		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		boolean ret = true;
		try{
			conn = DriverManager.getConnection(dataBaseInfo.createDSN());

			stm = conn.createStatement();
			// Each CREATE sits in its own try, so a failure such as the table already existing
			// skips only that table and the next steps still run; in this block the guest row is
			// inserted only when the users table was just made.
			try{
				stm.execute("CREATE TABLE " + TABLE_USERS + "(" +
						"id int NOT NULL AUTO_INCREMENT PRIMARY KEY, " +
						"username CHAR(10) NOT NULL UNIQUE, " +
						"password CHAR(40) NOT NULL, " +
						"nickname CHAR(10) NOT NULL UNIQUE, " +
						"lastlogin DATETIME NOT NULL, " +
						"gamecount int NOT NULL DEFAULT 0, " +
						"options int NOT NULL DEFAULT 0)");
				stm.executeUpdate("INSERT IGNORE INTO " + TABLE_USERS + "(username,nickname,password) values ('guest','guest','guest')");
				System.out.println("table " + TABLE_USERS + " is created.");
			}catch(SQLException e){/* 既にテーブルが存在する場合に実行される */}

			try{
				stm.execute("CREATE TABLE " + tableRelation + "(PRIMARY KEY(id,target), UNIQUE(id,target), " +
						"id int NOT NULL, " +
						"target int NOT NULL, " +
						"score int NOT NULL DEFAULT 0)");
				System.out.println("table " + tableRelation + " is created.");
			}catch(SQLException e){}

			try{
				stm.execute("CREATE TABLE " + tableScore + "(" +
						"id int NOT NULL PRIMARY KEY, " +
						"gain int NOT NULL DEFAULT 0, " +
						"lost int NOT NULL DEFAULT 0)");
				System.out.println("table " + tableScore + " is created.");
			}catch(SQLException e){}

			try {
				rs = stm.executeQuery("SELECT id FROM " + TABLE_USERS + " WHERE username='guest'");
				if (rs.next()) {
					guestID = rs.getInt("id");
				}
				rs.close();
			} catch (SQLException e) {
			}

			if(guestID==-1){
				try{
					stm.executeUpdate("INSERT INTO " + TABLE_USERS + "(username,nickname,password) values ('guest','guest','guest')");
					rs = stm.executeQuery("SELECT id FROM " + TABLE_USERS + " WHERE username='guest'");
					if (rs.next()) {
						guestID = rs.getInt("id");
					}
					rs.close();
				}catch(SQLException e){
					/* 既に同名のguestが存在する場合に実行される(INSERTしない) */
				}
			}
			// Still -1 after the insert attempt means no guest could be found or made, which is
			// thrown as unchecked rather than returned as false.
			if(guestID==-1) throw new RuntimeException("can not create guest.");
		}catch(SQLException e){
			// Only SQL failures outside the per-table blocks, such as getConnection or
			// createStatement, make initialize return false.
			e.printStackTrace();
			ret = false;
		}

		try{
			if(stm!=null){
				stm.close();
			}
		}catch(SQLException e){
		}
		try{
			if(conn!=null){
				conn.close();
			}
		}catch(SQLException e){
		}
		return ret;
	}

	public UserInfo authorize(String username, String pass) {
		// Both strings must be non-empty and all ASCII, otherwise null comes back without touching
		// the database.
		if(username.matches("\\p{ASCII}+")&&pass.matches("\\p{ASCII}+")){
			Connection conn = null;
			PreparedStatement pstm = null;
			ResultSet rs = null;
			UserInfo ui = null;
			try{
				conn = DriverManager.getConnection(dataBaseInfo.createDSN());

				pstm = conn.prepareStatement("SELECT id,nickname FROM " + TABLE_USERS + " WHERE username=? AND password=?");
				pstm.setString(1, username);
				pstm.setString(2, SHA1Tool.makeHashString(pass));
				rs = pstm.executeQuery();
				if (rs.next()) {
					ui = new UserInfo(rs.getInt("id"),rs.getString("nickname"));
					pstm.close();

					// A successful match stamps the login time and increments gamecount in the
					// same connection; if this update throws, ui is already set and is still
					// returned.
					pstm = conn.prepareStatement("UPDATE " + TABLE_USERS + " set lastlogin=?,gamecount=gamecount+1 WHERE id=" + ui.getDatabaseID());
					pstm.setString(1, getDate());
					pstm.executeUpdate();
					pstm.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}

			try{
				if(rs!=null){
					rs.close();
				}
			}catch(SQLException e){
			}

			try{
				if(pstm!=null){
					pstm.close();
				}
			}catch(SQLException e){
			}
			try{
				if(conn!=null){
					conn.close();
				}
			}catch(SQLException e){
			}
			return ui;
		}else
			return null;
	}

	/**
	 * Returns a guest identity only when no registered account uses the nickname; it carries the
	 * shared guest ID and the nickname prefixed with "[G]", so "bob" becomes "[G]bob".
	 */
	public UserInfo checkGuest(String nickname) {
		boolean ret = false;
		Connection conn = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			conn = DriverManager.getConnection(dataBaseInfo.createDSN());
			pstm = conn.prepareStatement("SELECT id FROM " + TABLE_USERS + " WHERE nickname=?");
			pstm.setString(1, nickname);
			rs = pstm.executeQuery();
			// ret is true only when the query ran and found no row; a SQL error leaves it false,
			// so the method returns null.
			ret = !rs.next();

		}catch(SQLException e){
			e.printStackTrace();
		}
		try{
			if(rs!=null){
				rs.close();
			}
		}catch(SQLException e){
		}
		try{
			if(pstm!=null){
				pstm.close();
			}
		}catch(SQLException e){
		}
		try{
			if(conn!=null){
				conn.close();
			}
		}catch(SQLException e){
		}
		if(!ret) return null;
		return new UserInfo(guestID, "[G]" + nickname);
	}

	public boolean addUser(String username, String nickname, String pass) {

		// Username must be 1 to 10 ASCII characters and the password non-empty ASCII; the nickname
		// is checked separately for 1 to 10 characters of any kind, matching the CHAR(10) columns.
		if(username.matches("\\p{ASCII}+")&&username.length()<=10&&pass.matches("\\p{ASCII}+")){
			if(nickname.length()==0||nickname.length()>10){
				return false;
			}

			Connection conn = null;
			boolean ret = false;
			PreparedStatement pstm = null;
			ResultSet rs = null;
			try{
				conn = DriverManager.getConnection(dataBaseInfo.createDSN());
				pstm = conn.prepareStatement("SELECT id FROM " + TABLE_USERS + " WHERE username=? OR nickname=?");
				pstm.setString(1, username);
				pstm.setString(2, nickname);
				rs = pstm.executeQuery();
				// A row matching either the username or the nickname blocks the insert, so both
				// must be unused.
				boolean exist	=	rs.next();
				rs.close();
				pstm.close();
				if(!exist){
					pstm = conn.prepareStatement("INSERT INTO " + TABLE_USERS + "(username,nickname,password) values (?,?,?)");
					pstm.setString(1, username);
					pstm.setString(2, nickname);
					pstm.setString(3, SHA1Tool.makeHashString(pass));
					ret = pstm.executeUpdate()>0;
				}
			}catch(SQLException e){
				e.printStackTrace();
			}

			try{
				if(rs!=null){
					rs.close();
				}
			}catch(SQLException e){
			}
			try{
				if(pstm!=null){
					pstm.close();
				}
			}catch(SQLException e){
			}
			try{
				if(conn!=null){
					conn.close();
				}
			}catch(SQLException e){
			}
			return ret;
		}
		return false;
	}

	/**
	 * Adds each non-zero score to the relation row keyed by accountID and the map key, inserting
	 * that row when none exists. It then adds the summed gain and lost to the account's score row
	 * the same way; total appears only in a failure message.
	 */
	public boolean updateScore(int accountID, int total, HashMap<Integer,ScorePack> scoreMap) {
		Iterator<Map.Entry<Integer,ScorePack>> ite = scoreMap.entrySet().iterator();
		Connection conn = null;
		PreparedStatement pstm = null;

		int gain = 0;
		int lost = 0;
		boolean succeed = true;
		try{
			conn = DriverManager.getConnection(dataBaseInfo.createDSN());

			while(ite.hasNext()){
				Map.Entry<Integer,ScorePack> entry = ite.next();
				if(entry.getValue().getScore()==0)
					continue;
				int s = entry.getValue().getScore();
				// Positive scores add to gain and negative ones add their magnitude to lost:
				// scores 3, -2 and 0 give gain 3 and lost 2, with the 0 entry skipped entirely.
				if(s>=0){
					gain+=s;
				}
				else{
					lost-=s;
				}
				pstm = conn.prepareStatement("UPDATE " + tableRelation + " set score=score+? WHERE id=? AND target=?");
				pstm.setInt(1, entry.getValue().getScore());
				pstm.setInt(2, accountID);
				pstm.setInt(3, entry.getKey());

				boolean fail = pstm.executeUpdate()==0;
				pstm.close();
				if(fail){
					try{//UPDATEするデータがない場合はINSERT
						pstm = conn.prepareStatement("INSERT INTO " + tableRelation + "(id,target,score) values(?,?,?)");
						pstm.setInt(1, accountID);
						pstm.setInt(2, entry.getKey());
						pstm.setInt(3, entry.getValue().getScore());

						fail = pstm.executeUpdate()==0;
						pstm.close();
						if(fail){
							System.out.println("INSERT failed:relation" + accountID + "<" + entry.getKey() + "," + entry.getValue().getScore() + ">");
						}
					}catch(SQLException e){
						// An insert error for one pair is printed and the loop moves on; it does
						// not change the return value.
						e.printStackTrace();
					}
				}
			}

			pstm = conn.prepareStatement("UPDATE " + tableScore + " set gain=gain+?,lost=lost+? WHERE id=?");
			pstm.setInt(1, gain);
			pstm.setInt(2, lost);
			pstm.setInt(3, accountID);

			boolean fail = pstm.executeUpdate()==0;
			pstm.close();
			if(fail){
				try{ //UPDATEするデータがない場合はINSERT
					pstm = conn.prepareStatement("INSERT INTO " + tableScore + "(id,gain,lost) values(?,?,?)");
					pstm.setInt(1, accountID);
					pstm.setInt(2, gain);
					pstm.setInt(3, lost);

					fail = pstm.executeUpdate()==0;
					pstm.close();
					if(fail){
						System.out.println("INSERT failed:score" + accountID + "<" + gain + "," + total + ">");
					}
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
		}catch(SQLException e){
			// Only errors that escape the inner insert blocks, such as a failed connection or
			// update, make the method return false.
			e.printStackTrace();
			succeed = false;
		}

		try{
			if(pstm!=null){
				pstm.close();
			}
		}catch(SQLException e){
		}
		try{
			if(conn!=null){
				conn.close();
			}
		}catch(SQLException e){
		}
		return succeed;
	}

	/**
	 * Formats the current local time as "yyyy-MM-dd HH:mm:ss", the text form written into the
	 * DATETIME lastlogin column.
	 */
	private String getDate(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return	format.format(new Date());
	}

	public int getGuestID() {
		return this.guestID;
	}
}
