package obvifen.server.util;

import obvifen.common.BUserInterface;

/**
 * Abstract port-mapping helper. Get an instance through getAvailableNetworkTool, which falls back
 * to NullNetworkTool.
 */
public abstract class NetworkTool
{
	/**
	 * UPnPが利用できるかどうかかえす
	 * @return UPnPが利用できればtrue
	 */
	public abstract boolean isSupportUPNP();

	/**
	 * ローカルネットワークから見えるローカルホストアドレスをかえす
	 * @return ローカルアドレス
	 */
	public abstract String getLocalHostIP();

	/**
	 * ポートマッピングを開始する
	 * @param portNum 割り当てるポート番号
	 * @param user ユーザーインターフェース
	 * @return マッピングされたポート番号
	 */
	public abstract int addPortMapping(int portNum, BUserInterface user);

	/**
	 * ポートマッピングを削除する
	 * @param portNum ポート番号
	 * @param user ユーザーインターフェース
	 * @return 成功の可否
	 */
	public abstract boolean deletePortMapping(int portNum, BUserInterface user);

	/**
	 * 一番適している NetworkTool を選ぶ
	 * @return 利用可能な NetworkTool
	 */
	public static NetworkTool getAvailableNetworkTool()
	{
		// The implementation is looked up by name at run time. If it can't be found, accessed,
		// created or cast, the caller gets a NullNetworkTool instead of an exception.
		try
		{
			Class networkToolClass = Class.forName("obvifen.server.util.ImplementNetworkTool");
			return (NetworkTool)networkToolClass.newInstance();
		}
		catch(ClassCastException e){}
		catch(ClassNotFoundException e){}
		catch(IllegalAccessException e){}
		catch(InstantiationException e){}
		return new NullNetworkTool();
	}

}
