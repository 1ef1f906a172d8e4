/*
 * Encodes and decodes the structures the game sends: stage state for server queries, server list
 * entries, vectors, shapes, stages, bodies and body events. Each read method mirrors its output
 * method field by field. Static helpers talk over sockets to game servers through compressed
 * streams and to the server list manager through plain ones. Instance methods form the codec for
 * the current protocol, obtained from getAvailableDataManager. Bodies are created by the stage's
 * createBodyInstance and given this instance to read or write their own data. Events start with a
 * one-byte id, and DisconnectEvent gets the reserved id.
 */
package obvifen.common;

import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyActionLockEnergyEvent;
import obvifen.common.event.BodyAddEvent;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyClientIDEvent;
import obvifen.common.event.BodyCommandEvent;
import obvifen.common.event.BodyDeleteEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.event.BodyKnock;
import obvifen.common.event.BodyMessageEvent;
import obvifen.common.event.BodyMoveEvent;
import obvifen.common.event.BodyMultiAddEvent;
import obvifen.common.event.BodyOptionEvent;
import obvifen.common.event.BodyPushEvent;
import obvifen.common.event.BodyScoreEvent;
import obvifen.common.event.BodySetPotisionEvent;
import obvifen.common.event.BodySmallActionEvent;
import obvifen.common.event.BodySoundEvent;
import obvifen.common.event.BodyStageMessageEvent;
import obvifen.common.event.BodyStateEvent;
import obvifen.common.event.DisconnectEvent;
import obvifen.common.event.GameRestartEvent;
import obvifen.common.event.GameSetEvent;
import obvifen.common.event.StageEvent;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;
import obvifen.common.math.BVector4f;
import obvifen.common.serverinfo.BStageState;
import obvifen.common.serverinfo.SmallBStageState;
import obvifen.common.serverinfo.SmallServerInfo;
import obvifen.common.util.CompressedInputStream;
import obvifen.common.util.CompressedOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;

/**
 * ゲームの通信データの書き出しと読み込み, 画面の定数, バージョン, サーバーリストとの通信.
 * <br>パケットに区切りはないので, 各読み込みは自分の終わりを知っている.
 * 数は int, 対象の ID は short, ベクトルは float 2 個で書く.
 */
public class DataManager {

	/** 1ブロックのピクセル数 */
	public static final int BLOCKSIZE = 32;
	/** 画面の幅と高さ (ブロック): 640 × 480 ピクセル */
	public static final float DEFAULT_WIDTH = 20f;
	public static final float DEFAULT_HEIGHT = 15f;
	/** 描画マスクの半径 (ブロック): 画面の対角線の半分 12.5 に, 形より大きい画像の分 1 ブロックを足す */
	public static final float DEFAULT_RADIUS = 13.5f;
	/** アニメーション1コマのミリ秒 */
	public static final int ANIMINTERVAL = 100;
	/** 吹き出しを表示するミリ秒 */
	public static final int MESSAGESHOWTIME = 5000;

	/** DisconnectEvent の ID (どのイベントクラスも使わない値). getEventID() は例外を投げるので呼ばない. */
	private static final byte DISCONNECT_EVENT_ID = 0;

	/** サーバーリストマネージャーへの要求: 登録, 一覧 */
	private static final byte MANAGER_UPLOAD = 0;
	private static final byte MANAGER_DOWNLOAD = 1;

	/**
	 * The class holds no instance fields, so this one instance is shared by every caller.
	 */
	private static final DataManager currentDataManager = new DataManager();

	public static String getCurrentProtocolVersion() {
		return VersionBundle.getString("bakusen.protocolVersion");
	}

	public static String getBuildNumber() {
		return VersionBundle.getString("build.number");
	}

	/** 現在のプロトコルの DataManager */
	public static DataManager getAvailableDataManager() {
		return currentDataManager;
	}

	/** そのプロトコルを扱えなければ null */
	public static DataManager getAvailableDataManager(String protocol) {
		// equals is called on the local version, so a null protocol simply yields null.
		if (getCurrentProtocolVersion().equals(protocol)) return currentDataManager;
		return null;
	}

