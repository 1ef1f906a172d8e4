package obvifen.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * パイプでつながったような入出力ストリームの組
 * 出力ストリームに書き込んだデータを入力ストリームから読み出せる
 * バッファが空のときは読み取りが、満杯のときは書き込みが待たされる
 * @see java.io.InputStream
 * @see java.io.OutputStream
 */
public class PipedStream {
  //リングバッファ
  private byte[] buf;
  //バッファサイズ
  private int bufSize;
  //入力ストリームのポインタ
  private int pointIn=0;
  //出力ストリームのポインタ
  private int pointOut=0;
  //入力ストリーム
  private InputStream in;
  //出力ストリーム
  private OutputStream out;
  //動作中フラグ
  private boolean goflag=false;
  public PipedStream(){
    this(1024);
  }
  /**
   * @param bufSize バッファサイズ
   */
  public PipedStream(int bufSize){
    // The ring keeps one slot empty so full and empty differ. It holds at most bufSize-1 bytes
    // (1023 by default), and bufSize must be at least 2.
    this.bufSize=bufSize;
    buf=new byte[bufSize];
    
    in=new PipeInput();
    out=new PipeOutput();

    goflag=true;
  }
  /**
   * 入力ストリーム
   * @see java.io.InputStream
   */
  class PipeInput extends InputStream{
    /**
     * 入力ストリームのポインタがバッファ配列の出力ポインタではないときバッファ配列の入力ポインタの値を返し、
     * 入力ストリームのポインタをインクリメントする。
     * ポインタが一緒のときは別スレッドにバッファを書き込まれてポインタが不一致になるまで待つ。
     */
    public int read() throws IOException{
      synchronized(buf){
	/*
	 * ブロッキング処理
	 */
	while(pointIn==pointOut){
	  // Once either end is closed, read returns -1 when no bytes remain.
	  if(!goflag){
	    return -1;
	  }
	  // Interrupts are ignored and the wait continues until data arrives or an end is closed.
	  try{
	    //待ち
	    buf.wait();
	  }catch(InterruptedException e){
	  }
	}
	/*
	 * バッファが満杯のときは書き込み側の待ちを解除する
	 */
	if((pointOut+1)%bufSize==pointIn){
	  //ブロッキング処理の解除
	  buf.notify();
	}
	//入力ポインタの位置の値を返却し、ポインタをインクリメント
	int b=buf[pointIn++]&0xff;
	//末尾を越えたら先頭に戻す
	pointIn=pointIn%bufSize;
	// The value is masked to 0..255 so a 0xff byte is not mistaken for end of stream (-1).
	return b;
      }
    }
    /**
     * 入力ストリームを閉じる
     */
    public void close() throws IOException{
      super.close();
      // Wakes a reader or writer waiting on the buffer so it sees the closed end.
      synchronized(buf){
	goflag=false;
	buf.notifyAll();
      }
    }
  }

  /**
   * 出力ストリーム
   * @see java.io.OutputStream
   */
  class PipeOutput extends OutputStream{
    /**
     * バッファが満杯でないとき
     * 出力ポインタの位置にbの値を入れ、出力ポインタの値をインクリメントする
     * バッファが満杯のときは別スレッドで取り出されるまで待つ
     */
    public void write(int b) throws IOException{
      synchronized(buf){
	// Writing after either end is closed throws.
	if(!goflag){
	  throw new IOException();
	}
	/*
	 * ブロッキング処理
	 */
	while((pointOut+1)%bufSize==pointIn){
	  try{
	    //待ち
	    buf.wait();
	  }catch(InterruptedException e){
	  }
	  // A close while waiting throws too.
	  if(!goflag){
	    throw new IOException();
	  }
	}
	/*
	 * 入出力ポインタ同じとき＝空っぽのときはブロッキング解除
	 */
	if(pointIn==pointOut){
	  // Wakes every reader waiting on an empty buffer before the first byte lands.
	  buf.notifyAll();
	}
	//出力ポインタの位置に格納
	buf[pointOut++]=(byte)(b&0xff);
	//末尾を越えたら先頭に戻す
	pointOut=pointOut%bufSize;
      }
    }
    /**
     * 出力ストリームを閉じる
     */
    public void close() throws IOException{
      super.close();
      // Wakes a reader or writer waiting on the buffer so it sees the closed end.
      synchronized(buf){
	goflag=false;
	buf.notifyAll();
      }
    }
  }

  /**
   * 入力ストリームを取得
   * @return この入力ストリーム
   */
  public InputStream getIn(){
    return in;
  }

  /**
   * 出力ストリームを取得
   * @return この出力ストリーム
   */
  public OutputStream getOut(){
    return out;
  }
}
