/*
 * Drives the client configuration panel and the server's single-game form the way a user would: it
 * finds widgets beside their labels, edits them, then reads the info objects the panels build. The
 * UI returns keys unchanged, so rows are found by key text. The cases cover values the client
 * panel passes through untouched, the fallback for a non-numeric FPS limit, and how the game,
 * bot-count and map choices become a BStageInfo. They also cover resetting an invalid field and
 * the switch between the map list and an outer map file.
 */
package obvifen.common.util.datainputpanel;

import static org.junit.Assert.*;

import obvifen.client.ConfigurationInfo;
import obvifen.client.ConfigurationPanel;
import obvifen.common.BUserInterface;
import obvifen.common.NullUserInterface;
import obvifen.common.serverinfo.ServerInfoManagerAddress;
import obvifen.game.capturetheflag.BStageCTF;
import obvifen.server.BStageInfo;
import obvifen.server.ServerConfigurationInfoPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The configuration form and the single-game form, driven through their widgets.
 */
public class DataInputPanelTest{

	/** Translates each key to itself, so the labels are the keys. */
	private static final BUserInterface UI = new NullUserInterface();

	/** The components beside the labels with this text, in order. */
	private static List<Component> rows(Container c, String label){
		// Searches the whole component tree depth-first and returns matches in component order, so
		// index 0 and index 1 pick the first and second rows that share a label. A matching label
		// is taken to be followed directly by its widget in the same container.
		List<Component> found = new ArrayList<Component>();
		Component[] cs = c.getComponents();
		for(int i=0; i<cs.length; i++){
			if(cs[i] instanceof JLabel && label.equals(((JLabel)cs[i]).getText()))
				found.add(cs[i+1]);
			else if(cs[i] instanceof Container)
				found.addAll(rows((Container)cs[i], label));
		}
		return found;
	}

	private static Component row(Container c, String label){
		// Throws IndexOutOfBoundsException when no label with that text exists, which fails the
		// test at the lookup.
		return rows(c, label).get(0);
	}

	@Test
	public void configurationKeepsValuesAndNonNumericFpsGives60(){
		ConfigurationPanel panel = new ConfigurationPanel(UI);
		ConfigurationInfo in = new ConfigurationInfo();
		// Not shown in the panel: kept as given.
		in.setServerInfoManagerAddress(new ServerInfoManagerAddress("localhost", 9401));
		in.setOtherAIClassName("example.OtherAI");
		in.setFpsLimit(30);
		in.setVolumeBGM(10);
		in.setBgm(false);
		in.setForceReconnect(true);
		panel.setConfigurationInfo(in);
		ConfigurationInfo out = panel.getConfigurationInfo();
		// These settings have no widget in the panel, so only a round trip through set and get can
		// show that they survive.
		assertEquals(30, out.getFpsLimit());
		assertEquals(10, out.getVolumeBGM());
		assertFalse(out.isBgm());
		assertTrue(out.isForceReconnect());
		assertEquals("localhost", out.getServerInfoManagerAddress().getHostName());
		assertEquals(9401, out.getServerInfoManagerAddress().getPort());
		assertEquals("example.OtherAI", out.getOtherAIClassName());

		((JTextField)row(panel, "fps_limit")).setText("abc");
		((JTextField)row(panel, "default_nick_name")).setText("Tester");
		// Reading again picks up the edited text: "abc" cannot be parsed, so the FPS limit falls
		// back to 60 instead of failing.
		out = panel.getConfigurationInfo();
		assertEquals(60, out.getFpsLimit());
		assertEquals("Tester", out.getDefaultNickName());
	}

	@Test
	public void serverFormGivesStageWithBotsAndMap(){
		ServerConfigurationInfoPanel panel = new ServerConfigurationInfoPanel(UI, false);
		((JComboBox)row(panel, "game")).setSelectedIndex(1);
		((JTextField)row(panel, "number_of_bots")).setText("2");
		((JComboBox)row(panel, "map_file")).setSelectedIndex(2);
		// Game index 1 selects the capture-the-flag stage and map index 2 selects
		// obvifen_clear1.map. The bot count 2 produces two BotInfos, and the second is named
		// "Bot:1".
		BStageInfo bsi = panel.getServerConfigurationInfo().getBStageInfo();
		assertEquals(BStageCTF.class.getName(), bsi.getBstageClassName());
		assertEquals("obvifen_clear1.map", bsi.getMapFileName());
		assertEquals(2, bsi.getBotInfos().size());
		assertEquals("Bot:1", bsi.getBotInfos().get(1).getLoginInfo().getNickname());
		// The time limit is left untouched, so this checks its default of 15 minutes, that is
		// 900000 ms.
		assertEquals(15*60000L, bsi.getTimeLimit());
	}

	@Test
	public void invalidFieldIsPutBackToDefault(){
		ServerConfigurationInfoPanel panel = new ServerConfigurationInfoPanel(UI, false);
		JTextField port = (JTextField)row(panel, "port_0_is_auto");
		port.setText("x");
		// The order of calls matters. The first call rejects "x", returns null and writes the
		// default "0" back into the field, and only then does the second call succeed with port 0.
		assertNull(panel.getServerConfigurationInfo());
		assertEquals("0", port.getText());
		assertEquals(0, panel.getServerConfigurationInfo().getBStageInfo().getPort());
	}

	@Test
	public void outerMapSwitchEnablesFileAndDisablesList(){
		ServerConfigurationInfoPanel panel = new ServerConfigurationInfoPanel(UI, false);
		JComboBox list = (JComboBox)row(panel, "map_file");
		// The second row labelled map_file is a panel holding the path field at index 0 and one
		// more component at index 1.
		JPanel file = (JPanel)rows(panel, "map_file").get(1);
		JTextField path = (JTextField)file.getComponent(0);
		assertTrue(list.isEnabled());
		assertFalse(path.isEnabled());

		((AbstractButton)row(panel, "use_outer_mapfile")).doClick();
		assertFalse(list.isEnabled());
		assertTrue(path.isEnabled() && file.getComponent(1).isEnabled());
		// An empty path is invalid once the field is enabled.
		assertNull(panel.getServerConfigurationInfo());
		path.setText("/tmp/my.map");
		// The path typed into the now-enabled field becomes the stage's map file name unchanged.
		assertEquals("/tmp/my.map", panel.getServerConfigurationInfo().getBStageInfo().getMapFileName());
	}
}
