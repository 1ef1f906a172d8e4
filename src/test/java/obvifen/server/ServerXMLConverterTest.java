/*
 * Writes XML snippets to temporary files, reads them back with XMLConverter.readXML, and checks
 * what ServerXMLConverter builds from the resulting elements. The inputs are a full server
 * configuration, a server-list manager configuration, and two documents that must be refused. A
 * shared DatabaseInfo template takes an extra attribute through its %s slot, so the same element
 * is tested both with and without a character encoding.
 */
package obvifen.server;

import static org.junit.Assert.*;

import obvifen.common.BotInfo;
import obvifen.common.InvalidStructureException;
import obvifen.common.XMLConverter;
import obvifen.serverinfomanager.ServerInfoManagerInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** ServerConfigurationInfo.xml とサーバーリストマネージャー設定の読み込み. */
public class ServerXMLConverterTest {
	/**
	 * JUnit creates a fresh temporary folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The %s slot is filled by String.format, with either an extra attribute or nothing.
	 */
	private static final String DB = "<DatabaseInfo Driver=\"org.mariadb.jdbc.Driver\" DBProgram=\"mariadb\" User=\"obvifen\""
			+ " Password=\"secret\" Hostname=\"127.0.0.1\" Database=\"obvifen\" TablePrefix=\"dm\" %s/>";

	private Element read(String xml) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return XMLConverter.readXML(file);
	}

	@Test
	public void serverConfiguration() throws Exception {
		ServerConfigurationInfo sci = ServerXMLConverter.createConfigurationInfo(read(
				"<ServerConfigurationInfo>"
				+ "<BStageInfo BStageClassName=\"obvifen.game.deathmatch.BStageDM\" MapFileName=\"obvifen_std1.map\" Port=\"9420\""
				+ " Label=\"test\" TimeLimit=\"300\" MaxClients=\"8\">"
				+ "<BotInfo AIClassName=\"obvifen.game.deathmatch.AIAlgorismicVer2\" FPSLimit=\"15\" NickName=\"Bot1\"/>"
				+ "<BotInfo NickName=\"Bot2\"/></BStageInfo>"
				+ String.format(DB, "CharacterEncoding=\"UTF-8\"")
				+ "<ServerInfoManager Register=\"true\"><ServerInfoManagerAddress HostName=\"list.local\" Port=\"9401\"/></ServerInfoManager>"
				+ "</ServerConfigurationInfo>"));
		BStageInfo bsi = sci.getBStageInfo();
		assertEquals(9420, bsi.getPort());
		// The TimeLimit attribute 300 comes back as 300000, so the attribute is read as seconds
		// and kept as milliseconds.
		assertEquals(300000, bsi.getTimeLimit());
		assertEquals(8, bsi.getMaxClients());
		BotInfo b1 = bsi.getBotInfos().get(0), b2 = bsi.getBotInfos().get(1);
		assertEquals("obvifen.game.deathmatch.AIAlgorismicVer2", b1.getAiClassName());
		assertEquals(15, b1.getFpsLimit());
		// Bot2 sets only a nickname, so its FPS limit defaults to 20; its login mode reads 1.
		assertEquals(20, b2.getFpsLimit());
		assertEquals("Bot2", b2.getLoginInfo().getNickname());
		assertEquals(1, b2.getLoginInfo().getMode());
		// The DSN is assembled as jdbc:<program>://<host>/<database> with user and password as
		// query parameters. characterEncoding appears only when the attribute is given, and in
		// both cases shown the sql_mode session variable is appended last.
		assertEquals("jdbc:mariadb://127.0.0.1/obvifen?user=obvifen&password=secret&characterEncoding=UTF-8"
				+ "&sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION", sci.getDataBaseInfo().createDSN());
		assertTrue(sci.isRegisterServer());
		assertEquals("list.local", sci.getServerInfoManagerAddress().getHostName());
		assertEquals(9401, sci.getServerInfoManagerAddress().getPort());
	}

	@Test
	public void serverManagerInfoWithoutEncoding() throws Exception {
		ServerInfoManagerInfo simi = ServerXMLConverter.createServerManagerInfo(read(
				"<ServerInfoManagerInfo Port=\"9400\">" + String.format(DB, "") + "</ServerInfoManagerInfo>"));
		assertEquals(9400, simi.getPort());
		// The TablePrefix attribute is kept exactly as written.
		assertEquals("dm", simi.getDataBaseInfo().getTablePrefix());
		assertEquals("jdbc:mariadb://127.0.0.1/obvifen?user=obvifen&password=secret"
				+ "&sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION", simi.getDataBaseInfo().createDSN());
	}

	@Test
	public void missingStageOrEmptyDatabaseAttributeIsRefused() throws Exception {
		// The first document has no BStageInfo. The second has an empty BStageInfo and an empty
		// Password attribute.
		String[] bad = {
			"<ServerConfigurationInfo>" + String.format(DB, "") + "</ServerConfigurationInfo>",
			"<ServerConfigurationInfo><BStageInfo/>" + String.format(DB, "").replace("secret", "") + "</ServerConfigurationInfo>" };
		for (String xml : bad) {
			try {
				ServerXMLConverter.createConfigurationInfo(read(xml));
				// fail(xml) names the document that was wrongly accepted; any other exception type
				// escapes and fails the test as an error.
				fail(xml);
			} catch (InvalidStructureException e) {
			}
		}
	}
}
