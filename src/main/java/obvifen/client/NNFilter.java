package obvifen.client;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and neural network files (*.nn).
 */
public class NNFilter extends FileFilter {
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith(".nn");
	}

	public String getDescription() {
		return "NeuralNetwork file (*.nn)";
	}
}
