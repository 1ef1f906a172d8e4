/*
 * Looks up keys in the version bundle, which is loaded once at class initialisation; an unknown
 * key throws MissingResourceException.
 */
package obvifen.common;

import java.util.ResourceBundle;

/**
 * プロトコルバージョンとビルド番号 (version.properties)
 */
public class VersionBundle {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("version");

	public static String getString(String key) {
		return bundle.getString(key);
	}
}
