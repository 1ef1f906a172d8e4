/*
 * Starts the stub server-list manager from stubs/ as a separate JVM, using the java launcher's
 * single-file source mode. It registers a real ServerProcess with the stub, polls the stub's list
 * until the server appears, then queries the listed address for the stage state. The finally block
 * stops the server and kills the manager process even when an assertion fails.
 */
package obvifen.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import obvifen.common.DataManager;
import obvifen.common.NullUserInterface;
import obvifen.common.serverinfo.BStageState;
import obvifen.common.serverinfo.ServerInfoManagerAddress;
import obvifen.common.serverinfo.SmallServerInfo;
import obvifen.server.util.NullNetworkTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * A game server registers with the server-list manager stand-in (stubs/), a client's download
 * lists it, and the listed address answers the state query.
 */
public class ServerListTest {

	@Test(timeout = 60000)
	public void aRegisteredServerIsListedAndAnswersTheStateQuery() throws Exception {
		int managerPort;
		// Binding port 0 yields a free port number, and the socket is closed at once so the
		// manager can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			managerPort = s.getLocalPort();
		}
		// redirectErrorStream merges the manager's error output into the stream read below. A
		// startup error therefore reaches readLine and fails the "listening" check.
		Process manager = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				new File("stubs/serverlistmanager/ServerListManager.java").getPath(), String.valueOf(managerPort))
				.redirectErrorStream(true).start();
		ServerProcess server = new ServerProcess(new NullUserInterface(), new NullNetworkTool());
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(manager.getInputStream()));
			// readLine blocks until the manager prints its first line, so the server does not try
			// to register before the manager is listening.
			assertTrue(out.readLine().contains("listening on port " + managerPort));

			// The stage asks for port 0; the listed port is later compared with server.getPort(),
			// the port actually in use.
			server.init(new BStageInfo("obvifen.game.deathmatch.BStageDM", "obvifen_std1.map", 0, "test server",
					"welcome", false), new NullUserDataHolder());
			server.setServerInfoManagerAddress(new ServerInfoManagerAddress("127.0.0.1", managerPort));
			server.setRegisterServer(true);
			server.start();

			InetSocketAddress address = new InetSocketAddress("127.0.0.1", managerPort);
			List<SmallServerInfo> list = new ArrayList<SmallServerInfo>();
			// Up to 100 downloads with 100 ms pauses, because the server may appear in the list
			// only some time after start().
			for (int i = 0; i < 100 && list.isEmpty(); i++) {
				Collection<SmallServerInfo> c = DataManager.downloadSmallServerinfos(address, 5000);
				list.addAll(c);
				if (list.isEmpty()) Thread.sleep(100);
			}
			assertEquals(1, list.size());
			SmallServerInfo ssi = list.get(0);
			assertEquals("test server", ssi.getLabel());
			// The server registers with an empty host name: the manager fills in the sender's address.
			assertEquals("127.0.0.1", ssi.getHostName());
			assertEquals(server.getPort(), ssi.getPort());

			BStageState state = DataManager.getBStageState(ssi.getHostName(), ssi.getPort(), 5000);
			assertEquals(DataManager.getCurrentProtocolVersion(), state.getProtocol());
			assertEquals("welcome", state.getLoginMessage());
			// The stage info sets no client limit, so 16 is the value the server reports by
			// default. No client has joined, so there are no body states.
			assertEquals(16, state.getMaxClients());
			assertEquals(0, state.getBodyStates().length);
			assertTrue(state.getRag() >= 0);
		} finally {
			server.stopServer();
			manager.destroy();
		}
	}
}
