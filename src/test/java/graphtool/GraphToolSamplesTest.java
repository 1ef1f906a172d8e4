package graphtool;

import static org.junit.Assert.assertNotNull;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * The Sample menu of GraphTool loads each of its four pictures.
 */
public class GraphToolSamplesTest {

	@Test
	public void samplesLoad() {
		GraphTool gt = new GraphTool(false);
		for (int i = 1; i <= 4; i++) {
			gt.org = null;
			gt.actionPerformed(new ActionEvent(gt, 0, "sample" + i));
			assertNotNull("sample" + i, gt.org);
		}
	}
}
