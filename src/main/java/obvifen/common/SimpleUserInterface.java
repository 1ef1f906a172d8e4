/*
 * Prints messages to standard output, with an optional time prefix, and translates with the
 * translator the client loads.
 */
package obvifen.common;

import obvifen.client.ObvifenClient;
import obvifen.common.util.LanguageTranslator;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 標準出力に書き出すBUserInterface. サーバーとAIクライアントが使う. */
public class SimpleUserInterface extends NullUserInterface {
	private SimpleDateFormat dateFormat = new SimpleDateFormat();
	private boolean outputDate = false;

	public SimpleUserInterface() {
		// The translator is built before the superclass stores it, so translate works from
		// construction on.
		super(createLanguageTranslator());
	}

	public void outputMessage(String message) {
		// With outputDate set, a line reads "<formatted time> : message"; by default it is the
		// bare message.
		if (outputDate) {
			System.out.println(dateFormat.format(new Date()) + " : " + message);
		} else {
			System.out.println(message);
		}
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
