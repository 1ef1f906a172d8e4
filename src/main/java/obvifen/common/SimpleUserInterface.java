package obvifen.common;

import obvifen.client.ClientXMLConverter;
import obvifen.common.util.BAudio;
import obvifen.common.util.LanguageTranslator;
import obvifen.common.util.NullBAudio;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXParseException;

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
	 * "PhraseDic_" + 既定ロケールの言語 + ".xml", 次に "PhraseDic.xml" を読む.
	 * どちらも無いか読めなければ空の翻訳器.
	 */
	public static LanguageTranslator createLanguageTranslator() {
		URL in = LanguageTranslator.class.getClassLoader().getResource(
				"PhraseDic_" + Locale.getDefault().getLanguage() + ".xml");
		if (in == null) {
			in = LanguageTranslator.class.getClassLoader().getResource("PhraseDic.xml");
		}
		if (in == null) {
			return new LanguageTranslator();
		}
		try {
			return ClientXMLConverter.createLanguageTranslator(XMLConverter.readXML(in));
		} catch (InvalidStructureException e) {
			e.printStackTrace();
			return new LanguageTranslator();
		} catch (SAXParseException e) {
			e.printStackTrace();
			return new LanguageTranslator();
		} catch (IOException e) {
			e.printStackTrace();
			return new LanguageTranslator();
		}
	}
}
