/*
 * Pairs a BodyEvent with the IDs of the bodies it concerns; the array and event are stored by
 * reference, and the generation time is set separately.
 */
package obvifen.common;

import obvifen.common.event.BodyEvent;

/**
 * クライアントへの送信時に使われるイベント。
 *
 */
public class ClientStageEvent {
  
  /**
   * Package-private and 0 until setGenerationTime is called.
   */
  long generationTime; 
  
  
  private int[] bodysID;
  private BodyEvent bodyEvent;

  public ClientStageEvent(int[] bodysID,BodyEvent bodyEvent) {
    this.bodysID = bodysID;
    this.bodyEvent = bodyEvent;
  }

  public BodyEvent getBodyEvent() {
    return bodyEvent;
  }

  public int[] getBodysID() {
    return bodysID;
  }

public long getGenerationTime() {
	return generationTime;
}

public void setGenerationTime(long generationTime) {
	this.generationTime = generationTime;
}
  
}
