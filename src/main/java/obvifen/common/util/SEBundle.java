package obvifen.common.util;

import java.util.HashMap;

/**
 * SEを格納するハッシュマップ
 */
public class SEBundle {
  private HashMap<Byte,byte[]> hashMap=new HashMap<Byte, byte[]>();
  public SEBundle(){
  }
  /**
   * @param type SEタイプ
   * @param audioData SE値
   * @return 以前に格納されていた値
   */
  public byte[] putAudioData(byte type,byte[] audioData){
    // One entry per type. Putting an existing type replaces it and returns the old array, or null
    // if there was none.
    return hashMap.put(new Byte(type),audioData);
  }
  /**
   * typeのキーのバイト配列を返す
   * @return typeのキーのバイト配列
   */
  public byte[] getAudioData(byte type){
    return hashMap.get(new Byte(type));
  }
  /**
   * このクラスのオブジェクト中身の消去
   */
  public void dispose(){
    hashMap.clear();
  }
}
