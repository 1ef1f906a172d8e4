package graphtool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * The Sample menu of GraphTool loads each of its four pictures; learn needs a picture.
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

	/** Learn without a picture (a file no reader took) starts nothing and leaves learn, draw and reset enabled. */
	@Test
	public void learnWithoutPictureKeepsButtons() throws InterruptedException {
		GraphTool gt = new GraphTool(false);
		gt.actionPerformed(new ActionEvent(gt, 0, "learn"));
		Thread.sleep(500);
		assertNull(gt.learnThread);
		assertTrue(gt.learnButton.isEnabled() && gt.drawButton.isEnabled() && gt.resetButton.isEnabled());
	}
}
