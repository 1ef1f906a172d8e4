/*
 * Hands byte packets from caller threads to one worker thread that writes them, in arrival order,
 * to a wrapped OutputStream. Senders append to the list under its lock and notify the worker,
 * which writes outside the lock and flushes once the list is empty. dispose() or a write error
 * clears the running flag. After that the worker closes the stream and calls afterStop(), and
 * waitForStop() joins it.
 */
package obvifen.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 一次保持OutputStream。
 * 送信メッセージを一時保持し、メッセージを2次記憶へ送る
 * @see java.io.OutputStream
 */
public class ImplementDataFlusher implements DataFlusher,Runnable{
  private OutputStream out;
  private ArrayList<byte[]> buf=new ArrayList<byte[]>();
  private boolean goflag=false;
  private Thread thread;
  private String name;
  private int priority;
  /**
   * コンストラクタ送信先のメッセージ中継先のOutputStreamを設定
   * @param name スレッド名
   * @param out 送信先のOutputStream
   * @param priority スレッドの優先度
   */
  public ImplementDataFlusher(String name,OutputStream out,int priority){
    this.name=name;
    this.priority=priority;
    this.out=out;
  }
  public ImplementDataFlusher(String name,OutputStream out){
    this.name=name;
    this.priority=Thread.NORM_PRIORITY;
    this.out=out;
  }
  public ImplementDataFlusher(OutputStream out){
    this.priority=Thread.NORM_PRIORITY;
    this.out=out;
  }
  /**
   * このクラスの非同期処理を開始する。
   */
  public void start(){
    // A second start() throws even after the worker has ended, because thread is never cleared.
    if(this.thread!=null){
      throw new RuntimeException("Alread started");
    }

    this.thread=new Thread(this);
    if(this.name!=null){
      this.thread.setName(this.name);
    }
    this.thread.setPriority(this.priority);
    // The flag is set before the worker runs, so the worker's first empty-list check waits instead
    // of exiting.
    this.goflag=true;
    this.thread.start();
  }
  /**
   * このクラスの非同期処理メソッドが動いているか否かを返す
   * @return 動いているときはtrue,そうでないときはfalse
   */
  public boolean isAlive(){
    return this.thread!=null&&this.thread.isAlive();
  }
  /**
   * 送信処理を行う
   */
  public void run(){
    try{
      for(;;){
	int n;
	byte[] bs;
	synchronized(buf){
	  n=buf.size();
	  if(n==0){
	    if(!goflag){
	      break;
	    }else{
	      try{
		buf.wait();
	      }catch(InterruptedException e){
		e.printStackTrace();
	      }
	      continue;
	    }
	  }else{
	    // n becomes the number of packets left after this removal, so only the last packet of a
	    // batch is flushed. For example, three queued packets give n of 2, 1 and 0, and only the
	    // third write flushes.
	    n--;
	    bs=buf.remove(0);
	  }
	}
	out.write(bs);
	if(n==0){
	  out.flush();
	}
      }
    }catch(IOException e){
      // A failed write stops the flusher, so later packets are dropped as after dispose().
      synchronized(buf){
	goflag=false;
      }
    }
    try{
      out.close();
    }catch(IOException e1){
    }
    afterStop();
  }
  /**
   * 送信メッセージを追加する。
   * @param packet 送信メッセージ
   */
  public void sendPacket(byte[] packet){
    if(packet==null){
      throw new NullPointerException();
    }
    synchronized(buf){
      // Packets are dropped without error before start() or after dispose().
      if(this.goflag){
	buf.add(packet);
	buf.notify();
      }
    }
  }
  /**
   * 送信メッセージを追加する。
   * @param packet 送信メッセージ
   * @param flush trueの時は直ちに送信処理を起こす
   */
  public void sendPacket(byte[] packet,boolean flush){
    if(packet==null){
      throw new NullPointerException();
    }
    synchronized(buf){
      if(this.goflag){
	buf.add(packet);
	// Without flush no notify is sent, so a waiting worker picks the packet up only at the next
	// notify or dispose(); a worker that is already busy takes it on its next loop.
	if(flush){
	  buf.notify();
	}
      }
    }
  }
  /**
   * このクラスの非同期処理をクローズする
   */
  public void dispose(){
    synchronized(buf){
      goflag=false;
      buf.notify();
    }
  }
  /**
   * このクラスの処理を終えたときの処理。中身は空欄
   */
  public void afterStop(){
  }
  /**
   * 送信待ちのメッセージをおえるまで処理をとめる
   */
  public void waitForStop(){
    try{
      if(this.thread!=null){
	this.thread.join();
      }
    }catch(InterruptedException e){
    }
  }
}
