/*
 * Checks that a RemoteClient whose login is refused ends cleanly, in two set-ups. A pipe-connected
 * bot guest with an over-long nickname must reach STATE_DISCONNECTED. A socket client that sends a
 * wrong password must let its writer thread die. Writer threads are found by name, and snapshots
 * taken before and after construction isolate the one thread this client added.
 */
package obvifen.server;

import static org.junit.Assert.*;

import obvifen.common.DataManager;
import obvifen.common.GameOption;
import obvifen.common.LoginInfo;
import obvifen.common.util.CompressedOutputStream;

import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * ログインに失敗したRemoteClientは後始末をして切断状態になる
 */
public class RemoteClientTest {
	private static Set<Thread> writers() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("RemoteClient Writer Thread")).collect(Collectors.toSet());
	}

	@Test
	public void failedLoginsEndTheClient() throws Exception {
		DataManager dm = DataManager.getAvailableDataManager();
		// パイプ接続(ボット)のゲスト: nicknameが11文字で断られる
		RemoteClient bot = new RemoteClient(dm, new GameOption(), new LoginInfo("", "LongBotName", "", 1), new NullUserDataHolder());
		bot.start();
		// Polls for up to 100 × 50 ms = 5 s before the assertion below.
		for (int i = 0; i < 100 && bot.getRemoteClientState() != RemoteClient.STATE_DISCONNECTED; i++) Thread.sleep(50);
		assertEquals(RemoteClient.STATE_DISCONNECTED, bot.getRemoteClientState());

		// ソケット接続でパスワードが違う: 書き込みスレッドも止まる
		try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("localhost", ss.getLocalPort()); Socket s = ss.accept()) {
			Set<Thread> before = writers();
			RemoteClient rc = new RemoteClient(dm, s, new NullUserDataHolder());
			// The writer thread already exists once the constructor returns, before start() is
			// called.
			Set<Thread> writer = writers();
			writer.removeAll(before);
			assertEquals(1, writer.size());
			rc.start();
			// The login message is two bytes followed by the username and password as modified
			// UTF-8, sent through a compressing stream; flush is what puts it on the socket.
			DataOutputStream out = new DataOutputStream(new CompressedOutputStream(c.getOutputStream(), 32768));
			out.writeByte(0);
			out.writeByte(1);
			out.writeUTF("bob");
			out.writeUTF("pw");
			out.flush();
			// Each thread gets up to 5 s to end, so a writer that never stops fails the assertion
			// instead of hanging the test.
			for (Thread t : writer) t.join(5000);
			assertTrue(writer.stream().noneMatch(Thread::isAlive));
		}
	}
}
