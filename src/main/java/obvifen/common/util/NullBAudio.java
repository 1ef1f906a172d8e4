/*
 * Implements BAudio with no sound: setters and play calls do nothing, bundle getters return null,
 * volumes are 0, and the enable and running checks return false.
 */
package obvifen.common.util;

import obvifen.common.math.BVector2f;

/**
 * 何も再生しないBAudio
 */
public class NullBAudio implements BAudio {
  public NullBAudio(){
  }
  
  //BGM
  public BGMBundle getBgmBundle(){
    // This stays null even after setBgmBundle, since nothing is stored.
    return null;
  }
  public int getBGMVolume(){
    return 0;
  }
  public boolean isBGMEnable(){
    return false;
  }
  public void playBGM(){
  }
  public void setBgmBundle(BGMBundle bgmBundle){
  }
  public void setBGMEnable(boolean enable){
  }
  public void setBGMVolume(int volume){
  }
  public void stopBGM(){
  }
  
  
  public void setSEEnable(boolean enable){
  }
  
  //SE
  public SEBundle getSEBundle(){
    return null;
  }
  public int getSEVolume(){
    return 0;
  }
  public boolean isSERunning(){
    return false;
  }
  public void playSE(byte type,int rag,BVector2f center,BVector2f pos){
  }
  public void playSE(byte type,int rag){
  }
  public void setSEBundle(SEBundle audioBundle){
  }
  public void setSEVolume(int volume){
  }
}
