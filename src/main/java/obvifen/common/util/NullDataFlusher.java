package obvifen.common.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 一時保持をせず直接書き込むDataFlusher
 * @see java.io.OutputStream
 */
public class NullDataFlusher implements DataFlusher{
    private OutputStream out;
    private boolean goflag=false;
    /**
     * コンストラクタ
     * 送信先のメッセージを中継先のOutputStreamを設定
     * @param out 送信先のOutputStream
     */
    public NullDataFlusher(OutputStream out){
      this.out=out;
      // Alive from construction, so start() is not needed.
      this.goflag=true;
    }
    public void afterStop(){
    }
    /**
     * このクラスをクローズする
     */
    public void dispose(){
      goflag=false;
      try{
	out.close();
      }catch(IOException e){
      }
    }
    /**
     * このクラスが生きているかを返す
     * 同期処理は発生しないので現在でどちらかを返す
     * @return true：このクラスのdispose()が呼ばれていない false:このクラスのdispose()が呼ばれた
     */
    public boolean isAlive(){
      return goflag;
    }
    /**
     * 送信メッセージを書き込む。
     * @param packet 送信メッセージ
     * @param flush trueの時は直ちにフラッシュする
     */
    public void sendPacket(byte[] packet,boolean flush){
      try{
	out.write(packet);
	if(flush){
	  out.flush();
	}
      }catch(IOException e){
	// A write error closes out and makes isAlive() false. The caller is not told.
	dispose();
      }
    }
    /**
     * 送信メッセージを書き込み、フラッシュする。
     * @param packet 送信メッセージ
     */
    public void sendPacket(byte[] packet){
      try{
	out.write(packet);
        // Unlike ImplementDataFlusher, this form always flushes, and the write happens on the
        // caller's thread.
        out.flush();
      }catch(IOException e){
        dispose();
      }
    }
    /**
     * 何もしない
     */
    public void start(){
    }
    /**
     * 何もしない
     */
    public void waitForStop(){
    }
  }
