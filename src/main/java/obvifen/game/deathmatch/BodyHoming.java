/*
 * Implements a homing missile that steers toward the nearest scoring body in front of it and
 * explodes into a small fire on contact or on death. Steering runs as a self-rescheduling
 * ACTION_AIM every AIM_INTERVAL ms. Each step keeps or drops the current target by a cone test,
 * picks a new target if needed, predicts where the target will be and turns the velocity toward
 * that point by a bounded angle. ACTION_BOMB deletes the missile and spawns a drifting fire. The
 * target and the last smoke time are mutable state, and the smoke time is updated while drawing.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyArmorEvent;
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

public class BodyHoming extends Body{
  
  /**
   * Fire level; it widens both the search cone and the per-step turn limit.
   */
  public static final byte OPTION_FIRE = 0;
  
  public static final int AIM_INTERVAL = 400;
  /**
   * Angles are in radians: the turn limit starts at 20 degrees and grows by about 3.33 degrees per
   * fire level, and the search cone starts at 60 degrees and grows by 5. For example, at level 2
   * the cone is 70 degrees to either side and each step turns at most about 26.7 degrees.
   */
  public static final float AIM_ANGLE = 0.34906584f;
  public static final float AIM_ANGLE_INCREASE = 0.058177643f;
  public static final float SEARCH_ANGLE = (float) (Math.PI/3.0);
  public static final float SEARCH_ANGLE_INCREASE = 0.08726646f;
  
  public static final int LIFE_TIME = 10000;
  
  public static final int DAMAGE = 20;
  
  public static final int FIRE_DAMAGE = 20;
  /**
   * Used both as the explosion fire's lifetime in ms and as the minimum gap between smoke puffs.
   */
  public static final int FIRE_DERAY = 200;
  
  public static final byte ACTION_BOMB = 0;
  public static final byte ACTION_AIM = 1;
  
  private Body owner;
  /**
   * Current homing target; it is null until one is found or set through setTarget, and it is
   * cleared once it leaves the search cone.
   */
  private Body target = null;
  
  /**
   * Time of the last smoke puff; drawing updates it so this missile emits a puff at most once per
   * FIRE_DERAY ms.
   */
  private long lastSmokeTime = 0;
  public BodyHoming(){
    super(BStageDM.TYPE_HOMING1,1);
    setOption(OPTION_FIRE,getOption(OPTION_FIRE));
    setShape(new BShape(BStageDM.HOMING_WIDTH));
    enableState(STATE_LIFE);
  }
  
  public void drawCharacter(Graphics g, long currenttime, CharacterImageBundle cib, EffectBundle eb){
    CharacterImage characterImage = getCharacterImage();
    if(characterImage==null){
      return;
    }
    int offsetx = characterImage.getWidth()/2;
    int offsety = characterImage.getHeight()/2;
    int x = 0; int y = 0;
    int n = (int)(currenttime-getLastStateChange())/DataManager.ANIMINTERVAL;
    // Alternates between the first two frames of image set 7 every ANIMINTERVAL ms since the last
    // state change.
    Image img = characterImage.getImages(7)[n%2];
    
    BVector2f v = new BVector2f(getDirection());
    v.normalize();
    float l = v.getLength();
    double rad;
    // Angle from the +y axis via acos, mirrored when x is positive so the full circle is covered;
    // for example, (1,0) gives 3PI/2.
    if(l>0){
      rad = Math.acos(v.y/l);
      if(v.x>0) rad = Math.PI*2 - rad;
    }else{
      rad = 0;
    }
    // Centres the image on the origin, then rotates it about that centre; unlike the cluster bomb,
    // there is no scaling.
    AffineTransform at = new AffineTransform();
    at.setToTranslation(x,y);
    at.rotate(rad);
    at.translate(-offsetx, -offsety);
    Graphics2D g2 = (Graphics2D) g;
    g2.drawImage(img,at,null);
    
    if(currenttime - lastSmokeTime >= FIRE_DERAY){
      lastSmokeTime = currenttime;

      // Smoke drifts at half the missile's velocity and is queued as a pre-effect.
      BVector2f vec = new BVector2f(getVelocity());
      vec.scale(0.5f);
      EffectSmoke  smoke= new EffectSmoke(getPosition(),vec, currenttime, 
          cib.getCharacterImage(BStageDM.TYPE_EFFECT));
      eb.putPreEffect(smoke);
    }
    
    
  }
  
  public boolean hasName(){return false;}
  public boolean hasVariableBCircle(){return false;}
  public boolean hasScore(){return false;}
  public boolean hasState(){return false;}
  public boolean hasArmor(){return false;}
  public boolean hasOption(){return false;}
  
  public boolean hasArmorReport(){return false;}
  
  public void actionForClient(BodyEvent bodyEvent, ClientBody mybody,
      CharacterImageBundle cib, EffectBundle eb, BUserInterface ui, long currenttime, BVector2f bufferCenter){
    if(bodyEvent instanceof BodyActionEvent){
      BodyActionEvent bae = (BodyActionEvent)bodyEvent;
      if(bae.getAction()==ACTION_BOMB){
        ui.getBAudio().playSE(BStageDM.SOUND_FIRE, 0, bufferCenter,getPosition());
      }
    }
  }
  public boolean eventAction(EventHandler eventHandler, BStage bstage, BVector2f position, BodyActionEvent event){
    long currenttime = bstage.getCurrentTime();
    if(event.getAction()==ACTION_BOMB){
      

      
      BVector2f p = new BVector2f(getPosition());
      
      // The explosion is always a size-0 fire, whatever OPTION_FIRE holds.
      BodyFire fire = new BodyFire();
      fire.setOwner(getOwner());
      fire.setOption(BodyFire.OPTION_SIZE,0);
      fire.setShape(new BShape(BodyFire.calcRadius(0)));
      fire.setDamage(FIRE_DAMAGE);
      fire.setPosition(p);
      fire.setVelocity(getVelocity());
      float speed = fire.getVelocity().getLength();
      // The fire keeps the missile's heading at a quarter of its speed, so speed 8 gives 2; a
      // stationary missile leaves a stationary fire.
      if(speed>0 && !fire.getVelocity().isZeroVector()){
        fire.getVelocity().normalize();
        fire.getVelocity().scale(speed/4);
      }
      // The missile is removed and the fire added at the current time, and the fire is deleted
      // FIRE_DERAY ms later.
      eventHandler.delete(currenttime,currenttime, this);
      eventHandler.add(currenttime,currenttime, fire);
      eventHandler.delete(currenttime,currenttime+FIRE_DERAY,fire);

      return true;
    }else if(event.getAction()==ACTION_AIM){
      //schedule the next aim
      eventHandler.smallAction(currenttime, currenttime+AIM_INTERVAL, this, ACTION_AIM);

      // The next aim step is queued above, before any early return, so failing to find a target in
      // this step does not end the homing loop.
      float search_angle = SEARCH_ANGLE+SEARCH_ANGLE_INCREASE*getOption(OPTION_FIRE);
      float aim_angle = AIM_ANGLE+AIM_ANGLE_INCREASE*getOption(OPTION_FIRE);
      // A target more than search_angle away from the current velocity is dropped; abs makes the
      // argument order of getAngle irrelevant. A target sitting exactly on the missile is kept.
      if(target!=null){
        BVector2f vec = new BVector2f(target.getPosition());
        vec.sub(getPosition());
        if(!vec.isZeroVector()){
          double angle = BVector2f.getAngle(vec, getVelocity());
          if(Math.abs(angle)>search_angle) target = null;
        }
      }

      if(target==null){

        // Candidates are bodies with a score, excluding the owner. The nearest one inside the cone
        // wins, and on equal distance the earlier one is kept.
        Body[] bs = bstage.getBodysHasScore();

        BVector2f vec = new BVector2f();

        Body selected = null;

        for(int i=0;i<bs.length;i++){
          if(bs[i]==owner) continue;
          vec.set(bs[i].getPosition());
          vec.sub(getPosition());
          double angle = BVector2f.getAngle(getVelocity(),vec);

          if(Math.abs(angle)>search_angle) continue;
          if(selected == null){
            selected = bs[i];
          }else{
            if(BVector2f.getDistance(getPosition(), selected.getPosition()) > BVector2f.getDistance(getPosition(), bs[i].getPosition())){
              selected = bs[i];
            }
          }
        }
        // With nothing in the cone, the missile keeps flying straight until the next aim step.
        if(selected==null) return false;
        target = selected;
      }

      //距離算出 v
      BVector2f v = new BVector2f();
      v.set(target.getPosition());
      v.sub(getPosition());

      //速度差
      BVector2f s = new BVector2f();
      s.set(target.getVelocity());
      s.sub(getVelocity());

      //予測時間算出
      float t = v.getLength()/s.getLength();

      // The lead time t is distance over relative speed; for example, 100 units apart with a
      // relative speed of 5 gives t = 20, so the aim point is the target's position plus 20 times
      // its velocity.
      BVector2f vec = new BVector2f();
      vec.set(target.getPosition());
      // When distance and relative speed are both zero, t is NaN and the aim point falls back to
      // the target's current position.
      if(!Float.isNaN(t))vec.scaleAdd(t, target.getVelocity());
      vec.sub(getPosition());

      double angle = BVector2f.getAngle(getVelocity(), vec);
      // A NaN angle, such as from a zero velocity, skips steering for this step.
      if(Double.isNaN(angle)) return false;

      // The turn is clamped to plus or minus aim_angle; rotating the current velocity changes only
      // its heading and keeps the missile's speed.
      if(angle>aim_angle){
        angle = aim_angle;
      }else if(angle<-aim_angle){
        angle = -aim_angle;
      }
      vec.set(getVelocity());
      vec.rotate(angle);

      BVector2f dir = new BVector2f(vec);
      dir.normalize();
      // The rotated velocity, with its unit vector as the direction, is applied at the current
      // time.
      eventHandler.move(currenttime,currenttime, this, getPosition(), vec, dir);
      return true;
    }
    return false;
  }
  
  public void eventCollisition(EventHandler eventHandler, BStage bstage, Body target){
    // Missiles from the same owner pass through each other.
    if(target.getType()==BStageDM.TYPE_HOMING1){
      BodyHoming bom = (BodyHoming) target;
      if(getOwner() ==bom.getOwner()) return;
    }
    
    // The owner is never hit. Any other body reaching this handler sets off the explosion, and
    // only living bodies also take DAMAGE.
    if(target!=owner){
      long currenttime = bstage.getCurrentTime();
      if(target.isState(STATE_LIFE)) eventHandler.armor(currenttime,currenttime,target,getOwner(),BodyArmorEvent.SUB,DAMAGE);
      eventHandler.smallAction(currenttime, currenttime, this, ACTION_BOMB);
    }
  }
  
  public void eventStateChange(EventHandler eventHandler, BStage bstage,byte type,int state){
    //explodes when state bit 2 changes (type 0 or 1)
    if(type==SET||type==ENABLE){
      if((state&STATE_DEAD)==STATE_DEAD){
        long currenttime = bstage.getCurrentTime();
        eventHandler.smallAction(currenttime, currenttime, this, ACTION_BOMB);
      }
    }
  }
  
  public void eventPush(EventHandler eventHandler, BStage bstage, Body target){
    // A kicking player sends the missile straight away from itself at the player's maximum speed;
    // coincident positions are ignored.
    if(target.getType()==BStageDM.TYPE_PLAYER1 && (target.getOption(BodyPlayer.OPTION_WEAPON)&BodyPlayer.WEAPON_KICK)==BodyPlayer.WEAPON_KICK){
      long currenttime = bstage.getCurrentTime();
      BVector2f v = new BVector2f(getPosition());
      v.sub(target.getPosition());
      if(v.isZeroVector()) return;
      v.normalize();
      v.scale(target.getMaxSpeed());
      
      eventHandler.move(currenttime, currenttime, this, getPosition(), v,v);
    }
  }
  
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
  /**
   * Items never pass the intersection filter.
   */
  public boolean isCheckIntersectWith(Body target){
    if(target.getType()==BStageDM.TYPE_ITEM) return false;
    return true;
  }
  public Body getOwner() {
    return owner;
  }
  public void setOwner(Body owner) {
    this.owner = owner;
  }
  /**
   * Presets the target so the first aim step can skip the search, as long as the target is inside
   * the cone.
   */
  public void setTarget(Body target){
    this.target = target;
  }
  
}
