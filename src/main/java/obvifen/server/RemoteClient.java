/*
 * Serves one client connection on its own reader thread, while a data flusher thread writes
 * outgoing packets. One constructor wraps a socket in compressed streams; the other links pipes to
 * an in-process NetworkThread session. run() sends the protocol version and reads a connect-mode
 * byte. In login mode it authenticates, then for each round it waits for joinGame to hand over a
 * server and announces itself with an add StageEvent. It forwards body events until a restart or
 * read error, then announces removal and writes scores. In state modes it only registers for state
 * updates and drains input. The fields server, newServer and myBody are guarded by the instance
 * monitor, and joinGame's notify wakes the wait in run.
 */
package obvifen.server;

import obvifen.common.Body;
import obvifen.common.DataManager;
import obvifen.common.GameOption;
import obvifen.common.LoginInfo;
import obvifen.common.NetworkThread;
import obvifen.common.NullUserInterface;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyCommandEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.event.BodyKnock;
import obvifen.common.event.BodyMoveEvent;
import obvifen.common.event.BodyPushEvent;
import obvifen.common.event.GameRestartEvent;
import obvifen.common.event.StageEvent;
import obvifen.common.util.ObvifenClock;
import obvifen.common.util.CompressedInputStream;
import obvifen.common.util.CompressedOutputStream;
import obvifen.common.util.DataFlusher;
import obvifen.common.util.ImplementDataFlusher;
import obvifen.common.util.NullDataFlusher;
import obvifen.common.util.PipedStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

/**
 * Bakutanのクライアント接続とゲームへの参加を兼ねるクラス
 * 1. ログイン処理を行う
 * 2. Stage逐次更新クライアントに対し、ストリーム更新をする
 * 
 *
 */
public class RemoteClient implements Runnable {
	/**
	 * State moves NEW, then AUTHORIZING when run starts, then READY and GAME alternating per round
	 * in login mode, and DISCONNECTED on exit; getRemoteClientState exposes it.
	 */
	public static final int STATE_NEW = 0;
	public static final int STATE_AUTHORIZING = 1;
	public static final int STATE_READY = 2;
	public static final int STATE_GAME = 3;
	public static final int STATE_DISCONNECTED = 4;
	
	/**
	 * MODE_CLIENT is set by the socket constructor and MODE_DIRECT by the piped local constructor.
	 */
	public static final int MODE_CLIENT = 0;
	public static final int MODE_DIRECT = 2;
	
	int state;
	private Thread thread;
	private Socket socket;
	private UserInfo userInfo = null;
	
	private DataInputStream in;
	private DataOutputStream  out;
	
	//非同期処理用の変数
	private Body myBody;
	/**
	 * The game that events are currently put into; removeServer clears it, after which
	 * putStageEvent and putBodyEvent do nothing.
	 */
	private ObvifenServer server;
	/**
	 * Handoff slot written by joinGame and taken by run under the monitor, which then moves it
	 * into server and clears it.
	 */
	private ObvifenServer newServer;
	
	/**
	 * Keeps run's loops going; dispose or a read failure clears it, and once false sendPacket
	 * drops packets instead of queueing them.
	 */
	private boolean goflag;
	private DataFlusher dataFlusher;
	
	private UserDataHolder userDataHolder;
	/**
	 * Starts at 1 and is replaced by the logged-in user's database ID; it is the key passed to
	 * updateScore.
	 */
	private int accountID = 1;
	/**
	 * Score changes collected by putScore during one round, keyed by the account they came from,
	 * handed to updateScore and cleared at round end.
	 */
	private HashMap<Integer, ScorePack> scoreMap = new HashMap<Integer, ScorePack>();
	private DataManager dataManager;
	private int mode = -1;
	
	float rag = 0;
	long lastMove = 0;
	
