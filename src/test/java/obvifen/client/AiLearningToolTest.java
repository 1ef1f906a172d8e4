package obvifen.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import neuralnetwork.NeuralNetwork;

import obvifen.common.NullUserInterface;
import obvifen.common.ai.AIOutput;
import obvifen.game.deathmatch.AINeuralnetworkV3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Training data recorded by the neural AI loads into both learning tools, and the networks they
 * save load back into the AI.
 */
public class AiLearningToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records three of four desired outputs (one comes within 100 ms) and returns the file. */
	URL record(AINeuralnetworkV3 ai) throws Exception {
		final File dir = tmp.getRoot();
		ai.setUserInterface(new NullUserInterface() {
			public File getWorkDir() {
				return dir;
			}
		});
		ai.setRecordAI(true);
		long[] times = {1000, 1100, 1150, 1200};
		for (int i = 0; i < times.length; i++) {
			AIOutput out = new AIOutput();
			out.setAction(i - 1);
			// GameThreadと同じく目標点を書き込む
			out.getActiontarget().set(i, 0);
			ai.inputDesired(times[i], out);
		}
		ai.setRecordAI(false);
		File[] recs = dir.listFiles((d, name) -> name.startsWith("ver3_") && name.endsWith(".rec"));
		assertEquals(1, recs.length);
		return recs[0].toURI().toURL();
	}

	@Test
	public void cuiLoadsRecordAndSavesNetworkForTheAI() throws Exception {
		AINeuralnetworkV3 ai = new AINeuralnetworkV3();
		AiLearningToolCui cui = new AiLearningToolCui();
		cui.loadRecord(record(ai));
		assertEquals(3, cui.orgInputData.length);
		assertEquals(AINeuralnetworkV3.INTPUT_NEURON_NUM, cui.orgInputData[0].length);
		// actions -1, 0 and 2: the chosen action's output is 0.7; the target x of 3 is kept
		assertArrayEquals(new double[]{0.5, 0.5, 1 / (1 + Math.exp(-0.03)), 0.5, 0.3, 0.3, 0.7, 0.3}, cui.orgDesiredData[2], 1e-6);
		// the default hidden layout stays
		assertArrayEquals(new int[]{AINeuralnetworkV3.INTPUT_NEURON_NUM, 50, 50, 50, 50, 50, 8},
				cui.neuralNetwork.getLayerLayout());
		File nn = tmp.newFile("cui.nn");
		cui.save(nn);
		ai.loadAI(nn);
	}

	/** A missing, cut-off or inconsistent record file fails the load, and the network stays. */
	@Test
	public void cuiReportsRecordFilesItCannotRead() throws Exception {
		AiLearningToolCui cui = new AiLearningToolCui();
		URL rec = record(new AINeuralnetworkV3());
		cui.loadRecord(rec);
		NeuralNetwork nn = cui.neuralNetwork;
		// a recording that was never closed
		byte[] gz = Files.readAllBytes(Paths.get(rec.toURI()));
		File cut = tmp.newFile("cut.rec");
		Files.write(cut.toPath(), Arrays.copyOf(gz, gz.length / 2));
		// the header says two inputs, the record three
		File bad = tmp.newFile("bad.rec");
		try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(bad)))) {
			out.writeInt(2);
			out.writeInt(1);
			out.writeInt(3);
			out.writeDouble(0);
			out.writeDouble(0);
			out.writeInt(1);
			out.writeDouble(0);
		}
		for (File f : new File[]{new File(tmp.getRoot(), "missing.rec"), cut, bad}) {
			try {
				cui.loadRecord(f.toURI().toURL());
				fail(f.getName());
			} catch (IOException expected) {
			}
			assertSame(nn, cui.neuralNetwork);
		}
	}

	/** Learning with two threads ends and unlocks the buttons; the saved network fits the AI. */
	@Test
	public void windowLearnsWithTwoThreads() throws Exception {
		AINeuralnetworkV3 ai = new AINeuralnetworkV3();
		AiLearningTool tool = new AiLearningTool(tmp.getRoot());
		tool.loadRecord(record(ai));
		assertEquals(3, tool.orgInputData.length);
		tool.threadNumField.setText("2");
		tool.repeatField.setText("3");
		tool.actionPerformed(new ActionEvent(tool, 0, "learn"));
		tool.learnThread.join(5000);
		assertNull(tool.learnThread);
		assertTrue(tool.learnButton.isEnabled());
		File nn = tmp.newFile("tool.nn");
		tool.save(nn);
		ai.loadAI(nn);
	}

	/** Before any record is loaded, paging and opening a network draw nothing and do not fail. */
	@Test
	public void windowWithoutRecordsPagesAndOpensNetwork() throws Exception {
		AiLearningTool tool = new AiLearningTool(tmp.getRoot());
		tool.drawGraphPageSpinner.setValue(1);
		assertEquals(0, tool.drawGraphPage);
		File nn = tmp.newFile("tool.nn");
		tool.save(nn);
		tool.load(nn);
	}
}
