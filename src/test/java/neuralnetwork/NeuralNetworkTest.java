package neuralnetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class NeuralNetworkTest {
	// two inputs to two outputs in (0, 1)
	static final double[][] IN = {{0, 0}, {0, 1}, {1, 0}, {1, 1}};
	static final double[][] OUT = {{0.1, 0.9}, {0.5, 0.9}, {0.5, 0.3}, {0.9, 0.3}};

	static NeuralNetwork network(boolean linear) {
		NeuralNetwork nn = new NeuralNetwork();
		nn.initialize(new int[]{2, 5, 3, 2});
		nn.setLearningRate(linear ? 0.05 : 0.5);
		nn.setLinearOutput(linear);
		return nn;
	}

	static NeuralNetwork copy(NeuralNetwork nn) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		NeuralNetwork.dumpToStream(bytes, nn);
		return NeuralNetwork.loadFromStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	static double[] outputs(NeuralNetwork nn) {
		double[] ds = new double[IN.length * 2];
		double[] o = new double[2];
		for (int i = 0; i < IN.length; i++) {
			nn.setInput(IN[i]);
			nn.feedForward();
			nn.getOutput(o);
			System.arraycopy(o, 0, ds, i * 2, 2);
		}
		return ds;
	}

	/** Logistic and linear (GraphTool's) outputs both learn; the inputs stay as given. */
	@Test
	public void learnsSmallMapping() {
		for (boolean linear : new boolean[]{false, true}) {
			NeuralNetwork nn = network(linear);
			double first = nn.startLearn(IN, OUT);
			double last = first;
			for (int i = 0; i < 5000; i++) {
				last = nn.startLearn(IN, OUT);
			}
			assertTrue(linear + ": " + first + " -> " + last, last < first / 10);
			assertArrayEquals(IN[3], nn.inputLayer.neuronValues, 0.0);
		}
	}

	/** The .nn stream keeps the layout, the weights and the linear-output flags. */
	@Test
	public void saveLoadKeepsOutputs() throws IOException {
		NeuralNetwork nn = network(false);
		nn.setLinearOutput(1, true);
		NeuralNetwork loaded = copy(nn);
		assertArrayEquals(nn.getLayerLayout(), loaded.getLayerLayout());
		assertTrue(loaded.getLinearOutput(1) && !loaded.getLinearOutput(0));
		assertArrayEquals(outputs(nn), outputs(loaded), 0.0);
	}

	/**
	 * Two threads, then three (more than the output layer's nodes), learn exactly as one thread
	 * does; the same network can be prepared again after disposal.
	 */
	@Test
	public void learnsWithThreads() throws IOException {
		NeuralNetwork multi = network(false);
		NeuralNetwork reference = copy(multi);
		for (int threads = 2; threads <= 3; threads++) {
			multi.prepareLearningThreads(threads);
			double first = multi.startLearnWithMultiThread(threads, IN, OUT);
			double last = first;
			for (int i = 0; i < 300; i++) {
				last = multi.startLearnWithMultiThread(threads, IN, OUT);
			}
			multi.disposeLearningThreads(threads);
			for (int i = 0; i < 301; i++) {
				reference.startLearn(IN, OUT);
			}
			assertTrue(first + " -> " + last, last < first);
			assertArrayEquals(outputs(reference), outputs(multi), 0.0);
		}
	}

	/** toString lists each non-output layer's bias weights, one line per layer. */
	@Test
	public void toStringListsBiasWeights() {
		NeuralNetwork nn = network(false);
		String[] lines = nn.toString().split("\n");
		assertEquals(3, lines.length);
		double[] b = nn.layers[1].biasWeights;
		assertEquals(b[0] + ", " + b[1] + ", " + b[2] + ", ", lines[1]);
	}
}