	public RemoteClient(DataManager dataManager, Socket _socket, UserDataHolder userDataHolder){
		thread = new Thread(this, "RemoteClient Reader Thread");
		this.dataManager = dataManager;
		this.socket = _socket;
		this.userDataHolder = userDataHolder;
		this.state = STATE_NEW;
		this.mode = MODE_CLIENT;
		// If either stream cannot be opened, the socket is closed and the constructor returns
		// early, so goflag stays false and no writer thread is started.
		try{
			in = new DataInputStream(new CompressedInputStream(socket.getInputStream(),32768));
			out = new DataOutputStream(new CompressedOutputStream(socket.getOutputStream(),32768));
		}catch(IOException e){
			try{socket.close();}catch(IOException ex){}
			return;
		}
		goflag = true;
		// The writer thread closes the socket when it stops, which also ends any read blocked in
		// run.
		dataFlusher = 
			new ImplementDataFlusher("RemoteClient Writer Thread",out){
				public void afterStop(){
					super.afterStop();
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		dataFlusher.start();
	}
	
	/**
	 * ローカルからのアクセス用のRemoteClient.
	 * ローカルでもStreamを使って通信する。
	 * @param go
	 * @param li
	 */
	public RemoteClient(DataManager dataManager, GameOption go, LoginInfo li,UserDataHolder userDataHolder){
		thread = new Thread(this, "RemoteClient Reader Thread");
		this.dataManager = dataManager;
		this.userDataHolder = userDataHolder;
		this.state = STATE_NEW;
		this.mode = MODE_DIRECT;
		
		//guestは特殊ログイン。
		userInfo= new UserInfo(userDataHolder.getGuestID(),li.getNickname());
		
		// ctor carries bytes from the local client to this object and rtoc carries them back, so
		// in reads ctor and out writes rtoc, while the NetworkThread gets the opposite ends.
		PipedStream ctor = new PipedStream(32768);
		PipedStream rtoc = new PipedStream(32768);
		
		in = new DataInputStream(ctor.getIn());
		out = new DataOutputStream(rtoc.getOut());
		
		NetworkThread nt = new NetworkThread(new NullUserInterface(),go);
		nt.startSession(rtoc.getIn(),ctor.getOut(),li);
		
		goflag = true;
		// With no socket, stopping the writer closes both pipe ends instead.
		dataFlusher = 
			new NullDataFlusher(out){
				public void afterStop(){
					super.afterStop();
					try {
						out.close();
					} catch (IOException e) {
					}
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			};
		dataFlusher.start();
	}
	
	/**
	 * Must be called after construction to begin the handshake; the writer thread is already
	 * running from the constructor.
	 */
	public void start(){
		thread.start();
	}
	
	public void run() {
		
		state = STATE_AUTHORIZING;
		
		//proto確認と設定の読み出し
		byte connectmode;
		try{
			//接続先のプロトコルバージョンを書き込み
			out.writeUTF(DataManager.getCurrentProtocolVersion());
			out.flush();
			
			//接続モードの読み込み。0:ログイン 1:ステート 2:スモールステート
			connectmode = in.readByte();
			if(	connectmode != 0 && 
				connectmode != 1 && 
				connectmode != 2){
			
				throw new IOException();
			}
			
		}catch(IOException e){
			dispose();
			state = STATE_DISCONNECTED;
			return;
		}
		/*****************************
		*ログインモードの場合。
		******************************/
		if(connectmode == 0){
			//ログイン処理 0:ゲスト 1:登録済みユーザー 2:新規登録
			try {
				// A login-mode byte other than 0, 1 or 2 leaves userInfo null, and the check after
				// this block disconnects. Rejected input or a failed guest check or registration
				// answers byte 2; a wrong username or password answers byte 1; every rejection
				// then disconnects.
				byte loginmode = in.readByte();
				if(loginmode == 0){
					//guestは特殊ログイン。
					String nickname = in.readUTF();
					// Nicknames must be 1 to 10 characters; an 11-character nickname gets byte 2
					// and the connection is dropped.
					if(nickname.length() == 0 || nickname.length() > 10){
						out.writeByte(2);
						out.flush();
						throw new IOException();
					}
					userInfo = userDataHolder.checkGuest(nickname);
					if(userInfo == null){
						out.writeByte(2);
						out.flush();
						throw new IOException();
					}
					// Every guest gets the same guest database ID, so all guests share one
					// accountID for scoring.
					userInfo.setDatabaseID(userDataHolder.getGuestID());

				}else	if(loginmode == 1 || loginmode == 2){
					String username;
					String password;
					String nickname = null;
					
					// Mode 2 goes through the same length check as mode 1, registers the account and
					// then goes through the same authorization.
					if(loginmode == 2){
						username = in.readUTF();
						password = in.readUTF();
						nickname = in.readUTF();
					}else{
						username = in.readUTF();
						password = in.readUTF();
					}
					
					//名前とパスワードのチェック
					{	
						// Usernames must be 1 to 10 characters and passwords 1 to 20, checked
						// before any registration is attempted.
						if(username.length() <= 0 || username.length() > 10||password.length() <= 0 || password.length() > 20){	
							out.writeByte(2);
							out.flush();
							throw new IOException();
						}
						if(loginmode == 2){
							if(!userDataHolder.addUser(username,nickname,password)){
								out.writeByte(2);
								out.flush();
								throw new IOException();
							}
						}
						//名前とパスワードが一致するかどうか
						userInfo = userDataHolder.authorize(username,password);
						if(userInfo == null){
							out.writeByte(1);
							out.flush();
							throw new IOException();
						}
					}
				}
				if(userInfo==null)throw new IOException();
				accountID = userInfo.getDatabaseID();
				
			} catch (IOException e) {
				dispose();
				state = STATE_DISCONNECTED;
				return;
			}
			
			// One iteration per round; a restart leaves goflag set, so the loop comes back here to
			// wait for the next joinGame.
			while(goflag){
				state = STATE_READY;
				
				//ゲーム状態へ移行用の処理
				synchronized(this){
					// If joinGame already ran, no wait happens. If the wait ends with no server,
					// for example through an interrupt, the loop breaks and the client
					// disconnects.
					if(newServer == null){
						try {
							this.wait();
						} catch (InterruptedException e) {}
						if(newServer == null)break;
					}
					server = newServer;
					newServer = null;
					// 前のラウンドのBodyを新しいラウンドで消さないように
					myBody = null;
				}
				
				//ゲームへ参加する
				state = STATE_GAME;
				long currenttime = ObvifenClock.getCurrenttime();
				
				//StageEventを作ってServerにつっこむ
				StageEvent se = new StageEvent(
					new Body[0],	new BodyClientAddEvent(this,BodyClientAddEvent.REQUEST_LOGIN),
					currenttime,	currenttime);
				putStageEvent(se);
				
				try{
					long lastReceive = currenttime;
					while(goflag){
						//クライアントからの入力
						BodyEvent be = server.inputBodyEvent(in);
						// An event read at or before the clock value of the one before is put 1
						// after it, e.g. 1000,1000,1000 becomes 1000,1001,1002.
						currenttime = ObvifenClock.getCurrenttime();
						if(currenttime <= lastReceive)currenttime = lastReceive + 1;
						lastReceive = currenttime;

						// Leaves only the inner loop, so removal and score saving still run before
						// waiting for the next server.
						if(be instanceof GameRestartEvent){
							//ゲーム再起動なので、ゲーム状態から抜け出す。
							//新しいサーバーがnewServerにセットされる。
							break;
						}else{
							if(be instanceof BodyActionEvent){
								/**********************************************************
								 * ActionEvent入力
								 **********************************************************/
								BodyActionEvent bae = (BodyActionEvent)be;
								// Action and move events are wrapped together with this client,
								// while push, command and knock events are forwarded as read.
								BodyClientActionEvent bcae = new BodyClientActionEvent(bae,this);
								putBodyEvent(bcae,currenttime);
								
							}else if(be instanceof BodyPushEvent || be instanceof BodyCommandEvent){
								/**********************************************************
								 * PushEvent/CommandEvent入力
								 **********************************************************/
								putBodyEvent(be,currenttime);

							}else if(be instanceof BodyMoveEvent){
								/**********************************************************
								 * MoveEvent入力
								 **********************************************************/
								BodyMoveEvent bme = (BodyMoveEvent)be;
								BodyClientMoveEvent bcme = new BodyClientMoveEvent(bme,this);
								putBodyEvent(bcme,currenttime);

							}else if(be instanceof BodyKnock){
								/**********************************************************
								 * KnockEvent入力
								 **********************************************************/
								putBodyEvent(be,currenttime);
		
							}else{
								/**********************************************************
								 * 変な入力。例外投げて場外
								 **********************************************************/
								throw new IOException("restrect BodyEvent.");
							}
						}
					}
				}catch(IOException e){
					// A read failure or an unexpected event type ends this client entirely, not
					// just the round.
					goflag = false;
				}
				
				/*******************************************
				 *  サーバーから外された場合の処理
				 *******************************************/
				currenttime = ObvifenClock.getCurrenttime();
				//StageEventを作ってServerにつっこむ
				StageEvent sse = new StageEvent(
					new Body[0],	
					new BodyClientRemoveEvent(this),
					currenttime,	
					currenttime);
				// Sent on both restart and disconnect; if removeServer already cleared server, it
				// is skipped.
				putStageEvent(sse);
				
				/*******************************************
				 *  スコアの更新
				 *******************************************/
				synchronized(this){
					// Scores are saved only if a body was assigned this round, but scoreMap is
					// cleared either way, so changes from a round without a body are discarded.
					if(myBody != null){
						userDataHolder.updateScore(accountID,myBody.getScore(),scoreMap);
					}
					scoreMap.clear();
				}
			}
		/*****************************
		*ステートモードの場合。			
		******************************/
		}else if(connectmode == 1 || connectmode == 2){
			
			// State modes wait only once; if no server arrives, server stays null and the add
			// event below is skipped.
			synchronized(this){
				if(newServer == null){
					try {
						this.wait();
					} catch (InterruptedException e) {}
				}
				server = newServer;
				newServer = null;
			}
		
			long currenttime = ObvifenClock.getCurrenttime();
					
			// Mode 1 asks for REQUEST_STATE and mode 2 for REQUEST_SMALLSTATE; the stage then
			// pushes data through sendPacket.
			if(connectmode == 1){
				StageEvent se = new StageEvent(
					new Body[0],	new BodyClientAddEvent(this,BodyClientAddEvent.REQUEST_STATE),
					currenttime,	currenttime);
					putStageEvent(se);
				
			}else{
				StageEvent se = new StageEvent(
					new Body[0],	new BodyClientAddEvent(this,BodyClientAddEvent.REQUEST_SMALLSTATE),
					currenttime,	currenttime);
					putStageEvent(se);
				
			}
			//なんか送られてきた場合は無視する。（切断も無視する）
			try{
				int i;
				while(goflag ){
					// Incoming bytes are read and thrown away just to detect end of stream, which
					// keeps this thread alive until the client leaves.
					i = in.read();
					if(i == -1){
						break;
					}
				}
			}catch(IOException e){
			}
				
		}
		state = STATE_DISCONNECTED;
		dispose();
	}

	/**
	 * After this, the client's later events are dropped until joinGame supplies another server.
	 */
	public void removeServer() {
		synchronized(this){
			server = null;
		}
	}

	/**
	 * Wakes the wait in run; a second call before run takes the first server replaces it.
	 */
	public void joinGame(ObvifenServer newserver) {
		synchronized(this){
			this.newServer = newserver;
			notify();
		}
	}
	public void setBody(Body body) {
		synchronized(this){
			this.myBody = body;
		}
	}
	
	/**
	 * データの送信
	 * @param packet
	 */
	public void sendPacket(byte[] packet){
		if(packet==null){
			throw new NullPointerException();
		}
		// Once goflag is false the packet is silently dropped; a null packet always throws.
		if(goflag) dataFlusher.sendPacket(packet);
	}
	/**
	 * データの送信
	 * @param packet
	 * @param flush - 送信バッファをクリアします
	 */
	public void sendPacket(byte[] packet,boolean flush){
		if(packet==null){
			throw new NullPointerException();
		}
		if(goflag) dataFlusher.sendPacket(packet,flush);
	}
	
	public Body getBody(){
		synchronized(this){
			return myBody;
		}
	}
	
	/**
	 * 閉じます.
	 */
	public void dispose(){
		// Closing in unblocks the reader. Disposing the flusher and waiting for it lets its
		// afterStop close the socket or pipes, so the caller blocks until the writer thread has
		// finished.
		goflag = false;
		
		try { in.close(); } catch (IOException e) {}
		
		dataFlusher.dispose();
		dataFlusher.waitForStop();
	}
	
	public String getInetAddress(){
		if(socket!=null){
			return socket.getInetAddress().toString();
		}
		// Only the piped local constructor leaves socket null.
		return "localhost(bot)";
	}
	
	/**
	 * スコアの加算
	 */
	public void putScore(int fromAccountID,int change){
		// Each account gets one ScorePack, created on first use; e.g. putScore(5,3) then
		// putScore(5,-1) passes 3 and then -1 to the same pack for account 5.
		ScorePack sp = scoreMap.get(fromAccountID);
		if(sp==null){
			sp = new ScorePack();
			scoreMap.put(fromAccountID, sp);
		}
		sp.addScore(change);
	}

	public int getAccountID() {
		return accountID;
	}

	private void putStageEvent(StageEvent be){
		synchronized(this){
			if (server == null)return;
			server.putStageEvent(be);
		}
	}
	private void putBodyEvent(BodyEvent be,long currenttime){
		synchronized(this){
			// Body events are dropped until both a body and a server are set; the StageEvent
			// targets only this client's body and uses the receive time for both time arguments.
			if (myBody == null || server == null)return;
			StageEvent se = new StageEvent(	new Body[]{myBody},	be,	currenttime,	currenttime);
			server.putStageEvent(se);
		}
	}

	public int getRemoteClientState() {
		return state;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
