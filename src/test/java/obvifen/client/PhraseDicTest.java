/*
 * Loads the translator in the same way the client does and checks that the "say" phrase puts its
 * two arguments as speaker, colon and message.
 */
package obvifen.client;

import static org.junit.Assert.*;

import obvifen.common.util.LanguageTranslator;

import org.junit.Test;

/** 同梱のPhraseDic.xmlをクライアントと同じ方法で読み, 引数を置き換える. */
public class PhraseDicTest {
	@Test
	public void sayPlacesSpeakerAndMessage() {
		LanguageTranslator lt = ObvifenClient.createLanguageTranslator();
		assertEquals("Tester: hello", lt.translate("say", new String[]{"Tester", "hello"}));
	}
}
