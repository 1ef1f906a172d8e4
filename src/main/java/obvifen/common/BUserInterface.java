/*
 * Host services for game code: message output, key translation with optional parameters, a working
 * directory and audio.
 */
package obvifen.common;

import obvifen.common.util.BAudio;

import java.io.File;

public interface BUserInterface {

	/**
	 * メッセージを出力します
	 * @param message
	 */
	public void outputMessage(String message);
	public String translate(String word, String[] param);
	public String translate(String word);
	public File getWorkDir();
	public BAudio getBAudio();
}
