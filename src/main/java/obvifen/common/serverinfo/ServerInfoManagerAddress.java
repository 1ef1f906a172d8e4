/*
 * Keeps a host name and port that can be changed, and builds a socket address from them on
 * request.
 */
package obvifen.common.serverinfo;

import java.net.InetSocketAddress;

/**
 * サーバーリストマネージャーのアドレス. 名前解決は使うときに行う.
 */
public class ServerInfoManagerAddress {
	private String hostName;
	private int port;

	public ServerInfoManagerAddress(String hostName, int port) {
		this.hostName = hostName;
		this.port = port;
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

	/**
	 * Makes a new InetSocketAddress on each call, so later host or port changes take effect.
	 */
	public InetSocketAddress getInetAddress() {
		return new InetSocketAddress(hostName, port);
	}
}