	/**
	 * 向きを1バイト (256方向) にする. ゼロベクトルは Body.setDirection と同じく (0, 1) とみなす.
	 */
	public static byte convBVectorToByte(BVector2f v) {
		// 64 is a quarter of 256 steps, which is the angle π/2 and so the (0, 1) direction.
		if (v.isZeroVector()) return 64;
		// atan2 gives (-π, π], which is scaled to -128..128. For example, (0, -1) gives -π/2 →
		// -64, which convByteToBVector reads as 192, i.e. 3π/2, the same direction. 128 wraps to
		// byte -128 and is read back as 128, i.e. π.
		return (byte) Math.round(Math.atan2(v.y, v.x) * 128 / Math.PI);
	}

	/** 長さ1の向きを返す. NaN にはならない. */
	public static BVector2f convByteToBVector(byte b) {
		// & 0xff turns the signed byte into 0..255, so each step is π/128 radians.
		double rad = (b & 0xff) * Math.PI / 128;
		return new BVector2f((float) Math.cos(rad), (float) Math.sin(rad));
	}

	/* ---------- サーバーの状態 (接続モード 1, 2 の返事) ---------- */

	public static void outputData(DataOutputStream out, SmallBStageState sbss) throws IOException {
		// Protocol, then option. inputSmallBStageState and inputBStageState read them in this
		// order.
		out.writeUTF(sbss.getProtocol());
		out.writeInt(sbss.getOption());
	}

	public static void outputData(DataOutputStream out, BStageState bss) throws IOException {
		// The cast selects the SmallBStageState overload; without it, this call would resolve to
		// this method itself.
		outputData(out, (SmallBStageState) bss);
		out.writeInt(bss.getMaxClients());
		out.writeUTF(bss.getLoginMessage());
		out.writeUTF(bss.getNoteMessage());
		BodyState[] bs = bss.getBodyStates();
		// A count, then name, score and misc for each player, matched by the loop in
		// inputBStageState.
		out.writeInt(bs.length);
		for (int i = 0; i < bs.length; i++) {
			out.writeUTF(bs[i].getName());
			out.writeInt(bs[i].getScore());
			out.writeUTF(bs[i].getMisc());
		}
	}

	public static SmallBStageState inputSmallBStageState(DataInputStream in) throws IOException {
		SmallBStageState sbss = new SmallBStageState();
		sbss.setProtocol(in.readUTF());
		sbss.setOption(in.readInt());
		return sbss;
	}

