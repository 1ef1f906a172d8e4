/*
 * Implements a bomb body that, when told to explode, either bursts straight into fire or splits
 * into child bombs that burst later. ACTION_BOMB reaches eventAction either from eventStateChange
 * when the body dies or from a delayed smallAction queued by a parent. In bomb mode the bomb
 * deletes itself and spawns a stationary centre fire plus eight fires flying outward. In diffusion
 * mode it spawns a centre fire plus eight child bombs in bomb mode, each of which explodes
 * CLUSTER_DERAY ms later. Collisions, kicks and ACTION_STOP only change its motion, and on the
 * client it plays a sound for diffusion bursts and draws a rotated sprite.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

public class BodyClusterBomb extends Body{
  
  /**
   * Option slots: OPTION_FIRE holds the fire size passed on to every spawned fire and child bomb,
   * and OPTION_MODE selects MODE_BOMB or MODE_DIFFUSION in eventAction.
   */
  public static final byte OPTION_FIRE = 0;
  public static final byte OPTION_MODE = 1;
  public static final int MODE_BOMB = 0;
  public static final int MODE_DIFFUSION = 1;
  /**
   * Damage of each centre fire only; the eight outward fires in bomb mode keep BodyFire's default
   * damage.
   */
  public static final int FIRE_DAMAGE = 30;
  /**
   * Milliseconds until each spawned fire is deleted; CLUSTER_DERAY is the delay before child bombs
   * explode and their sound plays.
   */
  public static final int BOMFIRE_DERAY = 2000;
  public static final int CLUSTER_DERAY = 1000;
  public static final float CHILD_SPEED = 4;
  
  public static final byte ACTION_BOMB = 0;
  public static final byte ACTION_STOP = 1;
  
  /**
   * Body credited with damage; it is passed on to every fire and child bomb, so the whole chain is
   * credited to the same owner.
   */
  private Body owner;
  
  public BodyClusterBomb(){
    super(BStageDM.TYPE_CLUSTERBOMB, 2);
    setOption(OPTION_FIRE, getOption(OPTION_FIRE));
    setShape(new BShape(BStageDM.CLUSTERBOM_WIDTH));
    setArmor(1);
    enableState(STATE_LIFE);
  }
  public boolean hasName(){return false;}
  public boolean hasVariableBCircle(){return false;}
  public boolean hasScore(){return false;}
  public boolean hasArmorReport(){return false;}
  public void drawCharacter(Graphics g, long currenttime, CharacterImageBundle cib, EffectBundle eb){
    CharacterImage characterImage = getCharacterImage();
    if(characterImage==null){
      return;
    }
    int offsetx = characterImage.getWidth()/2;
    int offsety = characterImage.getHeight()/2;
    int x = 0; int y = 0;
    // Frame index from the time elapsed since the last state change; n%2 alternates between the
    // first two frames of image set 7 every ANIMINTERVAL ms.
    int n = (int)(currenttime-getLastStateChange())/DataManager.ANIMINTERVAL;
    Image img = characterImage.getImages(7)[n%2];
    
    BVector2f v = new BVector2f(getDirection());
    v.normalize();
    float l = v.getLength();
    double rad;
    // acos of the y component gives the angle from the +y axis in 0..PI, and mirroring it when x
    // is positive extends it to a full turn. For example, direction (1,0) gives PI/2 and then
    // 3PI/2, while (0,1) gives 0. A zero direction leaves the length at 0 and the sprite is drawn
    // unrotated.
    if(l>0){
      rad = Math.acos(v.y/l);
      if(v.x>0) rad = Math.PI*2 - rad;
    }else{
      rad = 0;
    }
    // Transforms apply right to left: the image is first shifted so its centre sits on the origin,
    // then scaled 1.5 times and rotated about that centre.
    AffineTransform at = new AffineTransform();
    at.setToTranslation(x,y);
    at.rotate(rad);
    at.scale(1.5,1.5);
    at.translate(-offsetx, -offsety);
    Graphics2D g2 = (Graphics2D) g;
    g2.drawImage(img,at,null);
  }
  public void actionForClient(BodyEvent bodyEvent, ClientBody mybody,
      CharacterImageBundle cib, EffectBundle eb, BUserInterface ui, long currenttime, BVector2f bufferCenter){
    if(bodyEvent instanceof BodyActionEvent){
      BodyActionEvent bae = (BodyActionEvent)bodyEvent;
      // Only diffusion bursts play the fire sound here; bomb-mode bursts play nothing from this
      // body.
      if(bae.getAction()==ACTION_BOMB && getOption(OPTION_MODE)==MODE_DIFFUSION){
        ui.getBAudio().playSE(BStageDM.SOUND_FIRE, 0, bufferCenter,getPosition());
      }
    }
  }
  public boolean eventAction(EventHandler eventHandler, BStage bstage, BVector2f position, BodyActionEvent event){
    long currenttime = bstage.getCurrentTime();
    
    if(event.getAction()==ACTION_BOMB){
      // Bomb mode: eight fires are spread evenly around the circle, and the centre fire takes the
      // last array slot so that one multiAdd adds all nine at once.
      if(getOption(OPTION_MODE)==MODE_BOMB){
        int num = 8;
        
        
        Body boms[] = new Body[num+1];
        BVector2f p = new BVector2f(getPosition());
        
        BodyFire fire = new BodyFire();
        fire.setOwner(getOwner());
        fire.setOption(BodyFire.OPTION_SIZE,getOption(OPTION_FIRE));
        fire.setShape(new BShape(BodyFire.calcRadius(getOption(OPTION_FIRE))));
        fire.setDamage(FIRE_DAMAGE);
        fire.setPosition(p);
        
        // Schedules removal of this bomb at the current time, while the fires spawned from it live
        // for BOMFIRE_DERAY ms.
        eventHandler.delete(currenttime,currenttime,this);
        
        boms[num] = fire;
        eventHandler.delete(currenttime,currenttime+BOMFIRE_DERAY,fire);
        
        
        
        
        
        
        // A zero direction cannot be normalized, so it falls back to (0,1) and the ring starts
        // pointing along +y.
        BVector2f dir = new BVector2f(getDirection());
        if(dir.isZeroVector()) dir.set(0,1.0f);
        dir.normalize();
        
        
        // Each pass rotates dir by PI/4, so the eight passes cover 0, 45, ... 315 degrees; each
        // fire moves at speed 4 along its own heading.
        for(int i=0;i<num;i++){
          
          BodyFire bom = new BodyFire();
          bom.setOwner(getOwner());
          bom.setPosition(getPosition());
          bom.setOption(BodyFire.OPTION_SIZE,getOption(OPTION_FIRE));
          bom.setShape(new BShape(BodyFire.calcRadius(getOption(OPTION_FIRE))));
          bom.setDirection(dir);
          bom.setVelocity(dir);
          bom.getVelocity().scale(4);
          boms[i] = bom;
          
          eventHandler.delete(currenttime,currenttime+BOMFIRE_DERAY,bom);
          // Marking each outward fire as already hit keeps the centre fire's collision handler
          // from damaging it.
          fire.putHit(bom);
          
          
          dir.rotate(Math.PI/4);
        }
        
        eventHandler.multiAdd(currenttime, currenttime, boms);
        return true;
      }else if(getOption(OPTION_MODE)==MODE_DIFFUSION){
        
        
        // Diffusion mode: the same centre fire, but the eight ring slots hold child bombs in bomb
        // mode that fly out at CHILD_SPEED and burst later.
        int num = 8;
        
        
        Body boms[] = new Body[num+1];
        BVector2f p = new BVector2f(getPosition());
        
        BodyFire fire = new BodyFire();
        fire.setOwner(getOwner());
        fire.setOption(BodyFire.OPTION_SIZE,getOption(OPTION_FIRE));
        fire.setShape(new BShape(BodyFire.calcRadius(getOption(OPTION_FIRE))));
        fire.setDamage(FIRE_DAMAGE);
        fire.setPosition(p);
        
        eventHandler.delete(currenttime,currenttime,this);
        
        boms[num] = fire;
        eventHandler.delete(currenttime,currenttime+BOMFIRE_DERAY,fire);
        
        
        
        
        
        
        BVector2f dir = new BVector2f(getDirection());
        if(dir.isZeroVector()) dir.set(0,1.0f);
        dir.normalize();
        
        for(int i=0;i<num;i++){
          
          BodyClusterBomb bom = new BodyClusterBomb();
          boms[i] = bom;
          bom.setOwner(getOwner());
          bom.setPosition(getPosition());
          bom.setOption(OPTION_FIRE,getOption(OPTION_FIRE));
          bom.setOption(OPTION_MODE,MODE_BOMB);
          bom.setDirection(dir);
          bom.setVelocity(dir);
          
          bom.getVelocity().scale(CHILD_SPEED);
          
          // Children start without STATE_LIFE, so the centre fire does not treat them as living
          // targets; the delayed ACTION_BOMB below sets them off CLUSTER_DERAY ms after the split.
          bom.disableState(STATE_LIFE);
          
          eventHandler.smallAction(currenttime, currenttime+CLUSTER_DERAY, bom, ACTION_BOMB);
          fire.putHit(bom);
          
          dir.rotate(Math.PI/4);
        }
        
        // One sound is scheduled at the parent's position for the moment the children explode,
        // rather than one per child.
        eventHandler.sound(currenttime, currenttime + CLUSTER_DERAY, getPosition(),BStageDM.SOUND_CLUSTERBOMB);
        
        eventHandler.multiAdd(currenttime, currenttime, boms);
        return true;
      }
    }else if(event.getAction()==ACTION_STOP){
      // Stops in place, keeping the same position and direction with zero velocity.
      eventHandler.move(currenttime, currenttime, this,getPosition(),new BVector2f(0,0),getDirection());
      return true;
    }
    // Other actions, or a mode that is neither value, are reported as not handled.
    return false;
  }
  
  /**
   * Hitting a collidable body gives this bomb that body's velocity, keeping its position and
   * direction.
   */
  public void eventCollisition(EventHandler eventHandler, BStage bstage, Body target){
    if(target.isState(STATE_COLLIDABLE)){
      long currenttime = bstage.getCurrentTime();
      eventHandler.move(currenttime, currenttime, this,getPosition(),target.getVelocity(),getDirection());
    }
  }
  
  public void eventStateChange(EventHandler eventHandler, BStage bstage,byte type,int state){
    //explodes when state bit 2 changes (type 0 or 1)
    if(type==SET||type==ENABLE){
      // Death sets off the burst at once by queuing ACTION_BOMB at the current time.
      if((state&STATE_DEAD)==STATE_DEAD){
        long currenttime = bstage.getCurrentTime();
        eventHandler.smallAction(currenttime, currenttime, this, ACTION_BOMB);
      }
    }
  }
  
  public void eventPush(EventHandler eventHandler, BStage bstage, Body target){
    // Only a player whose weapon bits include WEAPON_KICK can push. The bomb is sent straight away
    // from the player at the player's maximum speed, and the same vector is used as its direction.
    if(target.getType()==BStageDM.TYPE_PLAYER1 && (target.getOption(BodyPlayer.OPTION_WEAPON)&BodyPlayer.WEAPON_KICK)==BodyPlayer.WEAPON_KICK){
      long currenttime = bstage.getCurrentTime();
      BVector2f v = new BVector2f(getPosition());
      v.sub(target.getPosition());
      // Coincident positions give no direction to push along, so the push is ignored.
      if(v.isZeroVector()) return;
      v.normalize();
      v.scale(target.getMaxSpeed());
      
      eventHandler.move(currenttime, currenttime, this, getPosition(), v,v);
    }
  }
  
  /**
   * Only walls and soft walls are checked for collision.
   */
  public byte[] getCheckCollidType(){
    return new byte[]{BStageDM.TYPE_WALL1,BStageDM.TYPE_SOFTWALL};
  }
  
  
  public byte[] getCheckIntersectType(){
    return new byte[]{BStageDM.TYPE_WALL1,BStageDM.TYPE_PLAYER1,BStageDM.TYPE_MISSILE1,BStageDM.TYPE_FIRE1,
      BStageDM.TYPE_SOFTWALL,BStageDM.TYPE_BOMB1,BStageDM.TYPE_SLUG1,
      BStageDM.TYPE_HOMING1,BStageDM.TYPE_CLUSTERBOMB
    };
  }
  
  public boolean isCheckCollidWith(Body target){
    return false;
  }
  public boolean isCheckIntersectWith(Body target){
    // Items are rejected here; every other body type passes this filter.
    if(target.getType()==BStageDM.TYPE_ITEM) return false;
    return true;
  }
  public Body getOwner() {
    return owner;
  }
  public void setOwner(Body owner) {
    this.owner = owner;
  }
  
  
}
