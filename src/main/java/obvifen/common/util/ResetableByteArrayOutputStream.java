package obvifen.common.util;

import java.io.ByteArrayOutputStream;

/**
 * 本来はプロテクトで取れない、ByteArrayOutputStreamの変数を取得できるようにするクラス
 * @see java.io.ByteArrayOutputStream
 */
public class ResetableByteArrayOutputStream extends ByteArrayOutputStream{

  /**
   * @see java.io.ByteArrayOutputStream
   */
  public ResetableByteArrayOutputStream(){
    super();
  }

  /**
   * @param size ByteArrayOutputStreamのbyte配列サイズ
   * @see java.io.ByteArrayOutputStream
   */
  public ResetableByteArrayOutputStream(int size){
    super(size);
  }

  /**
   * このクラスの書き込みバッファを取得する
   * @return byte配列の参照
   */
  public byte[] getOriginalDate(){
    // Returns the internal array itself, not a copy. Only the first size() bytes are valid, and a
    // later write that grows the buffer replaces the array.
    return buf;
  }
}
