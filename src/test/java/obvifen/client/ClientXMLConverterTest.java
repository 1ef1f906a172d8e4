/*
 * Round-trips the client's settings and its favourite server list through XML files in a temporary
 * folder. Each test builds objects, turns them into a document with ClientXMLConverter and writes
 * it with XMLConverter.writeXML. It then reads the file back, rebuilds the objects and compares
 * them field by field. A last test checks that a missing file and a cut-off document each make
 * readXML throw its own exception type.
 */
package obvifen.client;

import static org.junit.Assert.*;

import obvifen.common.XMLConverter;
import obvifen.common.serverinfo.ServerInfo;
import obvifen.common.serverinfo.ServerInfoManagerAddress;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

/** クライアントの設定ファイルとサーバーリストの保存と読み込み. */
public class ClientXMLConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configurationSurvivesFile() throws Exception {
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.setDefaultNickName("戦車乗り");
		ci.setSoundEffect(false);
		ci.setVolumeBGM(10);
		ci.setFpsLimit(30);
		ci.setForceReconnect(true);
		ci.setServerInfoManagerAddress(new ServerInfoManagerAddress("list.local", 9555));
		ci.getKeyConfig().putKeyToAction(65, KeyConfig.ACTION_ATTACK);
		File file = new File(tmp.getRoot(), "ConfigurationInfo.xml");
		XMLConverter.writeXML(file, ClientXMLConverter.createDocument(ci));
		// The (?s) flag lets .* cross line breaks, so this passes only when the declaration names
		// UTF-8 and the nickname appears later as literal characters, not only as character
		// references.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.matches("(?s)<\\?xml[^>]*encoding=\"UTF-8\".*戦車乗り.*"));

		ConfigurationInfo back = ClientXMLConverter.createConfigurationInfo(XMLConverter.readXML(file));
		assertEquals("戦車乗り", back.getDefaultNickName());
		assertFalse(back.isSoundEffect());
		// BGM is never set above, so this checks the value that comes back from the file when it
		// was left untouched.
		assertTrue(back.isBgm());
		assertEquals(10, back.getVolumeBGM());
		assertEquals(30, back.getFpsLimit());
		assertTrue(back.isForceReconnect());
		assertEquals("list.local", back.getServerInfoManagerAddress().getHostName());
		assertEquals(9555, back.getServerInfoManagerAddress().getPort());
		// Key code 65 is KeyEvent.VK_A; the binding must survive the file together with its
		// action.
		assertEquals(KeyConfig.ACTION_ATTACK, back.getKeyConfig().getAction(65));
	}

	@Test
	public void serverListSurvivesFile() throws Exception {
		Collection<ServerInfo> list = new ArrayList<ServerInfo>();
		for (int i = 0; i < 2; i++) {
			ServerInfo si = new ServerInfo();
			si.setLabel("server" + i);
			si.setHostName("host" + i);
			si.setPort(9410 + i);
			list.add(si);
		}
		File file = new File(tmp.getRoot(), "ServerInfoList.xml");
		XMLConverter.writeXML(file, ClientXMLConverter.createDocument(list));
		// Walking the iterator in order checks that the list is read back in the order it was
		// written.
		Iterator<ServerInfo> it = ClientXMLConverter.createServerInfos(XMLConverter.readXML(file)).iterator();
		for (int i = 0; i < 2; i++) {
			ServerInfo si = it.next();
			// Joining the three fields gives one readable failure message; for i = 1 the expected
			// text is "server1 host1 9411".
			assertEquals("server" + i + " host" + i + " " + (9410 + i), si.getLabel() + " " + si.getHostName() + " " + si.getPort());
		}
		assertFalse(it.hasNext());
	}

	/** ObvifenClient.loadResourceは両方を捕まえて既定の資源に戻る. */
	@Test
	public void unreadableFiles() throws Exception {
		File file = new File(tmp.getRoot(), "missing.xml");
		try {
			XMLConverter.readXML(file);
			fail();
		} catch (FileNotFoundException e) {
		}
		// The same path now holds a root element that is never closed, so parsing must fail
		// instead of yielding a partial document.
		Files.write(file.toPath(), "<ConfigurationInfo>".getBytes(StandardCharsets.UTF_8));
		try {
			XMLConverter.readXML(file);
			fail();
		} catch (SAXParseException e) {
		}
	}
}
