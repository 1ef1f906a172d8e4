/*
 * Body keeps one game object's shared state: position, velocity, unit direction, shape, bit-flag
 * state, armor, score, an int option array, energy and an action lock. update moves the body along
 * its velocity, recharges energy and counts the lock down. It wraps the body into the stage only
 * when isLoopPosition allows. Subclasses change behaviour by overriding the has* switches, the
 * energy and lock getters, the collision type lists and the empty event hooks. outputData and
 * inputData write and read the same fields in the same order, so both ends need the same switches
 * and option count.
 */
package obvifen.common;

import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BMath;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Body {
	//以下state
	public static final int STATE_DEAD       = 1 << 1; /** 死亡状態 */
	public static final int STATE_COLLIDABLE = 1 << 2; /** このフラグがONのとき，衝突処理対象となる */
	public static final int STATE_INVISIBLE  = 1 << 3; /** 非表示状態フラグ */
	public static final int STATE_FIREWALL   = 1 << 4; /** ファイアーウォール状態 */
	public static final int STATE_LIFE       = 1 << 5;
	public static final int STATE_WIN        = 1 << 6; /** WINした状態 */
	public static final int STATE_MARKER     = 1 << 7;

	//stateの変更方法
	public static final byte SET = 0;
	/**
	 * SET, ENABLE and DISABLE name the three ways a state value can be applied, matching setState,
	 * enableState and disableState.
	 */
	public static final byte ENABLE = 1;
	public static final byte DISABLE = 2;
	
	/**
	 * Time in ms of the last state change; drawCharacter counts animation frames from it.
	 */
	private long lastStateChange;
	private String name = "";
	private BVector2f position = new BVector2f();
	private BVector2f velocity = new BVector2f();
	private BVector2f direction = new BVector2f();
	private BShape shape = new BShape();
	private byte type;
	private long lastupdate;
	private BStage bstage;
	private int id = -1;
	private int state = 0;
	private int armor = 100;
	private int score = 0;
	/**
	 * Its length is fixed by the constructor's optionNum, except that setWithoutPosition
	 * reallocates it to the source's length; indices are option types.
	 */
	private int options[];
	private CharacterImage characterImage;
	
	private int imageMode = 7;
	
	private long lastMessageChange;
	private String message = "";
	private boolean animLoop = true;  /** アニメーションのループフラグ */
	
	
	/**
	 * update counts it down and clamps it at 0; setActionLock and addActionLockEnergy raise it.
	 */
	private int actionLock = 0; /** 行動不可能時間。行動を起こしても残り時間が0msより大きい時は，その行動はキャンセルされる*/
	/**
	 * update recharges it at getEnergyCharge per second and caps it at getMaxEnergy;
	 * addActionLockEnergy adds to it with no bounds check.
	 */
	private float energy = 0; /** エネルギー。 */
	
	
	/**
	 * hasName, hasState, hasArmor, hasOption, hasScore and hasVariableBCircle decide whether
	 * outputData writes and inputData reads the matching field; overriding one changes the stream
	 * layout in both directions.
	 */
	public boolean hasName() {
	  return true;
	}
	
	public boolean hasVariableBCircle() {
	  return true;
	}
	
	public boolean hasState() {
	  return true;
	}
	
	public boolean hasArmor() {
	  return true;
	}
	
	public boolean hasArmorReport() {
	  return true;
	}
	
	public boolean hasOption() {
	  return true;
	}
	
	public boolean hasScore() {
    return true;
  }

	/**
	 * optionNum fixes the size of the option array; the other fields start as id -1, armor 100,
	 * state 0, and an empty name and message.
	 */
	public Body(byte type, int optionNum) {
		this.type = type;
		this.options = new int[optionNum];
	}

	/**
	 * Copies every field from body into this one. This body keeps its own vector and shape objects
	 * and sets them from the source's values, taking only the radius of the shape, while
	 * characterImage and bstage become shared references. Because setPosition runs before
	 * setBstage, any wrapping uses this body's previous stage. The source's option array must be
	 * at least as long as this one's.
	 */
	public void set(Body body) {
		System.arraycopy(body.getOptions() , 0, options , 0,options.length);
		setCharacterImage(body.getCharacterImage());
		
		this.setActionLock(body.getActionLock());
		this.setEnergy(body.getEnergy());
		
		setLastStateChange(body.getLastStateChange());
		setName(body.getName());
		setPosition(body.getPosition());
		setVelocity(body.getVelocity());
		setDirection(body.getDirection());
		getShape().setRadius(body.getShape().getRadius());
		setType(body.getType());
		setBstage(body.getBstage());
		setID(body.getID());
		setState(body.getState());
		setArmor(body.getArmor());
		setScore(body.getScore());
		setCharacterImage(body.getCharacterImage());
		setMessage(body.getLastMessageChange(), body.getMessage());
		setActionLock(body.getActionLock());
		setEnergy(body.getEnergy());
		this.lastupdate = body.lastupdate;
		
		System.arraycopy(body.options , 0, this.options , 0,options.length);
		this.imageMode = body.imageMode;
		this.animLoop = body.animLoop;
	}
	
	/**
	 * Like set, but leaves position, velocity and direction untouched and resizes this body's
	 * option array to the source's length, so the option count can change.
	 */
	public void setWithoutPosition(Body body) {
		System.arraycopy(body.getOptions() , 0, options , 0,Math.min(options.length, body.options.length));
		setCharacterImage(body.getCharacterImage());
		
		this.setActionLock(body.getActionLock());
		this.setEnergy(body.getEnergy());
		
		setLastStateChange(body.getLastStateChange());
		setName(body.getName());
		getShape().setRadius(body.getShape().getRadius());
		setType(body.getType());
		setBstage(body.getBstage());
		setID(body.getID());
		setState(body.getState());
		setArmor(body.getArmor());
		setScore(body.getScore());
		setCharacterImage(body.getCharacterImage());
		setMessage(body.getLastMessageChange(), body.getMessage());
		setActionLock(body.getActionLock());
		setEnergy(body.getEnergy());
		this.lastupdate = body.lastupdate;
		
		options = new int[body.options.length];
		System.arraycopy(body.options , 0, this.options , 0,options.length);
		this.imageMode = body.imageMode;
		this.animLoop = body.animLoop;
	}
	
	public long getLastUpdate() {
		return lastupdate;
	}
	
	/**
	 * Resets the time base for the next update; lastupdate starts at 0, so without this the first
	 * update treats all time since 0 as elapsed.
	 */
	public void setCurrentTime(long currenttime) {
		lastupdate = currenttime;
	}
	
	/**
	 * Wraps each coordinate into the stage size with %, which keeps the sign of the dividend: with
	 * width 800, x 850 becomes 50 and x -30 becomes -30 + 800 = 770. A value exactly equal to the
	 * size is left as is, and without a stage nothing happens.
	 */
	private void checkPosition() {
		if (bstage == null) return;
		if(position.x > bstage.getSize().x) {
			position.x = position.x % bstage.getSize().x;
        } else if(position.x < 0){  
        	position.x = position.x % bstage.getSize().x + bstage.getSize().x;
        }

		if(position.y > bstage.getSize().y ) {
        	position.y = position.y % bstage.getSize().y;
        } else if(position.y < 0 ){
        	position.y = position.y % bstage.getSize().y + bstage.getSize().y;
        }
	}
	 
	/**
	 * 壁をループさせるかどうか
	 */
	
	public boolean isLoopPosition() {
		return false;
	}
	
	/*  基本的な移動処理，エネルギーの回復，行動不可能時間の減少を行う */
	public void update(long currenttime) {
	  // dl is the elapsed time in ms for the action lock, and d is the same span in seconds for
	  // velocity and energy: 50 ms with velocity.x 100 and a charge of 2 moves x by 5 and adds 0.1
	  // energy.
	  long dl = currenttime - this.lastupdate;
		float d = (currenttime - lastupdate) * 0.001f;
		
		lastupdate = currenttime;
		position.x += velocity.x * d;
		position.y += velocity.y * d;
		// isLoopPosition returns false here, so by default update can carry a body outside the
		// stage even though setPosition wraps.
		if (isLoopPosition()) checkPosition();
		
		energy += getEnergyCharge() * d;
		if (energy > getMaxEnergy()) energy = getMaxEnergy();
		
		actionLock -= dl;
		if (actionLock < 0) actionLock = 0;
	}

	
	/**
	 * @return ある状態（DEAD,COLLIDABLEなど）になった時間（ms）
	 */
	public long getLastStateChange() {
		return lastStateChange;
	}
	
	public void setLastStateChange(long lastStateChange) {
		this.lastStateChange = lastStateChange;
	}
	
	public void setVelocity(BVector2f velocity) {
		this.velocity.set(velocity);
	}

	/**
	 * Returns the live vector, so changing it changes this body; the same holds for getPosition,
	 * getDirection, getShape and getOptions.
	 */
	public BVector2f getVelocity() {
		return velocity;
	}
	
	/**
	 * Wraps into the stage whenever one is set, regardless of isLoopPosition.
	 */
	public void setPosition(BVector2f position) {
		this.position.set(position);
		checkPosition();
	}

	public BVector2f getPosition() {
		return position;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public BShape getShape() {
		return shape;
	}
	
	public void setShape(BShape shape) {
		this.shape = shape;
	}
	
	public byte getType() {
		return type;
	}
	
	public void setType(byte type) {
		this.type = type;
	}
	
	public int getID() {
		return id;
	}
	
	public void setID(int id) {
		this.id = id;
	}
	
	/**
	 * stateを与える。前のstateはオーバーライトされるので注意。
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * 現在のstateに対し，引数のstateをORする。
	 * @param state
	 */
	public void enableState(int state) {
		this.state |= state; 
	}
	
	/**
	 * 現在のstateに対し，引数のstateを否定したものをANDする。（つまり，引数で与えたstateがTRUEの所は強制的にFALSEになる。）
	 * @param state
	 */
	public void disableState(int state) {
		this.state &= ~state; 
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * 与えたstateがすべてたっていればtrue
	 * 
	 * @param state
	 */
	public boolean isState(int state) {
		// True only if every bit of the argument is set: with state COLLIDABLE|INVISIBLE,
		// isState(COLLIDABLE) is true and isState(COLLIDABLE|DEAD) is false; an argument of 0 is
		// always true.
		return ((this.state & state) == state);
	}

	public int[] getOptions() {
		return this.options;
	}
	
	public void setOption(int type,int value){
		this.options[type] = value;
	}
	
	public int getOption(int type){
		return options[type];
	}
	
	public int getArmor() {
		return armor;
	}
	
	public int getScore() {
		return score;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	public void setArmor(int armor) {
		this.armor = armor;
	}
	
	/**
	 * Draws the frame centred on the Graphics origin, so where it lands depends on the transform
	 * the caller has set; without a character image nothing is drawn.
	 */
	public void drawCharacter(Graphics g, long currenttime, CharacterImageBundle cib, EffectBundle eb) {
		
		if (characterImage == null) return;
	
		int offsetx = characterImage.getWidth() / 2;
		int offsety = characterImage.getHeight() / 2;
		
	    int x = 0;
	    int y = 0;
	      
	    x -= offsetx;
	    y -= offsety;
		
		// The frame index is the ms since the last state change divided by ANIMINTERVAL; with an
		// interval of 100, 350 ms gives frame 3. The int cast applies to the difference before
		// dividing.
		int n = (int)(currenttime - this.getLastStateChange()) / DataManager.ANIMINTERVAL;
	    Image img = characterImage.getImages(this, n);
	    g.drawImage(img, x, y, null);
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(long lastMessageChange,String message) {
		this.lastMessageChange = lastMessageChange;
		this.message = message;
	}
	public long getLastMessageChange() {
		return lastMessageChange;
	}
	public CharacterImage getCharacterImage() {
		return characterImage;
	}
	public void setCharacterImage(CharacterImage characterImage) {
		this.characterImage = characterImage;
	}
	public BStage getBstage() {
		return bstage;
	}
	public void setBstage(BStage bstage) {
		this.bstage = bstage;
	}
	
	public float getMaxSpeed(){
		return 0.0f;
	}
	public BVector2f getDirection() {
		return direction;
	}
	/**
	 * A zero vector cannot be normalised, so it becomes (0, 1); any other input is passed to
	 * normalize.
	 */
	public void setDirection(BVector2f direction) {
		this.direction.set(direction);
		if (this.direction.isZeroVector()) this.direction.set(0, 1);
		else this.direction.normalize();
	}
	
	
	/**
	 * 自分と衝突判定する必要があるタイプ
	 */
	abstract public byte[] getCheckCollidType() ;
	
	/**
	 * 自分と当たり判定する必要があるタイプ
	 */
	abstract public byte[] getCheckIntersectType() ;
	
	/**
	 * With this default, a target lacking the COLLIDABLE bit is never checked for collision.
	 */
	public boolean isCheckCollidWith(Body target) {
		if (!target.isState(STATE_COLLIDABLE)) return false;
		return true;
	}
	
	public boolean isCheckIntersectWith(Body target) {
		return true;
	}
	
	/**
	 * pushイベントを報告するかどうか
	 */
	public boolean doPushReport() {
		return true;
	}
	
	/**
	 * クライアントにおいてBodyアクションを行う
	 * @param bodyEvent
	 * @param mybody
	 * @param cib
	 * @param eb
	 * @param ui
	 * @param currenttime
	 * @param bufferCenter
	 */
	public void actionForClient(BodyEvent bodyEvent,ClientBody mybody, CharacterImageBundle cib, EffectBundle eb,
            BUserInterface ui, long currenttime , BVector2f bufferCenter) {
	    
	}
	
	/**
	 * 体が何かに当たった時
	 */
	public void eventCollisition(EventHandler eventHandler,BStage bstage,Body target){
	}
	
	/**
	 * pushイベントが起こった時
	 */
	public void eventPush(EventHandler eventHandler,BStage bstage,Body target){
	}
	
	/**
	 * アクションをする
	 */
	public boolean eventAction(EventHandler eventHandler,BStage bstage,BVector2f position,BodyActionEvent bodyAction){
		return false; // 何もしない
	}
	
	/**
	 * 自身がもっていたオプションが変化した時
	 */
	public void eventOptionChange(EventHandler eventHandler,BStage bstage,int type,int value){
	}
	

	/**
	 * armorが変化した時
	 * @param eventHandler
	 * @param bstage
	 * @param from
	 * @param type
	 * @param value
	 */
	public void eventArmorChange(EventHandler eventHandler,BStage bstage,Body from,int type,int value){
		
	}
	
	/**
	 * 他の体のarmorに影響を与える時
	 * @param eventHandler
	 * @param bstage
	 * @param to
	 * @param type
	 * @param value
	 */
	public void eventChangeOthersArmor(EventHandler eventHandler,BStage bstage,Body to,int type,int value){
		
	}
	
	
	
	
	/**
	 *	自分のstateが変わった場合に呼ばれる
	 * @param eventHandler
	 * @param bstage
	 * @param type - enable ,disable,set
	 * @param state
	 */
	public void eventStateChange(EventHandler eventHandler,BStage bstage,byte type,int state){
		
	}
	
	/**
	 * 追加される際に呼ばれる   
	 * @param eventHandler
	 */
	
	public void eventAdd(EventHandler eventHandler,BStage bstage){
		
	}
	
	/**
	 * 削除される際に呼ばれる
	 * @param eventHandler
	 */
	public void eventRemove(EventHandler eventHandler,BStage bstage){
		
	}
	
	public void eventCommand(EventHandler eventHandler,BStage bstage,String command){
	
	}
	
	
	/**
	 * stageに追加されるときに呼ばれるメソッド
	 * @param bstage
	 */
	public void preAdd(BStage bstage) {
		// do nothing;
	}
	
	 public boolean isAnimLoop(){
       return animLoop;
     }     
     
     
     public void setAnimLoop(boolean animLoop){
       this.animLoop = animLoop;
     }
     
     /**
      * 行動ID毎の行動不可能時間を返す。
      * @param action
      */
     public short getActionLockTime(byte action) {
       return 0;
     }
     
     /**
      * 行動ID毎のエネルギー消費量を返す。*/
     public float getEnergyConsumption(byte action) {
       return 0;
     }
     
     public float getEnergyCharge() {
       return 0;
     }
     
     public float getMaxEnergy() {
       return 0;
     }
     
     public int getActionLock() {
       return actionLock;
     }
     
     public void setActionLock(int actionLock) {
       this.actionLock = actionLock;
     }
     
     /**
      * アクションを起こしてよいかどうか判定するのに使います
      * 渡すactionlock、energyはすでに反映済みのものを使う。
      * @param action
      * @param energy
      * @param actionlock
      */
     public boolean isActionableForClient(byte action, float energy, int actionlock) {
       boolean flag = true;
      
       if (energy < getEnergyConsumption(action)) flag = false;
       if (actionlock > 0) flag = false;
       return flag;
     }
     
     /**
      * Adds both amounts with no clamping; the next update caps energy and floors the lock at 0.
      */
     public void addActionLockEnergy(float energy, int actionLock) {
       this.actionLock += actionLock;
       this.energy += energy;
       
     }
     
     public float getEnergy() {
       return energy;
     }
     
     public void setEnergy(float energy) {
       this.energy = energy;  
     }
     
     
 	/**
 	 * 与えた位置と形状がこのbodyと交差しているか判定する
 	 * @param pos
 	 * @param shape
 	 */
 	public boolean isInSite(BVector2f pos,BShape shape) {
 		return BMath.isIntersect(pos, shape, getPosition(), getShape());
 	}
     
     /**
      * Field order is name, ID, state, armor, options, position, velocity, direction, score,
      * shape. ID, state, armor and each option are cut to 16-bit shorts, and direction is packed
      * into one byte.
      */
     public void outputData(DataManager dm, DataOutputStream out) throws IOException {
     	
     	if (hasName()) out.writeUTF(getName());
		out.writeShort(getID());
		if (hasState()) out.writeShort(getState());
		if (hasArmor()) out.writeShort(getArmor());
		if (hasOption()) {
			int[] bs = getOptions();
			for (int i = 0; i < bs.length; i++)
				out.writeShort(bs[i]);
		}
		dm.outputData(out, getPosition());
		dm.outputData(out, getVelocity());
		out.writeByte(DataManager.convBVectorToByte(getDirection()));
		if (hasScore()) out.writeInt(getScore());
		if (hasVariableBCircle()) dm.outputData(out, getShape());
		
     }

     
     /**
      * outputDataで書き出したデータを読み込む
      * @param dm
      * @param in
      * @throws IOException
      */
     
     public void inputData(DataManager dm, DataInputStream in) throws IOException  {
    
    	// Must mirror outputData's order. readShort sign-extends, so an ID of 40000 reads back as
    	// -25536. Options are read using this body's own option length. The NaN checks throw after
    	// earlier fields are already applied, leaving a partial update, and position is set
    	// directly without stage wrapping.
    	if (hasName()) setName(in.readUTF());
		setID(in.readShort());
		if (hasState()) setState(in.readShort());
		if (hasArmor()) setArmor(in.readShort());
		if (hasOption()) {
			int[] bs = new int[options.length];
			for (int i = 0; i < bs.length; i++)
				bs[i] = in.readShort();
			System.arraycopy(bs, 0, options, 0, options.length);
		}
		BVector2f temp = dm.inputBVector2d(in);
		if (Float.isNaN(temp.x) || Float.isNaN(temp.y)) throw new IOException("Broken data");
		getPosition().set(temp);
		temp = dm.inputBVector2d(in);
		if (Float.isNaN(temp.x) || Float.isNaN(temp.y)) throw new IOException("Broken data");
		getVelocity().set(temp);
		
		temp = DataManager.convByteToBVector(in.readByte());
		if (Float.isNaN(temp.x) || Float.isNaN(temp.y)) throw new IOException("Broken data");
		getDirection().set(temp);
		if (hasScore()) setScore(in.readInt());

		if (hasVariableBCircle()) setShape(dm.inputBShape(in));
    
     }
}
