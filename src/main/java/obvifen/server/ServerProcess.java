/*
 * A thread that hosts one game stage for as long as it runs. init must come first: it finds the
 * map and starts a WaitingClientThread listening on the configured port, and run throws without
 * it. run starts one RemoteClient per configured bot, may open a UPnP port, and then loops in
 * rounds. Each round may register with a server info manager, tops the wait up to five seconds,
 * builds an ObvifenServer, joins the still-connected clients, hands the server to the waiting
 * thread and runs it. stopServer, called from another thread, ends the loop and waits for run to
 * finish. On exit run removes the port mapping and stops the waiting thread.
 */
package obvifen.server;

import obvifen.common.BUserInterface;
import obvifen.common.BotInfo;
import obvifen.common.DataManager;
import obvifen.common.GameOption;
import obvifen.common.ai.AIInterface;
import obvifen.common.serverinfo.ServerInfoManagerAddress;
import obvifen.common.serverinfo.SmallServerInfo;
import obvifen.server.util.NetworkTool;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ServerProcess extends Thread{
	/**
	 * This field is volatile because stopServer reads it from another thread to end whichever
	 * round is running.
	 */
	private volatile ObvifenServer server;
	private UserDataHolder userDataHolder;
	private DataManager dataManager;
	private URL mapFileURL;
	/**
	 * This flag is set by init and cleared by stopServer; run refuses to start while it is false
	 * and keeps looping while it is true.
	 */
	private volatile boolean goflag = false;
	private WaitingClientThread waitingClientThread;
	private BUserInterface userInterface;
	private ServerInfoManagerAddress serverInfoManagerAddress = null;
	private BStageInfo bstageInfo;
	private boolean registerServer = false;
	private boolean useUPNP = false;
	private NetworkTool networkTool;

	public ServerProcess(BUserInterface userInterface, NetworkTool networkTool){
		this.userInterface = userInterface; 
		this.networkTool = networkTool;
	}
	
	public ServerInfoManagerAddress getServerInfoManagerAddress() {
		return serverInfoManagerAddress;
	}

	public void setServerInfoManagerAddress(
			ServerInfoManagerAddress serverInfoManagerAddress) {
		this.serverInfoManagerAddress = serverInfoManagerAddress;
	}
	
	/**
	 * The map is looked for first as a file on disk and then as a classpath resource with the same
	 * name; a name found in neither throws.
	 */
	public void init(BStageInfo bstageInfo, UserDataHolder udh) throws IOException{
		File mapFile = new File(bstageInfo.getMapFileName());
		URL mapFileURL;
		if(mapFile.exists()){
			mapFileURL = mapFile.toURL();
		}
		else mapFileURL = this.getClass().getClassLoader().getResource(bstageInfo.getMapFileName());
		
		// This is unchecked, unlike the IOException this method declares.
		if(mapFileURL == null) throw new RuntimeException("map file not found.");
		init(bstageInfo, mapFileURL, udh);
	}
	
	public void init(BStageInfo bstageInfo, URL mapFileURL, UserDataHolder udh) throws IOException{
		this.bstageInfo = bstageInfo;
		this.userDataHolder = udh;
		dataManager = DataManager.getAvailableDataManager();
		this.mapFileURL = mapFileURL;
		setName("ServerProcess:" + bstageInfo.getBstageClassName());
		goflag = true;
		// The timeout 10 * 60 * 1000 = 600000 ms is ten minutes, which the waiting thread sets as
		// the read timeout on each accepted socket.
		waitingClientThread = new WaitingClientThread(bstageInfo.getBstageClassName(), 10 * 60 * 1000, dataManager, userDataHolder);
		// Listening starts here, so getPort works only after init; before it waitingClientThread
		// is null.
		waitingClientThread.startWaitingClientThread(bstageInfo.getPort());
	}
	
	public void run(){
		if(!goflag)throw new RuntimeException("Not initiarized.");
		// This class is built without a Runnable, so Thread.run does nothing here.
		super.run();
		
		// BotInfo の用意
		// RemoteClientの用意
		BotInfo[] bis = bstageInfo.getBotInfos().toArray(new BotInfo[bstageInfo.getBotInfos().size()]);
		// Bots get their RemoteClients and are started before any server exists; they join the
		// first round in the loop below.
		RemoteClient[] rcs = new RemoteClient[bis.length];
		for(int i = 0; i < bis.length; i++){
			BotInfo bi = bis[i];
			GameOption gameOption = new GameOption();
			gameOption.setFpsLimit(bi.getFpsLimit());
			gameOption.setWorkAI(true);
			// A bot whose AI class cannot be loaded or cast still starts, with no AI interface
			// set, and the reason is shown.
			try{
				Class aiClass = Class.forName(bi.getAiClassName());
				AIInterface aii = (AIInterface)aiClass.newInstance();
				gameOption.setAiInterface(aii);
			}
			catch(Exception e){
				userInterface.outputMessage("AI class " + bi.getAiClassName() + " is not loaded : " + e);
			}
			RemoteClient rc = new RemoteClient(dataManager, gameOption, bi.getLoginInfo(), userDataHolder);
			rc.start();
			rcs[i] = rc;
		}
		
		//5秒ごとにserverInfoManagerに登録する
		SmallServerInfo ssi = new SmallServerInfo();
		ssi.setLabel(bstageInfo.getLabel());
		ssi.setHostName("");
		// getPort gives the port the socket actually bound, which is what gets registered unless a
		// UPnP mapping replaces it.
		ssi.setPort(getPort());
		if(useUPNP){
			if(networkTool.isSupportUPNP()){
				int port = networkTool.addPortMapping(getPort(), userInterface);
				// A returned port of 0 is taken to mean no mapping, and the local port stays in
				// ssi.
				if(port != 0) ssi.setPort(port);
				
			}
		}
		String noteMessage = null;
		boolean firstTime = true;
		// Each round registers the server, then builds a fresh ObvifenServer. The clients and note
		// message of one round carry into the next.
		main:while(goflag){
			// The upload is timed so that the wait below tops the round up to 5000 ms. For
			// example, an upload of 1200 ms leaves a sleep of 3800 ms, and one over 5000 ms gives
			// no sleep.
			long sleep = System.currentTimeMillis();
			if(registerServer){
				try {
					DataManager.uploadSmallServerInfo(serverInfoManagerAddress.getInetAddress(), ssi, 5000);
					userInterface.outputMessage("Server address is registered to ServerInfoManager.");
				} catch (IOException e) {
					userInterface.outputMessage("Registering server address is failed : " + e.getMessage());
					e.printStackTrace();
					//ignore
				}
			}
			sleep = System.currentTimeMillis() - sleep;
			sleep = 5000 - sleep;
			
			// The first round skips the wait and starts at once.
			if(!firstTime && sleep > 0){
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			firstTime = false;
			
			System.gc();
			try {
				server = new ObvifenServer(bstageInfo, mapFileURL, dataManager, userDataHolder, userInterface);
				// A stop during the wait ends the loop here; a later one finds this server.
				if(!goflag) break main;
				if(noteMessage != null)server.setNoteMessage(noteMessage);
				// clientを並べる (4 はログアウト済み)
				for(int i = 0; i < rcs.length; i++){
					// Clients kept from the last round and bots join the new server unless they
					// are in the disconnected state.
					if(rcs[i].getRemoteClientState() != RemoteClient.STATE_DISCONNECTED)
						server.joinRemoteClient(rcs[i]);
				}
				// With a server set, the waiting thread stops blocking and joins newly accepted
				// clients to this server.
				waitingClientThread.setServer(server);
				server.startServer();
				// clientを回収
				rcs = server.getRemoteClients();
				noteMessage = server.getNoteMessage();
			} catch (IOException e) {
				userInterface.outputMessage("error : " + e.getMessage());
				e.printStackTrace();
				// An IOException while building or running a server ends the loop, with the same
				// cleanup as a stop.
				break main;
			}
			
		}
		if(useUPNP && networkTool.isSupportUPNP()){
			// ssi holds the mapped port if one was granted, so that is the mapping removed.
			networkTool.deletePortMapping(ssi.getPort(), userInterface);
		}
		waitingClientThread.stopWaitingClientThread();
	}
	
	
	/**
	 * Clearing goflag ends the loop after the current round, or before the next one starts if
	 * called between rounds. This call blocks until run() returns,
	 * so calling it from this thread would never return.
	 */
	public void stopServer(){
		goflag = false;
		// server stays null only if the stop comes before the first round has built one.
		if(this.server != null)server.putGameSetEvent();
		try {
			this.join();
		} catch (InterruptedException e) {
		}
	}
	
	public int getPort(){
		return waitingClientThread.getPort();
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
