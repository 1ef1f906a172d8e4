/*
 * File chooser filter that accepts directories, for navigation, and names ending in .rec,
 * case-sensitively.
 */
package obvifen.client;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and training records (*.rec).
 */
public class RecFilter extends FileFilter {
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith(".rec");
	}

	public String getDescription() {
		return "Record file (*.rec)";
	}
}
