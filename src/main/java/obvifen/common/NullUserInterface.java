package obvifen.common;

import obvifen.common.util.BAudio;
import obvifen.common.util.LanguageTranslator;
import obvifen.common.util.NullBAudio;

import java.io.File;

/** 何も出力しないBUserInterface. ボットや一人用サーバーが使う. */
public class NullUserInterface implements BUserInterface {
	/** 空の翻訳器: キー(と引数)をそのまま返す. */
	private LanguageTranslator languageTranslator = new LanguageTranslator();
	private BAudio baudio = new NullBAudio();

	public void outputMessage(String message) {
	}

	public String translate(String word, String[] param) {
		return languageTranslator.translate(word, param);
	}

	public String translate(String word) {
		return languageTranslator.translate(word);
	}

	public File getWorkDir() {
		return null;
	}

	public BAudio getBAudio() {
		return baudio;
	}
}
