/*
 * Mutable game settings: the frame-rate cap and its derived ms-per-frame interval, a delay field,
 * flags for replay recording, AI recording, running AI and forcing reconnect, and the AIInterface
 * to use.
 */
package obvifen.common;

import obvifen.common.ai.AIInterface;

public class GameOption {

  /**
   * The defaults agree, since setFpsLimit(60) would also give an interval of 16.
   */
  private int fpsLimit = 60;

  /** ms/frame */
  private int interval = 16;

  /**
   * メインループの処理にかかるms（テスト用） 現在対応していない
   */
  private long intervalDerey = 0;

  private boolean recordReplay = false;

  private AIInterface aiInterface;

  private boolean  workAI = false;

  private boolean recordAI = false;
  
  private boolean  forceReconnect = false;

  public int getFpsLimit() {
    return fpsLimit;
  }

  /**
   * The interval is 1000 / fps truncated, so 60 gives 16 and 30 gives 33, while zero or negative
   * gives 0. setInterval alone does not touch fpsLimit, so the two can disagree.
   */
  public void setFpsLimit(int fpsLimit) {
    this.fpsLimit = fpsLimit;
    if (fpsLimit <= 0)
      setInterval(0);
    else
      setInterval((int) (1000.0 / fpsLimit));

  }

  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public long getIntervalDerey() {
    return intervalDerey;
  }

  public void setIntervalDerey(long intervalDerey) {
    this.intervalDerey = intervalDerey;
  }

  public boolean isRecordReplay() {
    return recordReplay;
  }

  public void setRecordReplay(boolean recordReplay) {
    this.recordReplay = recordReplay;
  }

  public AIInterface getAiInterface() {
    return aiInterface;
  }

  public void setAiInterface(AIInterface aiInterface) {
    this.aiInterface = aiInterface;
  }

  public boolean isRecordAI() {
    return recordAI;
  }

  public void setRecordAI(boolean recordAI) {
    this.recordAI = recordAI;
  }

  public boolean isWorkAI() {
    return workAI;
  }

  public void setWorkAI(boolean workAI) {
    this.workAI = workAI;
  }

public boolean isForceReconnect() {
	return forceReconnect;
}

public void setForceReconnect(boolean forceReconnect) {
	this.forceReconnect = forceReconnect;
}

}
