/*
 * Holds server settings: database info, server-list address, stage info, and the flags for
 * registering with the server list and using UPnP.
 */
package obvifen.server;

import obvifen.common.serverinfo.ServerInfoManagerAddress;

public class ServerConfigurationInfo {
	private DataBaseInfo dataBaseInfo;
	private ServerInfoManagerAddress serverInfoManagerAddress;
	private BStageInfo bStageInfo;
	private boolean registerServer = false;
	private boolean useUPNP = false;
	
	/**
	 * Only the server-list address gets a default, on port 9400; the other object fields stay null
	 * and both flags false until set.
	 */
	public ServerConfigurationInfo(){
		//デフォルト
		serverInfoManagerAddress = new ServerInfoManagerAddress("serverlist.example",9400);
	}

	public DataBaseInfo getDataBaseInfo() {
		return dataBaseInfo;
	}

	public void setDataBaseInfo(DataBaseInfo dataBaseInfo) {
		this.dataBaseInfo = dataBaseInfo;
	}

	public ServerInfoManagerAddress getServerInfoManagerAddress() {
		return serverInfoManagerAddress;
	}

	public void setServerInfoManagerAddress(
			ServerInfoManagerAddress serverInfoManagerAddress) {
		this.serverInfoManagerAddress = serverInfoManagerAddress;
	}

	public BStageInfo getBStageInfo() {
		return bStageInfo;
	}

	public void setBStageInfo(BStageInfo stageInfo) {
		bStageInfo = stageInfo;
	}

	public boolean isRegisterServer() {
		return registerServer;
	}

	public void setRegisterServer(boolean registerServer) {
		this.registerServer = registerServer;
	}

	public boolean isUseUPNP() {
		return useUPNP;
	}

	public void setUseUPNP(boolean useUPNP) {
		this.useUPNP = useUPNP;
	}
	
}
