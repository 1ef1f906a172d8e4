package obvifen.server;

import obvifen.common.DataManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class WaitingClientThread extends Thread{
	private ObvifenServer server;
	private ServerSocket serverSocket;
	private int timeout;
	private int port;
	private UserDataHolder userDataHolder;
	private DataManager dataManager;
	public WaitingClientThread(String game, int timeout, DataManager dataManager, UserDataHolder userDataHolder){
		super("WaitingClientThread:" + game);
		this.timeout = timeout;
		this.dataManager = dataManager;
		this.userDataHolder = userDataHolder;
	}
	
	/**
	 * This may only be called once; a second call throws. With port 0 the system picks a free
	 * port.
	 */
	public synchronized void startWaitingClientThread(int port) throws IOException{
		if(serverSocket != null)throw new RuntimeException();
		serverSocket = new ServerSocket(port);
		this.start();
	}
	
	public void run(){
		for(;;){
			Socket socket;
			try {
				// Closing serverSocket makes accept throw, or ends the wait for a server below; only
				// that ends this loop.
				socket = serverSocket.accept();
			} catch (IOException e) {
				break;
			}
			try {
				socket.setSoTimeout(timeout);
				RemoteClient rc = new RemoteClient(dataManager, socket, userDataHolder);
				rc.start();
				// The lock is held while waiting, so later connections queue until a running
				// server exists. Interrupts are ignored; closing serverSocket ends the wait.
				synchronized(this){
					// serverが未設定か終了状態(2)の間は次のserverを待つ
					while(server == null || server.getServerState() == ObvifenServer.STATE_GAMESET){
						if(serverSocket.isClosed()) return;
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
					server.systemMessage("client connected from " + socket.getInetAddress(), 0);
					server.joinRemoteClient(rc);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** このスレッドを停止する. blocking method*/
	public void stopWaitingClientThread(){
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized(this){
			notifyAll();
		}
		try {
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	/** 現在のserverを返す. */
	public ObvifenServer getServer(){
		synchronized(this){
			return server;
		}
	}
	
	/** serverを設定し, 待機中のスレッドを起こす. */
	public void setServer(ObvifenServer server){
		synchronized(this){
			this.server = server;
			// notify wakes one waiter; only run() waits on this lock.
			notify();
		}
	}
	
	public int getPort(){
		return serverSocket.getLocalPort();
	}
}
