/*
 * Implements a short-lived blast area that damages each living body it touches once, crediting the
 * damage to its owner. Its radius follows OPTION_SIZE through calcRadius, and setOption keeps the
 * shape in step whenever the size is set. Callers such as the bombs set owner, size, damage and
 * position before adding it, and can pre-register bodies with putHit so they are spared. On the
 * client it draws a scaled animated sprite and posts a blast effect when it is added.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyAddEvent;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.awt.Graphics;
import java.awt.Image;
import java.util.HashSet;

public class BodyFire extends Body{
  
  public static final byte OPTION_SIZE = 0;
  
  /**
   * Armor subtracted from each hit target; it is 20 unless setDamage changes it.
   */
  private int damage = 20;
  
  /**
   * Bodies already damaged or deliberately spared by this fire; entries are only ever added.
   */
  private HashSet<Body> hit = new HashSet<Body>();
  
  private Body owner;
  
  
  public BodyFire(){
    super(BStageDM.TYPE_FIRE1, 1);
  }
  public boolean hasName(){return false;}
  public boolean hasVariableBCircle(){return true;}
  public boolean hasState(){return false;}
  public boolean hasArmor(){return false;}
  public boolean hasArmorReport(){return false;}
  public void setOption(int type, int value){
    if(type==OPTION_SIZE){
      // Setting the size also resizes the shape; for example, size 2 gives a radius of FIRE_WIDTH
      // plus twice FIRE_WIDTH_INC.
      setShape(new BShape(calcRadius(value)));
    }
    super.setOption(type, value);
  }
  
  public boolean hasScore(){return false;}
  
  
  public void drawCharacter(Graphics g, long currenttime, CharacterImageBundle cib, EffectBundle eb){
    // Scale is the current radius over the size-0 radius, so size 0 draws the image at its own
    // size. Frames cycle through all of image set 0, centred on the origin.
    float scale = (BStageDM.FIRE_WIDTH + BStageDM.FIRE_WIDTH_INC * getOption(OPTION_SIZE))/BStageDM.FIRE_WIDTH;
    int width = (int) (scale * getCharacterImage().getWidth());
    int height = (int) (scale * getCharacterImage().getHeight());
    int n = (int)(currenttime-getLastStateChange())/DataManager.ANIMINTERVAL;
    Image[] img = getCharacterImage().getImages(0);
    int x = -width/2;
    int y = -height/2;
    g.drawImage(img[n%img.length], x, y, width, height, null);
  }
  
  public void actionForClient(BodyEvent bodyEvent, ClientBody mybody, CharacterImageBundle cib, EffectBundle eb, BUserInterface ui,
      long currenttime,BVector2f bufferCenter){
    if(bodyEvent instanceof BodyAddEvent){
      
      
      // Adding the fire on a client starts a blast effect that moves with the fire and is sized at
      // five times its radius.
      EffectBlast effect = new EffectBlast(
          getPosition(),
          getVelocity(),
          30,
          getShape().getRadius()*5,
          currenttime);
      eb.putPostEffect(effect);
      
    }
  }
  
  
  
  public void eventCollisition(EventHandler eventHandler,BStage bstage,Body target){
    // Only living targets take damage, and the armor change is credited to the owner rather than
    // to the fire.
    if(target.isState(STATE_LIFE)){
      //each target is damaged only once
      if(hit.contains(target)) return;
      hit.add(target);
      long currenttime = bstage.getCurrentTime();
      eventHandler.armor(currenttime,currenttime,target,getOwner(),BodyArmorEvent.SUB,damage);
    }
  }
  public byte[] getCheckCollidType(){return new byte[] {};}
  
  public byte[] getCheckIntersectType(){
    return new byte[]{
      BStageDM.TYPE_PLAYER1,BStageDM.TYPE_MISSILE1,BStageDM.TYPE_FIRE1,
      BStageDM.TYPE_ITEM,BStageDM.TYPE_SOFTWALL,BStageDM.TYPE_BOMB1,
      BStageDM.TYPE_SLUG1,BStageDM.TYPE_HOMING1,BStageDM.TYPE_CLUSTERBOMB};
  }
  public boolean isCheckCollidWith(Body target){return false;}
  
  /**
   * Walls never pass the intersection filter, matching their absence from the list above.
   */
  public boolean isCheckIntersectWith(Body target){
    if(target.getType()==BStageDM.TYPE_WALL1) return false;
    return true;
  }
  public int getDamage() {
    return damage;
  }
  public void setDamage(int damage) {
    this.damage = damage;
  }
  public static float calcRadius(int size){
    return BStageDM.FIRE_WIDTH + BStageDM.FIRE_WIDTH_INC * size;
  }
  
  public Body getOwner() {
    return owner;
  }
  public void setOwner(Body owner) {
    this.owner = owner;
  }
  /**
   * Marks a body as already hit so later contact does no damage; the cluster bomb uses it to spare
   * the bodies spawned in the same burst.
   */
  public void putHit(Body target){
    hit.add(target);
  }
  
  
}
