/*
 * Wraps an OutputStream and counts the bytes passed through write(int); OutputStream's inherited
 * array writes call write(int) for each byte, so they are counted too. The count is read and reset
 * under the instance lock.
 */
package obvifen.common.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 送信データ量を保持できる自作OutputStream
 * スレッドに対応している
 */
public class MesureOutputStream extends OutputStream{
  private int send=0;
  private OutputStream out;
  /**
   * @param out ラップするOutputStream
   */
  public MesureOutputStream(OutputStream out){
    this.out=out;
  }
  /**
   * 送信したデータ量を保持する
   */
  public void write(int b) throws IOException{
    synchronized(this){
      send++;
    }
    out.write(b);
  }
  /**
   * 送信データ量を0にする
   */
  public void resetSend(){
    synchronized(this){
      send=0;
    }
  }
  /**
   * 送信データ量を返す
   * @return 送信データ量
   */
  public int getSend(){
    synchronized(this){
      return send;
    }
  }
  @Override
  public void close() throws IOException{
    out.close();
  }
}
