/*
 * Wraps an InputStream and counts calls to read(); other threads can read or reset the count under
 * the instance lock.
 */
package obvifen.common.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 受信データ量を保持できる自作InputStream
 */
public class MesureInputStream extends InputStream{
  private int receive=0;
  private InputStream in;
  
  /**
   * @param in ラップするInputStream
   */
  public MesureInputStream(InputStream in){
    this.in=in;
  }
  /**
   * 受信したデータ量をカウントする
   */
  @Override
  public int read() throws IOException{
    // The count rises before the wrapped read, so a read that returns -1 at end of stream still
    // adds one.
    synchronized(this){
      receive++;
    }
    return in.read();
  }
  /**
   * 受信データ量を0にする
   */
  public void resetReceive(){
    synchronized(this){
      receive=0;
    }
  }
  /**
   * 受信データ量を返す
   * @return 受信データ量
   */
  public int getReceive(){
    synchronized(this){
      return receive;
    }
  }
  @Override
  public void close() throws IOException{
    in.close();
  }
}
