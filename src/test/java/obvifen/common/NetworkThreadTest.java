/*
 * Runs a real ServerProcess in the same JVM and connects NetworkThread subclasses to it through
 * localhost on the server's port. The Client subclass registers itself in a shared list and keeps
 * every GameThread it creates, indexed by round. Its UI records every message. Each test polls
 * these records with waitFor until the expected state appears or the timeout fails it. The @After
 * method stops every registered client and the server.
 */
package obvifen.common;

import static org.junit.Assert.*;

import obvifen.server.BStageInfo;
import obvifen.server.NullUserDataHolder;
import obvifen.server.ServerProcess;
import obvifen.server.util.NullNetworkTool;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * クライアント側の通信: 本物のServerProcess(空きポート)への接続、ボット、リプレイ、ログイン拒否
 */
public class NetworkThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These lists, like the message and game lists below, are read by the test thread while other
	 * threads may add to them, hence copy-on-write lists.
	 */
	private List<NetworkThread> clients = new CopyOnWriteArrayList<NetworkThread>();
	private ServerProcess server;

	/** メッセージを記録し、作業フォルダを返すUI */
	static class UI extends NullUserInterface {
		List<String> messages = new CopyOnWriteArrayList<String>();
		File workDir;
		public void outputMessage(String message) {
			messages.add(message);
		}
		public File getWorkDir() {
			return workDir;
		}
		int count(String message) {
			return Collections.frequency(messages, message);
		}
	}

	/** ラウンドごとのGameThreadを記録するクライアント */
	class Client extends NetworkThread {
		UI ui;
		GameOption gameOption;
		List<GameThread> games = new CopyOnWriteArrayList<GameThread>();
		Client(GameOption gameOption) {
			this(new UI(), gameOption);
		}
		Client(UI ui, GameOption gameOption) {
			super(ui, gameOption);
			this.ui = ui;
			this.gameOption = gameOption;
			clients.add(this);
		}
		protected GameThread createGameThread() {
			GameThread gt = super.createGameThread();
			games.add(gt);
			return gt;
		}
		/** round番目(0から)のラウンドで自分のBodyが名前nameで届いたか */
		boolean hasOwnBody(int round, String name) {
			// Returns false until a GameThread exists for that round, and also while its own body
			// has not arrived or carries another name.
			if (games.size() <= round) return false;
			Body body = games.get(round).myBody;
			return body != null && body.getName().equals(name);
		}
	}

	private void startServer(int timeLimitSeconds, int maxClients, boolean bot) throws Exception {
		// The time limit is given in seconds and stored in milliseconds; a 2 s limit makes the
		// first test reach a second round quickly.
		BStageInfo bsi = new BStageInfo("obvifen.game.deathmatch.BStageDM", "obvifen_std1.map", 0, "test", "hello", false);
		bsi.setTimeLimit(timeLimitSeconds * 1000L);
		bsi.setMaxClients(maxClients);
		if (bot) {
			BotInfo bi = new BotInfo();
			bi.setAiClassName("obvifen.game.deathmatch.AIAlgorismicVer1");
			// The bot logs in under the name "Bot:0", which the first test counts in others_login
			// messages.
			bi.setLoginInfo(new LoginInfo("", "Bot:0", "", 1));
			bsi.getBotInfos().add(bi);
		}
		server = new ServerProcess(new NullUserInterface(), new NullNetworkTool());
		server.init(bsi, new NullUserDataHolder());
		server.start();
	}

	private Client connect(LoginInfo loginInfo) {
		GameOption go = new GameOption();
		go.setWorkAI(true);
		Client c = new Client(go);
		// The port is read from the running server rather than fixed by the test.
		c.startSession("localhost", server.getPort(), loginInfo);
		return c;
	}

	private static LoginInfo guest(String nickname) {
		return new LoginInfo("", nickname, "", 1);
	}

	private static void waitFor(String what, long timeout, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		// The condition is checked before any sleep, so one already true returns at once;
		// otherwise it is polled every 50 ms.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timeout: " + what);
			Thread.sleep(50);
		}
	}

	@After
	public void tearDown() {
		// Clients a test has already stopped, like the recorder in the replay test, are stopped
		// again here.
		for (NetworkThread c : clients) c.stopNetworkThread();
		if (server != null) server.stopServer();
	}

	@Test
	public void guestPlaysWithBotIntoNextRound() throws Exception {
		// 2秒のラウンド: ゲームセット後、GameRestartEventで次のラウンドに同じ接続のまま入る
		startServer(2, 4, true);
		final Client c = connect(guest("guest1"));
		waitFor("first round", 5000, () -> c.hasOwnBody(0, "guest1"));
		// With a 2 s round, the wait for the second round is long enough to cover the game set and
		// the restart on the same connection.
		waitFor("second round", 20000, () -> c.hasOwnBody(1, "guest1"));
		// ボットはパイプ越しにログインし、どちらのラウンドにもいる
		waitFor("bot in both rounds", 5000, () -> c.ui.messages.stream().filter(m -> m.startsWith("others_login:Bot:0,")).count() == 2);
		assertFalse(c.ui.messages.contains("network_error"));
	}

	@Test
	public void replayIsRecordedAndPlayedBack() throws Exception {
		startServer(60, 4, false);
		final Client c = connect(guest("rec"));
		// The replay folder is created under this work folder, and the recording must appear in it
		// as a single file.
		c.ui.workDir = tmp.getRoot();
		final File replayDir = tmp.newFolder("replay");
		waitFor("login", 5000, () -> c.hasOwnBody(0, "rec"));
		c.gameOption.setRecordReplay(true);
		waitFor("recording", 5000, () -> replayDir.list().length == 1);
		// The pause lets events be written into the replay before the session is stopped.
		Thread.sleep(500);
		c.stopNetworkThread();
		File replay = replayDir.listFiles()[0];

		// 表示モードで再生し、記録された自分のIDまで読む
		final Client r = new Client(new GameOption());
		r.startSession(replay.toURI().toURL());
		waitFor("playback", 5000, () -> r.hasOwnBody(0, "rec"));
		// Played back from a file, the game thread runs in view mode, yet it must still find the
		// recorded own body named "rec".
		assertTrue(r.games.get(0).viewMode);
	}

	@Test
	public void refusals() throws Exception {
		// A client limit of 1 means the second guest must be refused as full while the first is
		// logged in.
		startServer(60, 1, false);
		final Client a = connect(guest("a"));
		waitFor("login", 5000, () -> a.hasOwnBody(0, "a"));
		// 結果バイト4: 満員
		final Client b = connect(guest("b"));
		waitFor("full", 5000, () -> b.ui.count("server_is_full") == 1);
		// 結果バイト1: ユーザー名かパスワードの誤り (データベースなし)
		final Client u = connect(new LoginInfo("bob", "", "pw", 0));
		waitFor("wrong password", 5000, () -> u.ui.count("wrong_username_or_password") == 1);
		// Neither refused client may have started a game.
		assertTrue(b.games.isEmpty() && u.games.isEmpty());
	}
}
