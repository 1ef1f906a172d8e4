/*
 * Maps a one-byte appearance type to the CharacterImage drawn for it. Frame sets are looked up by
 * type, and all registered sets are disposed together.
 */
package obvifen.common.graphics;

import java.util.HashMap;
import java.util.Iterator;

/**
 * CharacterImageBundleは、ボンバーマンの見た目のセットを保持します。
 *
 */
public class CharacterImageBundle {
    // 見た目に対応したCharacterImageを保持するテーブル。
    private HashMap<Byte, CharacterImage> hashMap = new HashMap<Byte, CharacterImage>();

    // 見た目に対応したCharacterImageを登録します。
    public CharacterImage putCharacterImage(byte type, CharacterImage ci) {
        // Returns the set registered for this type before, or null; the new set replaces it.
        return hashMap.put(new Byte(type), ci);
    }

    // 見た目に対応したCharcterImageを取得します。
    public CharacterImage getCharacterImage(byte type) {
        return hashMap.get(new Byte(type));
    }

    /**
     * dispose は、不要になったCharacterImageBundleのリソースを解放するのに使用されます。
     * これを呼び出した CharacterImageBundle を使用しないでください。
     */
    public void dispose() {
        // 全ての CharacterImage に対して dispose を実行します。
        Iterator<CharacterImage> ite = hashMap.values().iterator();
        while (ite.hasNext()) {
            CharacterImage ci = ite.next();
            ci.dispose();
        }
    }
}
