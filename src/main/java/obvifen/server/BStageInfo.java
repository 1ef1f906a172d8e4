/*
 * Holds the settings one stage server needs: which stage class and map file to load, the port, the
 * label and login message, a cheat-check flag, and tuning values for timeout, time limit, client
 * count and bots. The constructor fixes six of these. Timeout, timeLimit, maxClients and the bot
 * list start from field defaults and change only through setters or the returned list. Every
 * accessor reads or writes a plain field with no checks.
 */
package obvifen.server;

import obvifen.common.BotInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * BStageに必要なデータを格納しておくクラス
 * @see BStage
 */
public class BStageInfo {
	private String bstageClassName;
	private String	mapFileName;
	private int		port;
	private String	label	=	"";
	private String	loginMessage	=	"";
	/**
	 * Default wait for a client message, kept unless setTimeout replaces it; no range is enforced,
	 * so zero or negative values pass through.
	 */
	private int				timeout			=	600000;
	private long                 timeLimit         =  900000;
	private int				maxClients			=	16;
	private boolean			checkCheat		=	false;
	private List<BotInfo>	botInfos			=	new LinkedList<BotInfo>();

	public BStageInfo(String bstageClassName, String mapFileName, int port, String label, String loginMessage, boolean checkCheat){
		this.bstageClassName	=	bstageClassName;
		this.mapFileName	=	mapFileName;
		this.port		=	port;
		this.label=	label;
		this.loginMessage=	loginMessage;
		this.checkCheat=	checkCheat;
	}

	public String getBstageClassName(){
		return bstageClassName;
	}

	public String getMapFileName(){
		return mapFileName;
	}

	public int getPort(){
		return port;
	}

	public String getLoginMessage(){
		return this.loginMessage;
	}

	/**
	 * Clientから送られてくるメッセージを待つ時間
	 * @return 待つ時間
	 */
	public int getTimeout(){
		return timeout;
	}

	public void setTimeout(int timeout){
		this.timeout	=	timeout;
	}

	public boolean isCheckCheat(){
		return checkCheat;
	}

	public long getTimeLimit(){
		return timeLimit;
	}

	public void setTimeLimit(long timeLimit){
		this.timeLimit	=	timeLimit;
	}
	public int getMaxClients(){
		return maxClients;
	}

	public void setMaxClients(int maxNumberOfClients){
		this.maxClients	=	maxNumberOfClients;
	}

	public String getLabel(){
		return label;
	}

	public void setLabel(String label){
		this.label=	label;
	}

	public void setBstageClassName(String bstageClassName) {
		this.bstageClassName = bstageClassName;
	}

	public void setCheckCheat(boolean checkCheat) {
		this.checkCheat = checkCheat;
	}

	public void setLoginMessage(String loginMessage) {
		this.loginMessage = loginMessage;
	}

	public void setMapFileName(String mapFileName) {
		this.mapFileName = mapFileName;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Returns the list field itself rather than a copy, so bots added by callers stay in this
	 * object.
	 */
	public List<BotInfo> getBotInfos(){
		return botInfos;
	}

}
