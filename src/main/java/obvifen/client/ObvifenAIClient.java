/*
 * Starts a game client controlled by an AI class from the command line. main reads option flags,
 * each followed by its value, and needs a host plus either a nickname or a username. It fills a
 * LoginInfo, creating the AI by reflection from a class name, and sets GameOption to 20 fps,
 * forced reconnect and AI play. startSession then hands these to a new NetworkThread, and
 * stopSession stops that thread if one was started.
 */
package obvifen.client;

import obvifen.common.BUserInterface;
import obvifen.common.GameOption;
import obvifen.common.LoginInfo;
import obvifen.common.NetworkThread;
import obvifen.common.SimpleUserInterface;
import obvifen.common.ai.AIInterface;
import obvifen.game.deathmatch.AIAlgorismicVer1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ObvifenAIClient{

	private BUserInterface userinterface;
	private GameOption gameOption;

	NetworkThread networkThread;

	public ObvifenAIClient(BUserInterface userinterface,GameOption gameOption){
		this.userinterface = userinterface;
		this.gameOption = gameOption;
	}

	/**
	 * Each call creates a new NetworkThread and replaces the field, so stopSession reaches only
	 * the latest one.
	 */
	public void startSession(String host,int port,LoginInfo loginInfo){
		networkThread = new NetworkThread(userinterface,gameOption);
		networkThread.startSession(host,port,loginInfo);
	}

	public void stopSession(){
		if(networkThread!=null)networkThread.stopNetworkThread();
	}

	public GameOption getGameOption() {
		return gameOption;
	}

	public void setGameOption(GameOption gameOption) {
		this.gameOption = gameOption;
	}

	public static void main(String[] args){
		
		String nickname = null;
		String username = null;
		String password = null;

		String host = null;
		int port = 9410;
		
		// Can be overridden by -a. The named class needs a public no-argument constructor and must
		// implement AIInterface, or main prints the error and returns.
		String aiClassName = AIAlgorismicVer1.class.getName();

		// option check
		int mode = 0;
		boolean goflag = true;
		// mode 0 expects a flag, and modes 1 to 5 take the next argument as the value of -l, -g,
		// -h, -p or -a. A flag left last with no value is dropped, so a trailing "-h" leaves host
		// null and fails below.
		for(int i=0;i<args.length;i++){
			
			if(mode==0){
				if(args[i].equals("-l")){
					mode = 1;
				}else if(args[i].equals("-g")){
					mode = 2;
				}else if(args[i].equals("-h")){
					mode = 3;
				}else if(args[i].equals("-p")){
					mode = 4;
				}else if(args[i].equals("-a")){
					mode = 5;
				}else{
					System.out.println("Unknown option:"+args[i]);
					goflag = false;
					break;
				}
			}else if(mode==1){
				// Only the first colon splits, so the password may itself contain ':'. An empty
				// password part is asked for, as when there is no colon.
				String[] userAndPassword = args[i].split("[:]", 2);
				username = userAndPassword[0];
				if(userAndPassword.length>1 && userAndPassword[1].length()>0)password = userAndPassword[1];
				mode = 0;
			}else if(mode==2){
				nickname = args[i];
				mode = 0;
			}else if(mode==3){
				host = args[i];
				mode = 0;
			}else if(mode==4){
				try{
					port = Integer.parseInt(args[i]);
					mode = 0;
				}catch(NumberFormatException e){
					System.out.println("Invalid port.");
					goflag = false;
					break;
				}
			}else if(mode==5){
				aiClassName = args[i];
				mode = 0;
			}
		}
		if(nickname==null && username==null){
			System.out.println("username or nickname are needed.");
			goflag = false;
		}
		if(host==null){
			System.out.println("host is needed.");
			goflag = false;
		}
		if(goflag==false){
			// print help
			printHelp();
			return;
		}else{
			LoginInfo loginInfo = new LoginInfo();
			// When both -g and -l are given, the nickname login (mode 1) is used.
			if(nickname!=null){
				loginInfo.setMode(1);
				loginInfo.setNickname(nickname);
			}else if(username!=null){
				loginInfo.setMode(0);
				loginInfo.setUsername(username);
				// A password is prompted for only when -l had no password part.
				if(password==null){
					// ask for the password on the console
					try{
						BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
						System.out.print("Password:");
					    // At end of input readLine returns null, and that null is passed on as the
					    // password.
					    password = reader.readLine();
					}catch(IOException e){
						e.printStackTrace();
						return;
					}
				}
				loginInfo.setPassword(password);
			}else{
				throw new RuntimeException();
			}
			
			AIInterface aiInterface;
			try{
				Class aiClass = Class.forName(aiClassName);
				aiInterface = (AIInterface)aiClass.newInstance();
			}catch(Exception e){
				e.printStackTrace();
				return;
			}

			SimpleUserInterface userInterface = new SimpleUserInterface();
			userInterface.setOutputDate(true);
			GameOption gameOption = new GameOption();
			gameOption.setFpsLimit(20);
			gameOption.setForceReconnect(true);
			gameOption.setAiInterface(aiInterface);
			gameOption.setWorkAI(true);
			
			
			ObvifenAIClient client = new ObvifenAIClient(userInterface,gameOption);
			client.startSession(host,port,loginInfo);
		}
	}
	
	private static void printHelp(){
		String helpString = 
			"Usage:\n"+
			"    -l <username>:<password>\n" +
			"    -g <nickname>\n" +
			"    -h <host>\n" +
			"    -p <port>\n" +
			"    -a <AIClass>";
		
		System.out.println(helpString);
	}
	
}
