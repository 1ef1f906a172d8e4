/*
 * Checks that a server stops in two awkward moments. One is between rounds of a ServerProcess,
 * where stopping must not start another game. The other is a WaitingClientThread that has accepted
 * a socket client that is still connected.
 */
package obvifen.server;

import static org.junit.Assert.*;

import obvifen.common.DataManager;
import obvifen.common.NullUserInterface;
import obvifen.server.util.NullNetworkTool;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * サーバーの停止: ラウンドの合間やserver待ちのクライアントがいても止まる
 */
public class ServerProcessTest {
	@Test
	public void stopBetweenRoundsStartsNoOtherGame() throws Exception {
		// Server threads append messages while the test thread reads them, so the list must
		// tolerate reads during concurrent writes.
		final List<String> messages = new CopyOnWriteArrayList<String>();
		BStageInfo bsi = new BStageInfo("obvifen.game.deathmatch.BStageDM", "obvifen_std1.map", 0, "test", "hello", false);
		// A 1000 ms round makes "Gameset." appear quickly; the loop below waits up to 100 × 50 ms
		// = 5 s for it.
		bsi.setTimeLimit(1000L);
		ServerProcess sp = new ServerProcess(new NullUserInterface() {
			public void outputMessage(String message) {
				messages.add(message);
			}
		}, new NullNetworkTool());
		sp.init(bsi, new NullUserDataHolder());
		sp.start();
		// 1秒のラウンドが終わると、次のラウンドまで5秒待つ
		for (int i = 0; i < 100 && !messages.contains("Gameset."); i++) Thread.sleep(50);
		sp.stopServer();
		// A second "Server started" would mean stopServer let the next game begin.
		assertEquals(1, messages.stream().filter(m -> m.equals("Server started")).count());
	}

	@Test
	public void stopWithClientWaitingForServer() throws Exception {
		final WaitingClientThread wct = new WaitingClientThread("test", 10000, DataManager.getAvailableDataManager(), new NullUserDataHolder());
		// Port 0 lets the thread bind any free port, which getPort() then reports to the client
		// socket.
		wct.startWaitingClientThread(0);
		try (Socket c = new Socket("localhost", wct.getPort())) {
			// RemoteClientがプロトコルの版を書いたら受け付け済み
			c.getInputStream().read();
			// Stopping on a daemon thread lets a hang show up as isAlive() after the 5 s join, and
			// the stuck thread cannot keep the JVM running.
			Thread stop = new Thread(wct::stopWaitingClientThread);
			stop.setDaemon(true);
			stop.start();
			stop.join(5000);
			assertFalse(stop.isAlive());
		}
	}
}
