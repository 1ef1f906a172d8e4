/*
 * A bomb body that slides when kicked, stops on collidable bodies and turns into a fire when it
 * dies or receives its explode action. A dead-state change raises ACTION_BOMB, and eventAction()
 * then swaps the bomb for a BodyFire sized from the bomb's fire option and schedules that fire's
 * removal BOMFIRE_DERAY later. A player carrying the kick weapon pushes the bomb away at the
 * player's top speed. On the client it draws a two-frame animation rotated to its direction and
 * plays a sound when it explodes.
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

public class BodyBomb extends Body {
    public static final byte OPTION_FIRE = 0;

    /**
     * Damage given to the fire the bomb leaves; that fire lasts BOMFIRE_DERAY after the blast.
     */
    public static final int FIRE_DAMAGE = 30;
    public static final int BOMFIRE_DERAY = 3000;

    public static final byte ACTION_BOMB = 0;
    public static final byte ACTION_STOP = 1;

    /**
     * Passed on to the fire spawned by the blast.
     */
    private Body owner;

    public BodyBomb() {
        super(BStageDM.TYPE_BOMB1, 1);

        setOption(OPTION_FIRE, getOption(OPTION_FIRE));
        setShape(new BShape(BStageDM.BOM_WIDTH));

        setArmor(1);
        enableState(STATE_LIFE);
    }

    public boolean hasName() {
        return false;
    }

    public boolean hasVariableBCircle() {
        return false;
    }

    public boolean hasScore() {
        return false;
    }

    public boolean hasArmorReport() {
        return false;
    }

    public void drawCharacter(Graphics g, long currenttime, CharacterImageBundle cib, EffectBundle eb) {
        CharacterImage characterImage = getCharacterImage();
        if (characterImage==null) {
            return;
        }
        
        int offsetx = characterImage.getWidth()/2;
        int offsety = characterImage.getHeight()/2;
        
        int x = 0;
        int y = 0;

        // The frame index flips between two images of set 7 once every ANIMINTERVAL since the last
        // state change.
        int n = (int)(currenttime - getLastStateChange())/DataManager.ANIMINTERVAL;
        Image img = characterImage.getImages(7)[n%2];
        
        BVector2f v = new BVector2f(getDirection());
        v.normalize();
        float l = v.getLength();
        // The angle is measured from the +y axis and mirrored when x is positive, so it covers a
        // full turn. Direction (1,0) gives acos(0)=π/2 and then 2π-π/2=3π/2, direction (0,1) gives
        // 0, and a non-positive length falls back to 0.
        double rad;
        if (l>0) {
            rad = Math.acos(v.y/l);
            if (v.x>0) {
                rad = Math.PI*2-rad;
            }
        } else {
            rad = 0;
        }
        
        // Rotates about the image centre and draws it centred on the graphics origin.
        AffineTransform at = new AffineTransform();
        at.setToTranslation(x, y);
        at.rotate(rad);
        at.translate(-offsetx, -offsety);
        
        Graphics2D g2 = (Graphics2D)g;
        g2.drawImage(img, at, null);
    }

    /**
     * Plays the fire sound, placed relative to bufferCenter, when the bomb's explode action
     * reaches the client.
     */
    public void actionForClient(BodyEvent be, ClientBody mybody, CharacterImageBundle cib, EffectBundle eb, BUserInterface userinterface,
            long currenttime, BVector2f bufferCenter) {
        if (be instanceof BodyActionEvent) {
            BodyActionEvent bae = (BodyActionEvent)be;
            if (bae.getAction()==ACTION_BOMB) {
                userinterface.getBAudio().playSE(BStageDM.SOUND_FIRE, 0, bufferCenter, getPosition());
            }
        }
    }

    public boolean eventAction(EventHandler eventHandler, BStage bstage, BVector2f actionTarget, BodyActionEvent bae) {
        long currenttime = bstage.getCurrentTime();
        
        if (bae.getAction()==ACTION_BOMB) {
            // Replace the bomb with a fire that lasts BOMFIRE_DERAY ms
            BVector2f p = new BVector2f(getPosition());
            BodyFire fire = new BodyFire();
            fire.setOwner(getOwner());
            fire.setOption(BodyFire.OPTION_SIZE, getOption(OPTION_FIRE));
            fire.setShape(new BShape(BodyFire.calcRadius(getOption(OPTION_FIRE))));
            fire.setDamage(FIRE_DAMAGE);
            fire.setPosition(p);
            
            // The bomb leaves and the fire arrives at the same time, and the fire's removal is
            // queued in the same call for BOMFIRE_DERAY later.
            eventHandler.delete(currenttime, currenttime, this);
            eventHandler.add(currenttime, currenttime, fire);
            eventHandler.delete(currenttime, currenttime+BOMFIRE_DERAY, fire);
            
            return true;
        } else if (bae.getAction()==ACTION_STOP) {
            // Stops the bomb where it is and keeps its facing.
            eventHandler.move(currenttime, currenttime, this, getPosition(), new BVector2f(0,0), getDirection());
            return true;
        }
        
        return false;
    }
    
    /**
     * Takes on the velocity of any collidable body it meets, so a body at rest brings the bomb to
     * rest.
     */
    public void eventCollisition(EventHandler eventHandler, BStage bstage, Body target) {
        if (target.isState(STATE_COLLIDABLE)) {
            long currenttime = bstage.getCurrentTime();
            eventHandler.move(currenttime, currenttime, this, getPosition(), target.getVelocity(), getDirection());
        }
    }
    
    /**
     * A SET or ENABLE change whose state value carries the dead bit makes the bomb explode through
     * ACTION_BOMB at the current time.
     */
    public void eventStateChange(EventHandler eventHandler, BStage bs, byte prevType, int prevState) {
        if ((prevType==SET) || (prevType==ENABLE)) {
            if ((prevState&STATE_DEAD)==STATE_DEAD) {
                long currenttime = bs.getCurrentTime();
                eventHandler.smallAction(currenttime, currenttime, this, ACTION_BOMB);
            }
        }
    }

    public void eventPush(EventHandler eventHandler, BStage bstage,
            Body target) {
        // Only a player with the kick weapon bit pushes: the bomb moves away from that player at
        // the player's max speed and faces the same way. A bomb at (10,0) with the player at (0,0)
        // and max speed 3 gets velocity (3,0), and coincident positions leave it unmoved.
        if ((target.getType()==BStageDM.TYPE_PLAYER1)&&((target.getOption(BodyPlayer.OPTION_WEAPON)&BodyPlayer.WEAPON_KICK)==BodyPlayer.WEAPON_KICK)) {
            long currenttime = bstage.getCurrentTime();
            BVector2f v = new BVector2f(getPosition());
            v.sub(target.getPosition());
            if (!v.isZeroVector()) {
                v.normalize();
                v.scale(target.getMaxSpeed());
                eventHandler.move(currenttime, currenttime, this, getPosition(), v, v);
            }
        }
    }
    

    /**
     * Walls and soft walls are the types that block its movement.
     */
    public byte[] getCheckCollidType() {
        return new byte[]{BStageDM.TYPE_WALL1, BStageDM.TYPE_SOFTWALL};
    }

    public byte[] getCheckIntersectType() {
        return new byte[]{BStageDM.TYPE_WALL1, BStageDM.TYPE_PLAYER1, BStageDM.TYPE_MISSILE1,
                BStageDM.TYPE_FIRE1, BStageDM.TYPE_SOFTWALL, BStageDM.TYPE_BOMB1, BStageDM.TYPE_SLUG1,
                BStageDM.TYPE_HOMING1, BStageDM.TYPE_CLUSTERBOMB};
    }

    public boolean isCheckCollidWith(Body target) {
        return false;
    }

    /**
     * Every target except an item is checked for intersection.
     */
    public boolean isCheckIntersectWith(Body target) {
        if (target.getType()==BStageDM.TYPE_ITEM) {
            return false;
        } else {
            return true;
        }
    }


    public Body getOwner() {
        return owner;
    }

    public void setOwner(Body owner) {
        this.owner = owner;
    }
}
