/*
 * Holds a server's label, host, port and stage state as plain mutable fields; set copies them from
 * another instance.
 */
package obvifen.common.serverinfo;

/**
 * サーバーのラベル、ホスト名、ポートと状態.
 */
public class SmallServerInfo {
	private String label = "";
	private String hostName = "";
	/**
	 * Used when no port is set; the state starts null.
	 */
	private int port = 9410;
	private SmallBStageState smallBStageState;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public SmallBStageState getSmallBStageState() {
		return smallBStageState;
	}

	public void setSmallBStageState(SmallBStageState smallBStageState) {
		this.smallBStageState = smallBStageState;
	}

	public void set(SmallServerInfo ssi) {
		label = ssi.getLabel();
		hostName = ssi.getHostName();
		port = ssi.getPort();
		// The state object is shared with ssi, not duplicated, so later changes to it show in
		// both.
		smallBStageState = ssi.getSmallBStageState();
	}
}