	public static BStageState inputBStageState(DataInputStream in) throws IOException {
		BStageState bss = new BStageState();
		// The two SmallBStageState fields are read inline because the result must be a
		// BStageState.
		bss.setProtocol(in.readUTF());
		bss.setOption(in.readInt());
		bss.setMaxClients(in.readInt());
		bss.setLoginMessage(in.readUTF());
		bss.setNoteMessage(in.readUTF());
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			// Arguments are evaluated left to right, so name, score and misc are read in the order
			// they were written.
			bss.addBodyState(new BodyState(in.readUTF(), in.readInt(), in.readUTF()));
		}
		return bss;
	}

	/**
	 * サーバーに接続モード1で状態を問い合わせる. rag はモードを送ってから状態を読み終えるまでのミリ秒.
	 * プロトコルが違うサーバーからは, プロトコルと rag だけの状態が返る.
	 */
	public static BStageState getBStageState(String host, int port, int timeout) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
			// Reads that wait longer than timeout ms fail instead of blocking.
			socket.setSoTimeout(timeout);
			DataInputStream in = new DataInputStream(new CompressedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new CompressedOutputStream(socket.getOutputStream()));
			long start = System.currentTimeMillis();
			String protocol = in.readUTF();
			BStageState bss;
			if (getAvailableDataManager(protocol) != null) {
				// Restarted so that rag covers only the request and the state, not the greeting.
				// For another protocol, rag is the time taken to read the greeting.
				start = System.currentTimeMillis();
				out.writeByte(1);
				// Flushed so the request leaves before this thread blocks reading the reply.
				out.flush();
				bss = inputBStageState(in);
			} else {
				bss = new BStageState();
				bss.setProtocol(protocol);
			}
			bss.setRag((int) (System.currentTimeMillis() - start));
			return bss;
		} finally {
			// Closed on every path, including failed reads.
			socket.close();
		}
	}

	/* ---------- サーバーリストマネージャー ---------- */

	private static Socket connectManager(InetSocketAddress address, int timeout) throws IOException {
		// An unresolved name fails before any socket is opened, and the host name goes into the
		// message.
		if (address.isUnresolved()) throw new IOException("unknown host: " + address.getHostName());
		Socket socket = new Socket();
		socket.connect(address, timeout);
		socket.setSoTimeout(timeout);
		return socket;
	}

	/** ラベル, ホスト名, ポート, 状態の有無, 状態 (プロトコル, オプション) */
	private static void outputData(DataOutputStream out, SmallServerInfo ssi) throws IOException {
		out.writeUTF(ssi.getLabel());
		out.writeUTF(ssi.getHostName());
		out.writeInt(ssi.getPort());
		// A flag precedes the optional state, and inputSmallServerInfo reads the state only when
		// the flag is true.
		out.writeBoolean(ssi.getSmallBStageState() != null);
		if (ssi.getSmallBStageState() != null) outputData(out, ssi.getSmallBStageState());
	}

	private static SmallServerInfo inputSmallServerInfo(DataInputStream in) throws IOException {
		SmallServerInfo ssi = new SmallServerInfo();
		ssi.setLabel(in.readUTF());
		ssi.setHostName(in.readUTF());
		ssi.setPort(in.readInt());
		if (in.readBoolean()) ssi.setSmallBStageState(inputSmallBStageState(in));
		return ssi;
	}

	/**
	 * サーバーを登録する. ホスト名が空なら, マネージャーは接続元のアドレスを使う.
	 * 要求 0 と SmallServerInfo を送り, 受理のバイト 0 を待つ.
	 */
	public static void uploadSmallServerInfo(InetSocketAddress address, SmallServerInfo ssi, int timeout) throws IOException {
		Socket socket = connectManager(address, timeout);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out.writeByte(MANAGER_UPLOAD);
			outputData(out, ssi);
			out.flush();
			// Any reply byte other than 0 counts as a refusal.
			if (in.readByte() != 0) throw new IOException("registration refused");
		} finally {
			socket.close();
		}
	}

	/**
	 * 登録されているサーバーの一覧を得る. 要求 1 を送り, 数と SmallServerInfo の列を読む.
	 */
	public static Collection<SmallServerInfo> downloadSmallServerinfos(InetSocketAddress address, int timeout) throws IOException {
		Socket socket = connectManager(address, timeout);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out.writeByte(MANAGER_DOWNLOAD);
			out.flush();
			// A count of zero or less yields an empty list.
			int n = in.readInt();
			ArrayList<SmallServerInfo> ssis = new ArrayList<SmallServerInfo>();
			for (int i = 0; i < n; i++) {
				ssis.add(inputSmallServerInfo(in));
			}
			return ssis;
		} finally {
			socket.close();
		}
	}

	/* ---------- ベクトルと形 ---------- */

	public void outputData(DataOutputStream out, BVector2f v) throws IOException {
		out.writeFloat(v.x);
		out.writeFloat(v.y);
	}

	public BVector2f inputBVector2d(DataInputStream in) throws IOException {
		float x = in.readFloat();
		// x is read first, matching outputData's x then y.
		return new BVector2f(x, in.readFloat());
	}

	/** 型, 半径, 型ごとのデータ (線: 2点, 長方形: a b c d, 複合: 数と各形) */
	public void outputData(DataOutputStream out, BShape shape) throws IOException {
		// Type and radius come first for every shape. A circle writes nothing more.
		out.writeByte(shape.getType());
		out.writeFloat(shape.getRadius());
		if (shape.getType() == BShape.LINE) {
			outputData(out, shape.getPoint1());
			outputData(out, shape.getPoint2());
		} else if (shape.getType() == BShape.RECTANGLE) {
			BVector4f r = shape.getRectangle();
			out.writeFloat(r.a);
			out.writeFloat(r.b);
			out.writeFloat(r.c);
			out.writeFloat(r.d);
		} else if (shape.getType() == BShape.COMPOSITE) {
			BShape[] shapes = shape.getComposite();
			out.writeInt(shapes.length);
			// Parts are written recursively, so composites may nest.
			for (int i = 0; i < shapes.length; i++) outputData(out, shapes[i]);
		}
	}

	public BShape inputBShape(DataInputStream in) throws IOException {
		int type = in.readByte();
		float radius = in.readFloat();
		BShape shape;
		if (type == BShape.CIRCLE) {
			// A circle needs only the radius, which is set below for every type.
			shape = new BShape();
		} else if (type == BShape.LINE) {
			BVector2f p1 = inputBVector2d(in);
			shape = new BShape(p1, inputBVector2d(in));
		} else if (type == BShape.RECTANGLE) {
			// Left-to-right argument evaluation makes the four floats fill a, b, c, d in written
			// order.
			shape = new BShape(new BVector4f(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()));
		} else if (type == BShape.COMPOSITE) {
			BShape[] shapes = new BShape[in.readInt()];
			for (int i = 0; i < shapes.length; i++) shapes[i] = inputBShape(in);
			shape = new BShape(shapes);
		} else {
			throw new IOException("Broken data: shape type " + type);
		}
		shape.setRadius(radius);
		return shape;
	}

	/* ---------- ステージとBody ---------- */

	/** クラス名, 大きさ, 最大クライアント数. Body は含まない. */
	public void outputData(DataOutputStream out, BStage bstage) throws IOException {
		// The runtime class name is sent so the reader can recreate the same stage subclass.
		out.writeUTF(bstage.getClass().getName());
		outputData(out, bstage.getSize());
		out.writeInt(bstage.getMaxClients());
	}

	/** outputData(out, BStage) が書いたステージを, そのクラスの新しいインスタンスとして読む */
	public BStage inputBStage(DataInputStream in) throws IOException {
		String className = in.readUTF();
		BStage bstage;
		try {
			// Loaded with this class's loader and without initialising it, so a name that is not a
			// BStage is rejected before any of its code runs.
			Class<?> c = Class.forName(className, false, getClass().getClassLoader());
			if (!BStage.class.isAssignableFrom(c)) throw new IOException("invalid BStage class:" + className);
			// Needs an accessible no-argument constructor. Reflective failures are wrapped as
			// IOException below.
			bstage = (BStage) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("unknown BStage class:" + className, e);
		}
		// Only the size and the client limit follow. The bodies arrive separately through
		// inputBodys.
		bstage.setSize(inputBVector2d(in));
		bstage.setMaxClients(in.readInt());
		return bstage;
	}

	/** Body のタイプ, Body のデータ */
	private void outputBody(DataOutputStream out, Body body) throws IOException {
		// The type byte lets inputBody ask the stage for the matching Body class before the body
		// reads its own data.
		out.writeByte(body.getType());
		body.outputData(this, out);
	}

	private Body inputBody(DataInputStream in, BStage bstage) throws IOException {
		byte type = in.readByte();
		Body body;
		try {
			body = bstage.createBodyInstance(type);
		} catch (RuntimeException e) {
			// A type the stage cannot build surfaces as IOException, like other broken data.
			throw new IOException("Broken data: body type " + type, e);
		}
		// Passing this lets the body decode with this protocol's codec.
		body.inputData(this, in);
		return body;
	}

	/** 数と, 各 Body のタイプとデータ */
	public void outputData(DataOutputStream out, Body[] bodys) throws IOException {
		out.writeInt(bodys.length);
		for (int i = 0; i < bodys.length; i++) outputBody(out, bodys[i]);
	}

	public Body[] inputBodys(DataInputStream in, BStage bstage) throws IOException {
		Body[] bodys = new Body[in.readInt()];
		// Each body is created through bstage, as in inputBody.
		for (int i = 0; i < bodys.length; i++) bodys[i] = inputBody(in, bstage);
		return bodys;
	}

	/* ---------- イベント ---------- */

	/**
	 * サーバーのイベント: 発生時刻, 対象の数と ID, イベント. ClientStageEvent と同じバイトになる.
	 */
	public void outputData(DataOutputStream out, StageEvent se) throws IOException {
		Body[] targets = se.getTargets();
		int[] ids = new int[targets.length];
		// Targets are reduced to IDs so server and client events produce the same bytes.
		for (int i = 0; i < ids.length; i++) ids[i] = targets[i].getID();
		outputStageEvent(out, se.getGenerationTime(), ids, se.getBodyEvent());
	}

	public void outputData(DataOutputStream out, ClientStageEvent cse) throws IOException {
		outputStageEvent(out, cse.getGenerationTime(), cse.getBodysID(), cse.getBodyEvent());
	}

	private void outputStageEvent(DataOutputStream out, long generationTime, int[] ids, BodyEvent be) throws IOException {
		out.writeLong(generationTime);
		out.writeInt(ids.length);
		// IDs are sent as shorts and read back sign-extended, so only values in -32768..32767
		// survive; 40000 would be read as -25536.
		for (int i = 0; i < ids.length; i++) out.writeShort(ids[i]);
		outputData(out, be);
	}

	/** outputData(out, StageEvent) または outputData(out, ClientStageEvent) が書いたイベントを読む */
	public ClientStageEvent inputClientStageEvent(DataInputStream in, BStage bstage) throws IOException {
		long generationTime = in.readLong();
		int[] ids = new int[in.readInt()];
		for (int i = 0; i < ids.length; i++) ids[i] = in.readShort();
		ClientStageEvent cse = new ClientStageEvent(ids, inputBodyEvent(in, bstage));
		// The generation time read first is restored after construction.
		cse.setGenerationTime(generationTime);
		return cse;
	}

	/**
	 * イベントの ID とその全フィールド. 送られないイベントは IOException.
	 */
	public void outputData(DataOutputStream out, BodyEvent be) throws IOException {
		// A disconnect carries no payload, so only the id byte is written.
		if (be instanceof DisconnectEvent) {
			out.writeByte(DISCONNECT_EVENT_ID);
			return;
		}
		byte id = be.getEventID();
		out.writeByte(id);
		// Each case writes exactly what the same id's case in inputBodyEvent reads, in the same
		// order, so the two switches must change together.
		switch (id) {
		case 3:
			// A body travels as its type byte and its own data, so the reader can create it
			// through the stage.
			outputBody(out, ((BodyAddEvent) be).getBody());
			break;
		case 4: // BodyDeleteEvent
		case 20: // BodyKnock
		case 31: // GameRestartEvent
			break;
		case 5: {
			BodyMoveEvent e = (BodyMoveEvent) be;
			// Position, velocity, direction: case 5 of inputBodyEvent reads them in this order.
			outputData(out, e.getPosition());
			outputData(out, e.getVelocity());
			outputData(out, e.getDirection());
			break;
		}
		case 7: {
			BodyStateEvent e = (BodyStateEvent) be;
			out.writeByte(e.getType());
			out.writeInt(e.getState());
			break;
		}
		case 9:
			outputData(out, ((BodySetPotisionEvent) be).getPosition());
			break;
		case 10:
			out.writeUTF(((BodyCommandEvent) be).getCommand());
			break;
		case 11: {
			int[] scores = ((BodyScoreEvent) be).getScores();
			out.writeInt(scores.length);
			// A count, then one int per score.
			for (int i = 0; i < scores.length; i++) out.writeInt(scores[i]);
			break;
		}
		case 12: {
			BodyActionEvent e = (BodyActionEvent) be;
			outputData(out, e.getPosition());
			outputData(out, e.getTarget());
			out.writeByte(e.getAction());
			break;
		}
		case 13: {
			BodyOptionEvent e = (BodyOptionEvent) be;
			out.writeByte(e.getType());
			out.writeInt(e.getValue());
			break;
		}
		case 14: {
			BodyMessageEvent e = (BodyMessageEvent) be;
			out.writeByte(e.getType());
			out.writeUTF(e.getMessage());
			break;
		}
		case 15: {
			BodySoundEvent e = (BodySoundEvent) be;
			// The position is written in every mode, so the reader always consumes it.
			out.writeByte(e.getSound());
			out.writeByte(e.getMode());
			outputData(out, e.getPosition());
			break;
		}
		case 16: {
			BodyStageMessageEvent e = (BodyStageMessageEvent) be;
			out.writeByte(e.getType());
			out.writeUTF(e.getMessage());
			break;
		}
		case 17:
			// Unlike the IDs in the event header, this target ID is a full int.
			out.writeInt(((BodyPushEvent) be).getTargetID());
			break;
		case 18:
			out.writeLong(((GameSetEvent) be).getTimeLimit());
			break;
		case 19: {
			BodyArmorEvent e = (BodyArmorEvent) be;
			out.writeByte(e.getType());
			out.writeInt(e.getArmor());
			break;
		}
		case 27: {
			BodyActionLockEnergyEvent e = (BodyActionLockEnergyEvent) be;
			out.writeByte(e.getAction());
			out.writeFloat(e.getEnergy());
			// Only the low 16 bits of the action lock are sent.
			out.writeShort(e.getActionLock());
			break;
		}
		case 28:
			out.writeByte(((BodySmallActionEvent) be).getAction());
			break;
		case 29: {
			Body[] bodys = ((BodyMultiAddEvent) be).getBodys();
			// Uses the same count-and-bodies layout as a body list, read back by inputBodys.
			outputData(out, bodys);
			break;
		}
		case 30:
			out.writeInt(((BodyClientIDEvent) be).getId());
			break;
		default:
			// Any other id has no wire form and is rejected.
			throw new IOException("not transferable event: " + be);
		}
	}

	/**
	 * outputData(out, BodyEvent) が書いたイベントを読む. Body を運ぶイベントは bstage で Body を作る.
	 */
	public BodyEvent inputBodyEvent(DataInputStream in, BStage bstage) throws IOException {
		byte id = in.readByte();
		switch (id) {
		case DISCONNECT_EVENT_ID:
			return new DisconnectEvent();
		case 3:
			return new BodyAddEvent(inputBody(in, bstage));
		case 4:
			return new BodyDeleteEvent();
		case 5: {
			BVector2f position = inputBVector2d(in);
			BVector2f velocity = inputBVector2d(in);
			// Arguments are evaluated in order, so the third vector read is the direction.
			return new BodyMoveEvent(position, velocity, inputBVector2d(in));
		}
		case 7: {
			byte type = in.readByte();
			return new BodyStateEvent(type, in.readInt());
		}
		case 9:
			return new BodySetPotisionEvent(inputBVector2d(in));
		case 10:
			return new BodyCommandEvent(in.readUTF());
		case 11: {
			int[] scores = new int[in.readInt()];
			for (int i = 0; i < scores.length; i++) scores[i] = in.readInt();
			return new BodyScoreEvent(scores);
		}
		case 12: {
			BVector2f position = inputBVector2d(in);
			BVector2f target = inputBVector2d(in);
			return new BodyActionEvent(position, target, in.readByte());
		}
		case 13: {
			byte type = in.readByte();
			return new BodyOptionEvent(type, in.readInt());
		}
		case 14: {
			byte type = in.readByte();
			return new BodyMessageEvent(type, in.readUTF());
		}
		case 15: {
			byte sound = in.readByte();
			byte mode = in.readByte();
			BVector2f position = inputBVector2d(in);
			// Position mode uses the positional constructor. For other modes, the read position is
			// copied into the vector returned by getPosition, so it is kept either way.
			if (mode == BodySoundEvent.MODE_POSITION) return new BodySoundEvent(sound, position);
			BodySoundEvent e = new BodySoundEvent(sound);
			e.getPosition().set(position);
			return e;
		}
		case 16: {
			byte type = in.readByte();
			return new BodyStageMessageEvent(type, in.readUTF());
		}
		case 17:
			return new BodyPushEvent(in.readInt());
		case 18:
			return new GameSetEvent(in.readLong());
		case 19: {
			byte type = in.readByte();
			return new BodyArmorEvent(type, in.readInt());
		}
		case 20:
			return new BodyKnock();
		case 27: {
			byte action = in.readByte();
			float energy = in.readFloat();
			// Action, energy and action lock are read in written order through argument
			// evaluation.
			return new BodyActionLockEnergyEvent(action, energy, in.readShort());
		}
		case 28:
			return new BodySmallActionEvent(in.readByte());
		case 29:
			// Bodies inside the event are created through bstage.
			return new BodyMultiAddEvent(inputBodys(in, bstage));
		case 30:
			return new BodyClientIDEvent(in.readInt());
		case 31:
			return new GameRestartEvent();
		default:
			// Packets carry no length, so after an unknown id the reader cannot find where the
			// next packet starts.
			throw new IOException("Broken data: event id " + id);
		}
	}
}
