/*
 * Feeds forty numbered lines and then one four-line message into the panel's log and checks the
 * rows left. After forty lines the log starts at line11 and holds 30 rows. The four new rows push
 * the start to line16, leaving 29 rows.
 */
package obvifen.common;

import static org.junit.Assert.assertEquals;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

public class BUserInterfacePanelTest {

	@Test
	public void logDropsItsOldestRowsPastThirty() {
		BUserInterfacePanel panel = new BUserInterfacePanel();
		JTextArea area = (JTextArea) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
		for (int i = 1; i <= 40; i++) panel.outputMessage("line" + i);
		String[] rows = area.getText().split("\n");
		assertEquals("line11", rows[0]);
		assertEquals(30, rows.length);

		panel.outputMessage("a\nb\nc\nd");
		rows = area.getText().split("\n");
		assertEquals("line16", rows[0]);
		assertEquals(29, rows.length);
	}
}
