/*
 * Passes every BGM call to one BBGM and every SE call to one BSound, both created with the
 * instance, forwarding arguments and return values unchanged with no audio logic of its own.
 */
package obvifen.common.util;

import obvifen.common.math.BVector2f;

/**
 * BGMやSEを担当する
 */
public class ImplementBAudio implements BAudio {
  private BSound bsound=new BSound(20);
  private BBGM bbgm=new BBGM();
  
  public ImplementBAudio(){}
  
  //BGM
  public BGMBundle getBgmBundle(){
    return bbgm.getBgmBundle();
  }
  public int getBGMVolume(){
    return bbgm.getVolume();
  }
  public boolean isBGMEnable(){
    return bbgm.isEnable();
  }
  public void playBGM(){
    bbgm.play();
  }
  public void setBgmBundle(BGMBundle bgmBundle){
    bbgm.setBgmBundle(bgmBundle);
  }
  public void setBGMEnable(boolean enable){
    bbgm.setEnable(enable);
  }
  public void setBGMVolume(int volume){
    bbgm.setVolume(volume);
  }
  public void stopBGM(){
    bbgm.stop();
  }
  
  
  /**
   * Although it sits among the BGM methods, this enable switch forwards to the SE player bsound,
   * not to bbgm.
   */
  public void setSEEnable(boolean enable){
    bsound.setEnable(enable);
  }
  
  //SE
  public SEBundle getSEBundle(){
    return bsound.getSEBundle();
  }
  public int getSEVolume(){
    return bsound.getVolume();
  }
  public boolean isSERunning(){
    return bsound.isRunning();
  }
  public void playSE(byte type,int rag,BVector2f center,BVector2f pos){
    bsound.play(type,rag,center,pos);
  }
  public void playSE(byte type,int rag){
    bsound.play(type,rag);
  }
  public void setSEBundle(SEBundle audioBundle){
    bsound.setSEBundle(audioBundle);
  }
  public void setSEVolume(int volume){
    bsound.setVolume(volume);
  }
}
