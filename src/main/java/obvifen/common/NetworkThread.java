package obvifen.common;

import obvifen.common.event.BodyEvent;
import obvifen.common.event.BodyMultiAddEvent;
import obvifen.common.event.DisconnectEvent;
import obvifen.common.event.GameSetEvent;
import obvifen.common.util.CompressedInputStream;
import obvifen.common.util.CompressedOutputStream;
import obvifen.common.util.DataFlusher;
import obvifen.common.util.ImplementDataFlusher;
import obvifen.common.util.MesureInputStream;
import obvifen.common.util.MesureOutputStream;
import obvifen.common.util.ObvifenClock;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * クライアント側の通信スレッド。
 * サーバー(またはリプレイファイル)からの受信を自分のスレッドで読み、ラウンドごとに
 * GameThreadを作ってイベントを渡す。送信は接続ごとに一つのDataFlusherで行う。
 */
public class NetworkThread implements Runnable {
	private static final int MODE_SOCKET = 0;
	private static final int MODE_DIRECT = 1;
	private static final int MODE_REPLAY = 2;
	/** ms to wait before connecting again when force reconnect is on. */
	private static final long RECONNECT_WAIT = 5000;

	/** The codec of the protocol the server or the replay announced. */
	protected DataManager dataManager;
	private BUserInterface userinterface;
	private GameOption gameOption;

	private int mode;
	private String host;
	private int port;
	private LoginInfo loginInfo;
	private InputStream directIn;
	private OutputStream directOut;
	private URL replay;

	private Thread thread;
	private volatile boolean goflag = false;
	private Socket socket;
	private DataFlusher dataFlusher;
	private volatile GameThread gameThread;
	private volatile MesureInputStream min;
	private volatile MesureOutputStream mout;

	public NetworkThread(BUserInterface userinterface, GameOption gameOption){
		this.userinterface = userinterface;
		this.gameOption = gameOption;
	}

	/**
	 * The GameThread of one round. Subclasses return one that draws.
	 */
	protected GameThread createGameThread(){
		return new GameThread(dataManager, userinterface, gameOption);
	}

	/**
	 * Connects to a server and logs in on this object's own thread; returns at once.
	 */
	public void startSession(String host, int port, LoginInfo loginInfo){
		this.host = host;
		this.port = port;
		this.loginInfo = loginInfo;
		start(MODE_SOCKET);
	}

	/**
	 * Plays a replay file in view mode; returns at once.
	 */
	public void startSession(URL replay){
		this.replay = replay;
		start(MODE_REPLAY);
	}

	/**
	 * Direct mode: the server side's streams without compression (bots); returns at once.
	 */
	public void startSession(InputStream in, OutputStream out, LoginInfo loginInfo){
		this.directIn = in;
		this.directOut = out;
		this.loginInfo = loginInfo;
		start(MODE_DIRECT);
	}

	private synchronized void start(int mode){
		if(thread != null) throw new RuntimeException("Already started");
		this.mode = mode;
		goflag = true;
		thread = new Thread(this, "NetworkThread");
		thread.start();
	}

	/**
	 * Stops the GameThread, then closes the connection. The reader thread ends on its own.
	 */
	public void stopNetworkThread(){
		GameThread gt;
		DataFlusher df;
		Socket s;
		synchronized(this){
			goflag = false;
			gt = gameThread;
			df = dataFlusher;
			s = socket;
		}
		if(gt != null) gt.stopDrawThread();
		if(df != null) df.dispose();
		try{
			if(s != null) s.close();
			if(directIn != null) directIn.close();
		}catch(IOException e){}
		if(thread != null) thread.interrupt();
	}

