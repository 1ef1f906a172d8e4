package obvifen.serverinfomanager;

import obvifen.server.DataBaseInfo;

/**
 * ServerInfoManagerの設定情報を保持するクラス.
 * <br>サーバー情報（ホストポート，データベース接続情報など）を保持する.
 * <br>また，各種設定を保持する.
 */
public class ServerInfoManagerInfo
{
	/** データベース接続情報 */
	private DataBaseInfo dataBaseInfo;
	/** 待ち受けポート */
	private int port;

	/**
	 * データベース接続情報を取得します.
	 * @return データベース接続情報.
	 */
	public DataBaseInfo getDataBaseInfo()
	{
		// Null until setDataBaseInfo is called.
		return dataBaseInfo;
	}

	/**
	 * データベース接続情報を設定します.
	 * @param dataBaseInfo データベース接続情報.
	 */
	public void setDataBaseInfo(DataBaseInfo dataBaseInfo)
	{
		this.dataBaseInfo = dataBaseInfo;
	}

	/**
	 * 待ち受けポートを取得します.
	 * @return 待ち受けポート.
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * 待ち受けポートを設定します.
	 * @param port 待ち受けポート.
	 */
	public void setPort(int port)
	{
		// Stored as given, with no range check here.
		this.port = port;
	}

	/**
	 * organizing thread 実行間隔（ミリ秒）
	 */
	private long updateInterval=1000*60*30;

	/**
	 * organizing thread 実行間隔（ミリ秒）を取得します.
	 * @return organizing thread 実行間隔（ミリ秒）.
	 */
	public long getUpdateInterval()
	{
		return updateInterval;
	}

	/**
	 * organizing thread 実行間隔（ミリ秒）を設定します.
	 * @param updateInterval organizing thread 実行間隔（ミリ秒）.
	 */
	public void setUpdateInterval(long updateInterval)
	{
		this.updateInterval=updateInterval;
	}

}
