/*
 * Starts a real client window on an empty work folder and checks three things. First start writes
 * the configuration and favourites files and shows the server list. Deleting a favourite and
 * closing the panel saves the file without any connection. The message area keeps only its most
 * recent rows. A second test sizes both server-text scroll panes small and checks that long text
 * gets a vertical scroll bar.
 */
package obvifen.client;

import static org.junit.Assert.*;

import obvifen.common.NullUserInterface;
import obvifen.common.serverinfo.BStageState;
import obvifen.common.serverinfo.ServerInfo;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * クライアントの起動, お気に入りの保存, メッセージ欄の行数, サーバー情報の縦送り
 */
public class ObvifenClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startEditFavouritesAndMessages() throws Exception {
		File workDir = tmp.getRoot();
		ObvifenClient client = new ObvifenClient(workDir);
		// 初回起動: 設定とお気に入りが既定のファイルから作られ, 公式リストが表示される
		File favourites = new File(workDir, "ServerInfoList.xml");
		assertTrue(new File(workDir, "ConfigurationInfo.xml").exists());
		assertTrue(new String(Files.readAllBytes(favourites.toPath()), "UTF-8").contains("9410"));
		// The cast relies on component order: the main panel is the content pane's first child,
		// and its own first child is the server list panel.
		JPanel mainPanel = (JPanel) client.getContentPane().getComponent(0);
		assertTrue(mainPanel.getComponent(0) instanceof ServerInfoPanel);

		// お気に入りを削除して閉じると, 接続しなくても保存される
		client.actionPerformed(new ActionEvent(client, 0, "show_server_info"));
		ServerInfoPanel panel = (ServerInfoPanel) mainPanel.getComponent(0);
		panel.select(0);
		panel.actionPerformed(new ActionEvent(panel, 0, "del"));
		// Closing alone must write the favourites file, so once the first entry is deleted its
		// port 9410 no longer appears there.
		panel.actionPerformed(new ActionEvent(panel, 0, "close"));
		assertFalse(new String(Files.readAllBytes(favourites.toPath()), "UTF-8").contains("9410"));

		// メッセージ欄は最大MESSAGE_ROWS行
		JTextArea messageArea = (JTextArea) ((JScrollPane) client.getContentPane().getComponent(1)).getViewport().getView();
		for (int i = 0; i < 30; i++) client.outputMessage("message " + i);
		// Each message ends in a newline, so JTextArea counts an empty line after the last one; a
		// bound of 11 lines thus leaves at most ten message rows out of thirty.
		assertTrue(messageArea.getLineCount() <= 11);
		assertTrue(messageArea.getText().endsWith("message 29\n"));
	}

	/** サーバーの長いメッセージは枠の高さを越えても縦に送れる */
	@Test
	public void longServerTextsScroll() {
		String lines = "";
		for (int i = 0; i < 20; i++) lines += "line " + i + "\n";
		BStageState state = new BStageState();
		state.setLoginMessage(lines);
		ServerInfo si = new ServerInfo();
		si.setBStageState(state);
		ServerInfoTableModel list = new ServerInfoTableModel();
		list.add(si);
		ServerInfoPanel panel = new ServerInfoPanel(new NullUserInterface());
		panel.setServerInfoList(list);
		panel.select(0);
		// The server info window's first content component is taken to be a scroll pane around a
		// text area, and the twenty lines are appended to it.
		JScrollPane infoPane = (JScrollPane) new ObvifenServerInfo(new NullUserInterface(), si).getContentPane().getComponent(0);
		((JTextArea) infoPane.getViewport().getView()).append(lines);
		// Component 4 of the panel is taken to be its message scroll pane; at 200 by 100 pixels
		// twenty lines cannot fit, so after doLayout both panes must show the vertical bar.
		for (JScrollPane pane : new JScrollPane[] {(JScrollPane) panel.getComponent(4), infoPane}) {
			pane.setSize(200, 100);
			pane.doLayout();
			assertTrue(pane.getVerticalScrollBar().isVisible());
		}
	}
}