	public void run(){
		if(mode == MODE_REPLAY){
			playReplay();
			return;
		}
		while(goflag){
			// A refusal or another protocol ends the session; a lost connection may reconnect.
			boolean lost = false;
			try{
				playSession();
			}catch(IOException e){
				lost = true;
			}
			DataFlusher df;
			Socket s;
			synchronized(this){
				df = dataFlusher;
				s = socket;
				dataFlusher = null;
				socket = null;
			}
			if(df != null) df.dispose();
			try{
				if(s != null) s.close();
			}catch(IOException e){}
			if(!goflag || !lost) break;

			userinterface.outputMessage(userinterface.translate("network_error"));
			putDisconnectEvent();
			if(mode != MODE_SOCKET || !gameOption.isForceReconnect()) break;
			try{
				Thread.sleep(RECONNECT_WAIT);
			}catch(InterruptedException e){}
		}
	}

	/**
	 * One connection: version, connect mode 0, login, then rounds until stopped or refused.
	 * Each round is a result byte, the stage, the body list and events up to the game set.
	 */
	private void playSession() throws IOException{
		DataInputStream in;
		DataOutputStream out;
		if(mode == MODE_SOCKET){
			Socket s = new Socket(host, port);
			synchronized(this){
				socket = s;
				if(!goflag) return;
			}
			min = new MesureInputStream(new BufferedInputStream(s.getInputStream()));
			mout = new MesureOutputStream(s.getOutputStream());
			in = new DataInputStream(new CompressedInputStream(min, 32768));
			out = new DataOutputStream(new CompressedOutputStream(mout, 32768));
		}else{
			min = new MesureInputStream(directIn);
			mout = new MesureOutputStream(directOut);
			in = new DataInputStream(min);
			out = new DataOutputStream(mout);
		}

		String protocol = in.readUTF();
		if(!selectDataManager(protocol)) return;

		//接続モード 0:ログイン
		out.writeByte(0);
		// LoginInfoのモード(0:登録済み 1:ゲスト 2:新規)を通信上のモード(0:ゲスト 1:登録済み 2:新規)に直す
		if(loginInfo.getMode() == 1){
			out.writeByte(0);
			out.writeUTF(loginInfo.getNickname());
		}else if(loginInfo.getMode() == 2){
			out.writeByte(2);
			out.writeUTF(loginInfo.getUsername());
			out.writeUTF(loginInfo.getPassword());
			out.writeUTF(loginInfo.getNickname());
		}else{
			out.writeByte(1);
			out.writeUTF(loginInfo.getUsername());
			out.writeUTF(loginInfo.getPassword());
		}
		out.flush();

		// The old GameThread's GameRestartEvent and the next round's input share this writer.
		DataFlusher df = new ImplementDataFlusher("NetworkThread Writer Thread", out);
		synchronized(this){
			dataFlusher = df;
		}
		df.start();

		while(goflag){
			byte result = in.readByte();
			if(result != 0){
				if(result == 1){
					userinterface.outputMessage(userinterface.translate("wrong_username_or_password"));
				}else if(result == 2){
					userinterface.outputMessage(userinterface.translate("login_is_refused"));
				}else if(result == 4){
					userinterface.outputMessage(userinterface.translate("server_is_full"));
				}else{
					userinterface.outputMessage(userinterface.translate("network_error"));
				}
				return;
			}
			BStage bstage = dataManager.inputBStage(in);
			Body[] bodys = dataManager.inputBodys(in, bstage);
			if(!startGameThread(bstage, bodys, df)) return;
			// The pipe of direct mode must be drained, so reading goes on until the game set.
			while(goflag){
				ClientStageEvent cse = dataManager.inputClientStageEvent(in, bstage);
				putStageEvent(cse);
				BodyEvent be = cse.getBodyEvent();
				if(be instanceof GameSetEvent && ((GameSetEvent)be).getTimeLimit() <= 0) break;
			}
		}
	}

