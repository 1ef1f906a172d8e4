/*
 * Acts as a silent user interface: messages are dropped, audio goes to a no-op BAudio, and
 * translation is passed to a LanguageTranslator picked at construction.
 */
package obvifen.common;

import obvifen.common.util.BAudio;
import obvifen.common.util.LanguageTranslator;
import obvifen.common.util.NullBAudio;

import java.io.File;

/** 何も出力しないBUserInterface. ボットや一人用サーバーが使う. */
public class NullUserInterface implements BUserInterface {
	private LanguageTranslator languageTranslator;
	private BAudio baudio = new NullBAudio();

	/** 空の翻訳器: キー(と引数)をそのまま返す. */
	public NullUserInterface() {
		this(new LanguageTranslator());
	}

	/**
	 * Lets a subclass supply a loaded translator in place of the empty one.
	 */
	protected NullUserInterface(LanguageTranslator languageTranslator) {
		this.languageTranslator = languageTranslator;
	}

	public void outputMessage(String message) {
	}

	public String translate(String word, String[] param) {
		return languageTranslator.translate(word, param);
	}

	public String translate(String word) {
		return languageTranslator.translate(word);
	}

	/** 作業ディレクトリは持たない. */
	public File getWorkDir() {
		// Callers receive null and must handle having no directory.
		return null;
	}

	public BAudio getBAudio() {
		return baudio;
	}
}
