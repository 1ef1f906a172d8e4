/*
 * Holds the database settings and turns them into a JDBC connection URL; only the driver class
 * name and the table prefix are read out separately.
 */
package obvifen.server;

/** データベース接続情報. ServerConfigurationInfo.xml の &lt;DatabaseInfo&gt; から作られる. */
public class DataBaseInfo {
	private String driver;
	private String dbProgram;
	private String user;
	private String password;
	private String hostName;
	private String database;
	private String characterEncoding;
	private String tablePrefix;

	public DataBaseInfo(String driver, String dbProgram, String user, String password,
			String hostName, String database, String characterEncoding, String tablePrefix){
		this.driver = driver;
		this.dbProgram = dbProgram;
		this.user = user;
		this.password = password;
		this.hostName = hostName;
		this.database = database;
		this.characterEncoding = characterEncoding;
		this.tablePrefix = tablePrefix;
	}

	/**
	 * DriverManager.getConnection(String)に渡すJDBC URL(認証情報込み).
	 * 例: jdbc:mariadb://127.0.0.1/obvifen?user=obvifen&amp;password=secret&amp;characterEncoding=UTF-8&amp;sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION
	 * usersへのINSERTはNOT NULLのlastloginを与えないので, 接続は非strictモードにする.
	 */
	public String createDSN(){
		// The base is jdbc:<dbProgram>://<hostName>/<database>?user=..&password=.., with each
		// value inserted as given.
		StringBuilder sb = new StringBuilder("jdbc:" + dbProgram + "://" + hostName + "/" + database
				+ "?user=" + user + "&password=" + password);
		// A null or empty encoding leaves the parameter out altogether.
		if(characterEncoding != null && characterEncoding.length() > 0){
			sb.append("&characterEncoding=").append(characterEncoding);
		}
		// Always appended after any encoding parameter, so the URL ends with the session SQL mode.
		sb.append("&sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION");
		return sb.toString();
	}

	public String getDriver() {
		return driver;
	}

	public String getTablePrefix() {
		return tablePrefix;
	}
}
