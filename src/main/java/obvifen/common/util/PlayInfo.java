/*
 * Holds one sound effect's type, rag, sound data and volume factor vr, with a wroteData count that
 * starts at zero.
 */
package obvifen.common.util;

import obvifen.common.math.BVector2f;

/**
 * SEの再生情報
 */
class PlayInfo{
  private byte type;
  private int rag;
  int wroteData;
  byte[] soundData;
  float vr=1;
  
  public PlayInfo(byte type,int rag,float volume,byte[] soundData){
    this.type=type;
    this.rag=rag;
    this.wroteData=0;
    this.soundData=soundData;
    this.vr=volume;
  }
  public PlayInfo(byte type,int rag,float volume,byte[] soundData,BVector2f center,BVector2f pos){
    this(type,rag,volume,soundData);
    // The factor is volume*sqrt(D²/(f+D²)), where f is the squared distance from center to pos.
    // Zero distance gives the full volume, and a distance equal to BSound.DISTANCE gives about
    // 0.707 of it.
    float d=BSound.DISTANCE;
    d*=d;
    BVector2f p=new BVector2f();
    p.set(center);
    p.sub(pos);
    float f=p.getLengthSquare();
    // 中心からの距離に応じて音量を減衰させる
    this.vr=(float)Math.sqrt(d/(f+d))*volume;
  }

  public int getRag(){
    return rag;
  }

  public byte getType(){
    return type;
  }
}
