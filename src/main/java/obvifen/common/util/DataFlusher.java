package obvifen.common.util;

/**
 * 一時保持OutputStreamクラス。このクラスの実装クラスのsendXXXX(...)は2次記憶へのフラッシュを待たずにすぐに返ってくる。
 * このクラスは非同期処理が発生する。
 * このクラスのインスタンスはstart()で非同期処理を開始し、isAlive()で動作中かどうかを確認できる。
 * dispose()を呼ぶか、非同期処理でIOExceptionが発生すると非同期処理は終了する。
 * stop前の送信メッセージの送信を待つためにwaitForStopを呼び出すことができる
 * @see ImplementDataFlusher
 * @see NullDataFlusher
 */
public interface DataFlusher {
  /**
   * このクラスの実装クラスの非同期処理を開始する。
   */
  public void start();
  /**
   * このクラスの実装クラスの非同期処理メソッドが動いているか否かを返す
   * @return 動いているときはtrue,そうでないときはfalse
   */
  public boolean isAlive();
  /**
   * 送信メッセージをここに追加する。非同期処理で送信処理をする。
   * @param packet 送信メッセージ
   */
  public void sendPacket(byte[] packet);
  /**
   * 送信メッセージを追加する。
   * @param packet 送信メッセージ
   * @param flush trueの時は直ちに送信処理を起こす
   */
  public void sendPacket(byte[] packet,boolean flush);
  /**
   * このクラスの非同期処理をクローズする
   */
  public void dispose();
  /**
   * このクラスの非同期処理が終了したときに呼ばれるメソッド
   */
  public void afterStop();
  /**
   * stop前の送信メッセージの送信を終え、非同期処理を終えるまで待つ
   */
  public void waitForStop();
}