	/**
	 * Reads what GameThread records: gzip, records of int gap (ms), int length and a packet. The
	 * first holds the protocol version, the stage and the bodies; the rest are events, played
	 * with their recorded gaps.
	 */
	private void playReplay(){
		DataInputStream in = null;
		try{
			min = new MesureInputStream(new BufferedInputStream(replay.openStream()));
			in = new DataInputStream(new GZIPInputStream(min));
			in.readInt();
			DataInputStream pin = new DataInputStream(new ByteArrayInputStream(readRecord(in)));
			if(!selectDataManager(pin.readUTF())) return;
			BStage bstage = dataManager.inputBStage(pin);
			Body[] bodys = dataManager.inputBodys(pin, bstage);
			if(!startGameThread(bstage, bodys, null)) return;

			long playTime = ObvifenClock.getCurrenttime();
			while(goflag){
				int gap = in.readInt();
				pin = new DataInputStream(new ByteArrayInputStream(readRecord(in)));
				playTime += gap;
				long w = playTime - ObvifenClock.getCurrenttime();
				if(w > 0) Thread.sleep(w);
				putStageEvent(dataManager.inputClientStageEvent(pin, bstage));
			}
		}catch(EOFException e){
			//リプレイの終わり
		}catch(IOException e){
			userinterface.outputMessage(userinterface.translate("file_is_invalid"));
		}catch(InterruptedException e){
		}finally{
			try{
				if(in != null) in.close();
			}catch(IOException e){}
		}
		// The bodies stop where the replay ends.
		if(goflag) putDisconnectEvent();
	}

	private byte[] readRecord(DataInputStream in) throws IOException{
		byte[] packet = new byte[in.readInt()];
		in.readFully(packet);
		return packet;
	}

	private boolean selectDataManager(String protocol){
		dataManager = DataManager.getAvailableDataManager(protocol);
		if(dataManager == null){
			userinterface.outputMessage(userinterface.translate("different_protocol_version",
					new String[]{DataManager.getCurrentProtocolVersion(), protocol}));
			return false;
		}
		return true;
	}

	/**
	 * Replaces the last round's GameThread with a new one that gets the body list first.
	 * Without a writer it runs in view mode.
	 */
	private synchronized boolean startGameThread(BStage bstage, Body[] bodys, DataFlusher df){
		if(!goflag) return false;
		if(gameThread != null) gameThread.stopDrawThread();
		gameThread = createGameThread();
		putStageEvent(new ClientStageEvent(new int[0], new BodyMultiAddEvent(bodys)));
		if(df == null) gameThread.startDrawThread(bstage);
		else gameThread.startDrawThread(bstage, df);
		return true;
	}

	private void putStageEvent(ClientStageEvent cse){
		cse.setGenerationTime(ObvifenClock.getCurrenttime());
		GameThread gt = gameThread;
		if(gt != null) gt.putStageEvent(cse);
	}

	private void putDisconnectEvent(){
		putStageEvent(new ClientStageEvent(new int[0], new DisconnectEvent()));
	}

	/**
	 * Bytes sent since the last reset.
	 */
	public int getSend(){
		MesureOutputStream m = mout;
		return m == null ? 0 : m.getSend();
	}

	public void resetSend(){
		MesureOutputStream m = mout;
		if(m != null) m.resetSend();
	}

	/**
	 * Bytes received since the last reset.
	 */
	public int getReceive(){
		MesureInputStream m = min;
		return m == null ? 0 : m.getReceive();
	}

	public void resetReceive(){
		MesureInputStream m = min;
		if(m != null) m.resetReceive();
	}

	public boolean checkDrawOption(int type){
		GameThread gt = gameThread;
		return gt != null && gt.checkDrawOption(type);
	}

	public void setDrawOptionEx(boolean value, int type){
		GameThread gt = gameThread;
		if(gt != null) gt.setDrawOptionEx(value, type);
	}

	/**
	 * Chat or a slash command, sent by the GameThread.
	 */
	public void setMessage(String message){
		GameThread gt = gameThread;
		if(gt != null) gt.setMessage(message);
	}
}
