package obvifen.common;

import obvifen.client.ObvifenClient;
import obvifen.common.util.BAudio;
import obvifen.common.util.LanguageTranslator;
import obvifen.common.util.NullBAudio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 標準出力に書き出すBUserInterface. サーバーとAIクライアントが使う. */
public class SimpleUserInterface implements BUserInterface {
	private LanguageTranslator languageTranslator = createLanguageTranslator();
	private BAudio baudio = new NullBAudio();
	private SimpleDateFormat dateFormat = new SimpleDateFormat();
	private boolean outputDate = false;

	public void outputMessage(String message) {
		if (outputDate) {
			System.out.println(dateFormat.format(new Date()) + " : " + message);
		} else {
			System.out.println(message);
		}
	}

	public String translate(String word, String[] param) {
		return languageTranslator.translate(word, param);
	}

	public String translate(String word) {
		return languageTranslator.translate(word);
	}

	/** 作業ディレクトリは持たない. */
	public File getWorkDir() {
		return null;
	}

	public BAudio getBAudio() {
		return baudio;
	}

	public void setOutputDate(boolean outputDate) {
		this.outputDate = outputDate;
	}

	/**
	 * ObvifenClient.createLanguageTranslator()と同じ読み込み
	 */
	public static LanguageTranslator createLanguageTranslator() {
		return ObvifenClient.createLanguageTranslator();
	}
}
