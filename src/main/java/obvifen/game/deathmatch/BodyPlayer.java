/*
 * Runs a deathmatch player: turns action requests into projectile bodies, handles death and
 * respawn, tracks morale, and on the client picks sounds, effects and a rotated sprite frame.
 * eventAction checks the body's state, builds projectiles from the option values and queues them
 * on the EventHandler with future times. eventStateChange reacts to STATE_DEAD by dropping items,
 * scheduling the respawn timeline and changing scores. The armor hooks feed OPTION_MORALE, which
 * the morale attacks spend in steps of 100. outputData and inputData must write and read the same
 * fields in the same order.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.EventHandler;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyAddEvent;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyDeleteEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.event.BodyMessageEvent;
import obvifen.common.event.BodyOptionEvent;
import obvifen.common.event.BodyStateEvent;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Player body whose five option slots (OPTION_FIRE to OPTION_MORALE) hold fire power, charge,
 * speed, weapon bits and morale; actionMode and lastAttacked are the only extra per-body state
 * besides the two warning timestamps.
 */
public class BodyPlayer extends ClientBody{
	//////////////////////////////////定数//////////////////////////////////
	//ボディのオプション種類
	//発射可能タマ数
	public static final byte OPTION_FIRE=0;
	//エネルギーチャージ段階
	public static final byte OPTION_CHARGE=1;
	//チェイスタイプ親機の移動速度
	public static final byte OPTION_SPEED=2;
	//ボディの保持武器
	public static final byte OPTION_WEAPON=3;
	//士気(ステータスではない)
	public static final byte OPTION_MORALE=4;

		//特殊状態
		//猛攻中
		public static final int STATE_FIERCEATTACK=0x00010000;


		//デフォルトのオプション以下
		public static final int DEFAULT_FIRE=1;
		/**
		 * getEnergyCharge computes (charge option + 5) * 10, so charge 0 gives 50 and charge 5
		 * gives 100.
		 */
		public static final int DEFAULT_CHARGE=5;
		/**
		 * getMaxSpeed computes 0.25 * (speed option + 16), so speed 0 gives 4.0 and speed 5 gives
		 * 5.25.
		 */
		public static final int DEFAULT_SPEED=16;
		public static final int MAX_FIRE=5;
		public static final int MAX_CHARGE=5;
		public static final int MAX_SPEED=5;
		/**
		 * Upper clamp applied to OPTION_MORALE in both armor hooks; each morale attack needs and
		 * spends 100 of it.
		 */
		public static final int MAX_MORALE=1000;
		//復活時の装甲
		public static final int DEFAULT_ARMOR=100;

		//アクションチャージ時間
		//ミサイル,ボム
		public static final int ACTIONLOCK_MISSILE=200;
		/**
		 * Lock times are returned as short by getActionLockTime, so any new value must stay within
		 * the short range.
		 */
		public static final int ACTIONLOCK_BOMB=200;

		public static final int ACTIONLOCK_SLUG=500;
		public static final int ACTIONLOCK_HOMING=500;
		//猛攻
		public static final int ACTIONLOCK_FIERCEATTACK=1000;
		public static final int ACTIONLOCK_BARRAGE=1000;
		public static final int ACTIONLOCK_CLUSTERBOMB=1000;
		public static final int ACTIONLOCK_PHALANX=1000;
		public static final int ACTIONLOCK_AVENGER=1000;

		//ボディのエネルギー
		public static final float MAX_ENERGY=100.0f;
		//エネルギー消費量
		//ミサイル,ボム
		public static final float CONSUMPTION_MISSILE=20.0f;
		public static final float CONSUMPTION_BOMB=20.0f;
		//スラッグ,スパイラル
		public static final float CONSUMPTION_SLUG=50.0f;
		public static final float CONSUMPTION_HOMING=50.0f;
		//猛攻
		public static final float CONSUMPTION_FIERCEATTACK=0.0f;
		/**
		 * Fierce attack costs no energy, so its only gate is the morale check in eventAction and
		 * isActionableForClient.
		 */
		public static final float CONSUMPTION_BARRAGE=50.0f;
		public static final float CONSUMPTION_CLUSTERBOMB=50.0f;
		public static final float CONSUMPTION_PHALANX=50.0f;
		public static final float CONSUMPTION_AVENGER=50.0f;

			//アクション種類
		//ミサイル
		public static final byte ACTION_MISSILE=0;
		//ボム
		public static final byte ACTION_BOMB=1;
		//スラッグ
		public static final byte ACTION_SLUG=2;
		//スパイラル
		public static final byte ACTION_HOMING=3;
		//猛攻
		public static final byte ACTION_FIERCEATTACK=4;
		//散弾
		public static final byte ACTION_BARRAGE=5;
		//クラスターボム
		public static final byte ACTION_CLUSTERBOMB=6;
		//ファランクス
		public static final byte ACTION_PHALANX=7;
		//復讐者
		public static final byte ACTION_AVENGER=8;

		//武器種類
		public static final int WEAPON_KICK=1;
		//ミサイルの移動速度
		public static final float SPEEDSCALE_MISSILE=1.8f;
		//ボムの移動速度
		public static final float SPEEDSCALE_BOMB=1.3f;
		//スラッグの移動速度
		public static final float SPEEDSCALE_SLUG=1.4f;
		//スパイラルの移動速度
		public static final float SPEEDSCALE_HOMING=1.5f;
	/////////////////////////////ボディ処理用変数//////////////////////////////////
		long showEnergyEmpty=0,showMoraleEmpty=0;

		//現在選択されている武器
		private byte actionMode=ACTION_MISSILE;

		/**
		 * Holds the other scoring player who last lowered this body's armor; starting as this
		 * means a death with no such hit costs this body one point instead of rewarding anyone.
		 */
		protected Body lastAttacked=this;

	/**
	 * Starts dead with full energy; eventAdd later clears STATE_DEAD and brings in STATE_LIFE
	 * after 3 s.
	 */
	public BodyPlayer(){
		super(BStageDM.TYPE_PLAYER1,5);
		setArmor(DEFAULT_ARMOR);
		setShape(new BShape(BStageDM.PLAYER_WIDTH));
		enableState(STATE_DEAD);
		setEnergy(getMaxEnergy());
	}
	/**
	 * Subclasses pass their own type and option count; the count must be at least 5 because option
	 * indices 0 to 4 are read here.
	 */
	protected BodyPlayer(byte type,int optionsize){
		super(type,optionsize);
		setArmor(DEFAULT_ARMOR);
		setShape(new BShape(BStageDM.PLAYER_WIDTH));
		enableState(STATE_DEAD);
		setEnergy(getMaxEnergy());
	}


/**bodyによりオーバーライド stageがループか否か*/
public boolean isLoopPosition(){
	return true;
}
/**このbodyが名前を持つか否か*/
public boolean hasName(){
	return true;
}
/**このbodyが姿勢変更可能(kickなど)*/
public boolean hasVariableBCircle(){
	return false;
}
/**このbodyがスコアを持つか*/
public boolean hasScore(){
	return true;
}



/**エフェクトとサウンド再生
 * stageがloopの場合目的との距離が調整される*/
public void actionForClient(BodyEvent bodyEvent,ClientBody mybody,CharacterImageBundle cib
				,EffectBundle eb,BUserInterface ui,long currenttime,BVector2f bufferCenter){
	// The four morale attacks add a flush effect on top of their sound; the switch below then maps
	// each action code to its sound.
	if(bodyEvent instanceof BodyActionEvent){
		BodyActionEvent bae=(BodyActionEvent)bodyEvent;
		if(bae.getAction()==ACTION_BARRAGE
			||bae.getAction()==ACTION_CLUSTERBOMB
			||bae.getAction()==ACTION_PHALANX
			||bae.getAction()==ACTION_AVENGER){
			EffectFlush effect=new EffectFlush(this,currenttime,40.0f);
			eb.putPostEffect(effect);
		}
		// -1 marks "no sound", so an action code outside 0 to 8 plays nothing.
		byte soundType=-1;
		switch(bae.getAction()){
			case ACTION_MISSILE:
				soundType=BStageDM.SOUND_MISSILE;
				break;
			case ACTION_BOMB:
				soundType=BStageDM.SOUND_BOMB;
				break;
			case ACTION_SLUG:
				soundType=BStageDM.SOUND_SLUG;
				break;
			case ACTION_HOMING:
				soundType=BStageDM.SOUND_HOMING;
				break;
			case ACTION_FIERCEATTACK:
				soundType=BStageDM.SOUND_FIERCEATTACK;
				break;
			case ACTION_BARRAGE:
				soundType=BStageDM.SOUND_BARRAGE;
				break;
			case ACTION_CLUSTERBOMB:
				// Cluster bomb reuses the ordinary bomb sound.
				soundType=BStageDM.SOUND_BOMB;
				break;
			case ACTION_PHALANX:
				soundType=BStageDM.SOUND_PHALANX;
				break;
			case ACTION_AVENGER:
				soundType=BStageDM.SOUND_AVENGER;
				break;
		}
		if(soundType!=-1)ui.getBAudio().playSE(soundType,0);

	}else if(bodyEvent instanceof BodyArmorEvent){
		BodyArmorEvent bae=(BodyArmorEvent)bodyEvent;
		if(bae.getType()==BodyArmorEvent.ADD){
			EffectHealth effect=new EffectHealth(this,EffectHealth.ARMOR,currenttime);
			eb.putPostEffect(effect);
			// The repair message goes only to the player who owns this body; the effect is shown
			// to everyone.
			if(this==mybody){
				ui.outputMessage(ui.translate("armor_is_repaired"));
			}
		}else if(bae.getType()==BodyArmorEvent.SUB){
			EffectHealth effect=new EffectHealth(this,EffectHealth.DAMAGE,currenttime);
			eb.putPostEffect(effect);
		}
	}else if(bodyEvent instanceof BodyAddEvent){
		ui.getBAudio().playSE(BStageDM.SOUND_LOGIN,0);
	}else if(bodyEvent instanceof BodyDeleteEvent){
		ui.getBAudio().playSE(BStageDM.SOUND_LOGOUT,0);
	}else if(bodyEvent instanceof BodyStateEvent){
		BodyStateEvent bse=(BodyStateEvent)bodyEvent;
		// Requires SET or ENABLE with the DEAD bit; because of the else-if, an event carrying both
		// DEAD and FIERCEATTACK shows only the death effects.
		if((bse.getType()==SET||bse.getType()==ENABLE)
			&&(bse.getState()&STATE_DEAD)==STATE_DEAD){
			// Passes bufferCenter and this body's position, unlike the unpositioned plays
			// elsewhere that use only the 0 argument.
			ui.getBAudio().playSE(BStageDM.SOUND_DOWN,0,bufferCenter,getPosition());
			ui.outputMessage(ui.translate("is_down",new String[]{getName()}));
			EffectBlast effect=new EffectBlast(getPosition(),getVelocity(),50,10.0f,currenttime);
			eb.putPreEffect(effect);
		}else if((bse.getType()==SET||bse.getType()==ENABLE)
			&&(bse.getState()&BodyPlayer.STATE_FIERCEATTACK)==BodyPlayer.STATE_FIERCEATTACK){
			EffectFierceAttack effect=new EffectFierceAttack(this,currenttime);
			eb.putPreEffect(effect);
		}
	}else if(bodyEvent instanceof BodyMessageEvent){
		BodyMessageEvent bme=(BodyMessageEvent)bodyEvent;
		// Type 3 is the plain chat message that eventCommand emits for text not starting with '/'.
		if(bme.getType()==3){
			ui.getBAudio().playSE(BStageDM.SOUND_CHAT,0);
		}
	}else if(bodyEvent instanceof BodyOptionEvent){
		BodyOptionEvent boe=(BodyOptionEvent) bodyEvent;
		byte type=boe.getType();
		if(type==OPTION_FIRE||type==OPTION_CHARGE||type==OPTION_SPEED){
			// Sound, effect and the owner's message come only when the level rises, not on the
			// reset to 0 at respawn.
			if(getOption(type)<boe.getValue()){
				ui.getBAudio().playSE(BStageDM.SOUND_ITEM,0,bufferCenter,getPosition());
				EffectHealth effect=new EffectHealth(this,EffectHealth.ITEM,currenttime);
				eb.putPostEffect(effect);
				if(this==mybody){
					if(type==OPTION_FIRE){
						ui.outputMessage(ui.translate("fire_is_rised"));
					}else if(type==OPTION_CHARGE){
						ui.outputMessage(ui.translate("charge_is_rised"));
					}else if(type==OPTION_SPEED){
						ui.outputMessage(ui.translate("speed_is_rised"));
					}
				}
			}

		}
	}
}

/**グラフィック描画
   * g2の原点を中心としてキャラクターを描く*/
  public void drawCharacter(Graphics g,long currenttime
		  	,CharacterImageBundle cib,EffectBundle eb){

		  // While not alive (dead or in the 3 to 6 s respawn window), n counts half animation
		  // intervals since the last state change; on even counts the method returns without
		  // drawing, which makes the body blink.
		  if(!isState(STATE_LIFE)){
			  //コンティニュー待機中は点滅
			  int n=(int)(currenttime-getLastStateChange())/(DataManager.ANIMINTERVAL/2);
			  if(n%2==0)return;
		  }
		  CharacterImage characterImage=getCharacterImage();
		  // A body without a loaded image is simply not drawn.
		  if(characterImage==null)return;

		  int offsetx=characterImage.getWidth()/2;
		  int offsety=characterImage.getHeight()/2;
		  int x=0;
		  int y=0;

		  // The frame index alternates every ANIMINTERVAL since the last state change, and
		  // imgs[n%2] relies on each image set having at least two frames.
		  int n=(int)(currenttime-getLastStateChange())/DataManager.ANIMINTERVAL;

		  Image[] imgs;


		  // Image choice follows the priority WIN, then DEAD, then moving, then standing.
		  if(isState(STATE_WIN)){

			  //ターゲット
			  imgs=characterImage.getImages(CharacterImage.WIN);
		  }else if(isState(STATE_DEAD)){
			  imgs=characterImage.getImages(CharacterImage.DEAD);
		  }else if(!getVelocity().isZeroVector()){
			  imgs=characterImage.getImages(CharacterImage.MOVEDOWN);
		  }else{
			  imgs=characterImage.getImages(CharacterImage.DOWN);
		  }

		  Image img=imgs[n%2];


		  // The angle is measured from +y with acos, and for x > 0 it is mirrored to 2π − angle;
		  // (0,1) gives 0, (−1,0) gives π/2 and (1,0) gives 3π/2.
		  BVector2f v=new BVector2f(getDirection());
		  v.normalize();
		  float l=v.getLength();
		  double rad;
		  if(l>0.0f){
			  rad=Math.acos(v.y/l);
			  if(v.x>0.0f){
				  rad=Math.PI*2-rad;
			  }
		  }else{
			  // When the direction's length is not positive, the sprite is drawn unrotated.
			  rad=0;
		  }
		  // Translate, rotate, then shift by half the image size, so the image turns about its
		  // centre, which lands on g's origin (x and y stay 0).
		  AffineTransform at=new AffineTransform();
		  at.setToTranslation(x,y);
		  at.rotate(rad);
		  at.translate(-offsetx,-offsety);

		  Graphics2D g2=(Graphics2D)g;
		  g2.drawImage(img,at,null);
  }


/**アクション処理
 * 作用:スコアやアクションロックは反映される*/
public boolean eventAction(
	  EventHandler eventHandler,BStage bstage,BVector2f position,BodyActionEvent event){
  // A body that is dead or has not yet regained STATE_LIFE cannot act, which covers the 3 s
  // between respawn and STATE_LIFE.
  if(isState(STATE_DEAD)||!isState(STATE_LIFE))return false;
  if (event.getAction()==ACTION_MISSILE) {
	// The aim vector runs from the event's position to its target, not from this body's current
	// position.
	long currenttime = bstage.getCurrentTime();
	//clickPositionからshotPositionまでの距離
	BVector2f vec = new BVector2f();
	vec.set(event.getTarget());
	vec.sub(event.getPosition());
	float distance=vec.getLength();
	// A zero-length aim rejects the missile, unlike slug and homing, which fall back to the facing
	// direction.
	if(distance==0.0f)return false;
	if(distance>BodyMissile.SHOOTING_RANGE)distance=BodyMissile.SHOOTING_RANGE;
	//弾速一定
	long interval=(long)(distance/(getMaxSpeed()*SPEEDSCALE_MISSILE)*1000.0f);
	vec.normalize();
	vec.scale(getMaxSpeed()*SPEEDSCALE_MISSILE);
	BodyMissile body = new BodyMissile();
	body.setOwner(this);
	body.setPosition(getPosition());
	// Projectile power is the fire option plus one, so a fresh player fires at power 1.
	body.setOption(BodyMissile.OPTION_FIRE,getOption(OPTION_FIRE)+1);
	body.setVelocity(vec);
	body.setDirection(vec);

	// The body is added first and its explode event is queued from the same current time.
	eventHandler.add(currenttime,currenttime,body);
	eventHandler.smallAction(currenttime,currenttime+interval,body,BodyMissile.ACTION_BOMB);
	return true;
  } else if(event.getAction() == ACTION_BOMB){
	long currenttime = bstage.getCurrentTime();
	BodyBomb body = new BodyBomb();
	body.setOwner(this);
	body.setPosition(getPosition());
	// Bomb power is fire option + 5, so a fresh player places a size-5 bomb.
	int size=getOption(OPTION_FIRE)+1+4;
	body.setOption(BodyBomb.OPTION_FIRE,size);
	//clickPositionからshotPositionまでの距離
	BVector2f vec = new BVector2f();
	vec.set(event.getTarget());
	vec.sub(event.getPosition());
	float distance=vec.getLength();
	// With a zero aim the bomb gets the zero vector as velocity and keeps the player's facing, so
	// it stays where it was placed.
	if(distance>0.0f){
		vec.normalize();
		body.setDirection(vec);
		vec.scale(getMaxSpeed()*SPEEDSCALE_BOMB);
		//弾速一定
		body.setVelocity(vec);
	}else{
		body.setVelocity(vec);
		body.setDirection(getDirection());
	}
	eventHandler.add(currenttime,currenttime,body);

	// Unlike the missile, the distance is not clamped; the stop event comes at arrival time (0 for
	// a zero aim) while the explosion is fixed at 3000 ms, so a long throw can be scheduled to
	// stop after it has exploded.
	long interval=(long)(distance/(getMaxSpeed()*SPEEDSCALE_BOMB)*1000.0f);
	eventHandler.smallAction(currenttime,currenttime+interval,body,BodyBomb.ACTION_STOP);
	eventHandler.smallAction(currenttime,currenttime+3000,body,BodyBomb.ACTION_BOMB);
	return true;
  } else if(event.getAction() == ACTION_SLUG){
	long currenttime = bstage.getCurrentTime();
	BodySlug body = new BodySlug();
	body.setOwner(this);
	body.setPosition(getPosition());
	// Slug armor grows with fire power: SLUG_ARMOR plus fire option times SLUG_ARMOR_INCREASE.
	body.setArmor(BodySlug.SLUG_ARMOR+getOption(OPTION_FIRE)*BodySlug.SLUG_ARMOR_INCREASE);
	body.setOption(BodySlug.OPTION_FIRE,getOption(OPTION_FIRE)+1);
	// Records the shooter in the slug's hit list before launch.
	body.putHit(this);
	//clickPositionからshotPositionまでの距離
	BVector2f vec = new BVector2f();
	vec.set(event.getTarget());
	vec.sub(event.getPosition());
	float distance=vec.getLength();
	// A zero aim falls back to the player's facing direction.
	if(distance==0.0f){
		vec.set(getDirection());
	}
	//弾速一定
	vec.normalize();
	body.setDirection(vec);
	vec.scale(getMaxSpeed()*SPEEDSCALE_SLUG);
	body.setVelocity(vec);

	eventHandler.add(currenttime,currenttime,body);
	eventHandler.smallAction(currenttime,currenttime+BodySlug.LIFE_TIME,body,BodySlug.ACTION_BOMB);
	return true;
  } else if(event.getAction() == ACTION_HOMING){
	long currenttime = bstage.getCurrentTime();
	BodyHoming body = new BodyHoming();
	body.setOwner(this);
	body.setPosition(getPosition());
	body.setOption(BodyHoming.OPTION_FIRE,getOption(OPTION_FIRE)+1);
	BVector2f vec = new BVector2f();

	vec.set(event.getTarget());
	vec.sub(event.getPosition());
	float distance=vec.getLength();
	//自機の位置を指定した場合は向いている方向へ
	if(distance==0.0f){
		vec.set(getDirection());
		distance=vec.getLength();
	}

	vec.normalize();
	body.setDirection(vec);
	vec.scale(getMaxSpeed()*SPEEDSCALE_HOMING);
	body.setVelocity(vec);

	//ホーミング対象
	Body[] bs=bstage.getBodysHasScore();
	Body aim_target=null;
	float d,d_max=Float.MAX_VALUE;
	for(int i=0;i<bs.length;i++){
		if(bs[i]==this)continue;
		d=BVector2f.getDistance(event.getTarget(),bs[i].getPosition());
		if(d_max>d){
			d_max=d;
			aim_target=bs[i];
		}
	}
	if(aim_target!=null
		  &&BVector2f.getDistance(getPosition(),aim_target.getPosition())
		  	<=5.0f){
	}
	body.setTarget(aim_target);

	eventHandler.add(currenttime,currenttime,body);
	// The first aim step happens after AIM_INTERVAL, and the explosion at LIFE_TIME, both counted
	// from now.
	eventHandler.smallAction(currenttime,currenttime+BodyHoming.AIM_INTERVAL,body,BodyHoming.ACTION_AIM);
	eventHandler.smallAction(currenttime,currenttime+BodyHoming.LIFE_TIME,body,BodyHoming.ACTION_BOMB);
	return true;
  }else if(event.getAction() == ACTION_FIERCEATTACK){
	// Activation needs 100 morale but does not spend it; the state lasts 30 s and morale is set to
	// 0 when it ends, while each morale attack during that time costs 100.
	if(getOption(OPTION_MORALE)>=100&&!isState(STATE_FIERCEATTACK)){
		long currenttime = bstage.getCurrentTime();
		eventHandler.state(currenttime,currenttime,this,ENABLE,STATE_FIERCEATTACK);
		eventHandler.state(currenttime,currenttime+30000,this,DISABLE,STATE_FIERCEATTACK);
		eventHandler.option(currenttime,currenttime+30000,this,OPTION_MORALE,0);
		return true;
	}
	return false;
  } else if(event.getAction() == ACTION_BARRAGE){
	// Morale attacks work only inside an active fierce attack and with at least 100 morale.
	if(getOption(OPTION_MORALE)>=100&&isState(STATE_FIERCEATTACK)){
		long currenttime = bstage.getCurrentTime();

		//clickPositionからshotPositionまでの距離
		BVector2f dir = new BVector2f(event.getTarget());
		// Aims from this body's current position to the target, falling back to the facing
		// direction, and gives up if both are zero.
		dir.sub(getPosition());
		if(dir.isZeroVector()){
			dir.set(getDirection());
			if(dir.isZeroVector())return false;
		}
		dir.normalize();

		//一発ずつ共通
		Body[][] missiles=new Body[24][];
		for(int i=0;i<24;i++){
			missiles[i]=new Body[2];
		}

		//ミサイルの移動範囲
		double rad_area=Math.PI/6.0;
		double rad_rank2=0.02181661564992912;

		BVector2f vec=new BVector2f();

		vec.set(dir);
		// The first fan starts at −(rad_area + rad_rank2) and turns by π/36 per missile, so rows 0
		// to 11 sweep from about −30° to +25° less the offset; at row 12 it restarts and repeats
		// the sweep.
		vec.rotate(-rad_area-rad_rank2);
		for(int i=0;i<24;i++){
			if(i==12){
				vec.set(dir);
				vec.rotate(-rad_area-rad_rank2);
			}
			float speedscale=SPEEDSCALE_MISSILE;
			BodyMissile body=new BodyMissile();
			body.setOwner(this);
			body.setArmor(11);
			body.setPosition(getPosition());
			body.setOption(BodyMissile.OPTION_FIRE,getOption(OPTION_FIRE)+1);
			body.setDirection(vec);
			//弾速一定
			body.setVelocity(vec);
			body.getVelocity().scale(getMaxSpeed()*speedscale);
			//発射位置補正,自分の弾に当たる事を防ぐ
			if(i%2==0){
				body.getPosition().scaleAdd(3.0f,vec);
			}else{
				body.getPosition().scaleAdd(4.0f,vec);
			}
			missiles[i][0]=body;

			// Explosion time is counted from now, not from each row's launch, so later rows fly up
			// to 1150 ms less.
			eventHandler.smallAction(currenttime,currenttime+BodyMissile.LIFE_TIME,body,BodyMissile.ACTION_BOMB);

			// Turns by π/36 (5°) after each missile.
			vec.rotate(rad_area/6.0);
		}

		vec.set(dir);
		// The second fan mirrors the first, starting on the opposite side and turning the other
		// way.
		vec.rotate(rad_area+rad_rank2);
		for(int i=0;i<24;i++){
			if(i==12){
				vec.set(dir);
				vec.rotate(rad_area+rad_rank2);
			}
			float speedscale=SPEEDSCALE_MISSILE;
			BodyMissile body=new BodyMissile();
			body.setOwner(this);
			body.setArmor(11);
			body.setPosition(getPosition());
			body.setOption(BodyMissile.OPTION_FIRE,getOption(OPTION_FIRE)+1);
			body.setDirection(vec);
			//弾速一定
			body.setVelocity(vec);
			body.getVelocity().scale(getMaxSpeed()*speedscale);
			//発射位置補正,自分の弾に当たる事を防ぐ
			if(i%2==0){
				body.getPosition().scaleAdd(3.0f,vec);
			}else{
				body.getPosition().scaleAdd(4.0f,vec);
			}
			missiles[i][1]=body;

			eventHandler.smallAction(currenttime,currenttime+BodyMissile.LIFE_TIME,body,BodyMissile.ACTION_BOMB);

			vec.rotate(-rad_area/6.0);
		}

		//50ms間隔で散弾
		for(int i=0;i<missiles.length;i++){
			eventHandler.multiAdd(currenttime,currenttime+i*50,missiles[i]);
		}

		// Morale is spent immediately, even though the missiles are still queued for later times.
		int morale=getOption(OPTION_MORALE)-100;
		eventHandler.option(currenttime,currenttime,this,OPTION_MORALE,morale);
		return true;
	}
	return false;
  } else if(event.getAction() == ACTION_CLUSTERBOMB){
	if(getOption(OPTION_MORALE)>=100&&isState(STATE_FIERCEATTACK)){
		long currenttime = bstage.getCurrentTime();

		BodyClusterBomb body=new BodyClusterBomb();
		body.setOwner(this);
		body.setPosition(getPosition());
		//パワー*2個になる
		body.setOption(BodyClusterBomb.OPTION_FIRE,
				(getOption(OPTION_FIRE)+1)*2);
		body.setOption(BodyClusterBomb.OPTION_MODE,BodyClusterBomb.MODE_DIFFUSION);
		//clickPositionからshotPositionまでの距離
		BVector2f vec = new BVector2f();
		vec.set(event.getTarget());
		vec.sub(event.getPosition());
		float distance=vec.getLength();
		if(distance>0.0f){
			vec.normalize();
			body.setDirection(vec);
			vec.scale(getMaxSpeed()*SPEEDSCALE_BOMB);
			//弾速一定
			body.setVelocity(vec);
		}else{
			body.setVelocity(vec);
			body.setDirection(getDirection());
		}
		eventHandler.add(currenttime,currenttime,body);

		// Same timing as the plain bomb: stop at arrival and explode at 3000 ms.
		long interval=(long)(distance/(getMaxSpeed()*SPEEDSCALE_BOMB)*1000.0f);
		eventHandler.smallAction(currenttime,currenttime+interval,body,BodyClusterBomb.ACTION_STOP);
		eventHandler.smallAction(currenttime,currenttime+3000,body,BodyClusterBomb.ACTION_BOMB);

		int morale=getOption(OPTION_MORALE)-100;
		eventHandler.option(currenttime,currenttime,this,OPTION_MORALE,morale);
		return true;
	}
	return false;
  } else if(event.getAction() == ACTION_PHALANX){
	if(getOption(OPTION_MORALE)>=100&&isState(STATE_FIERCEATTACK)){
		long currenttime = bstage.getCurrentTime();

		//clickPositionからshotPositionまでの距離
		BVector2f dir = new BVector2f(event.getTarget());
		dir.sub(getPosition());
		if(dir.isZeroVector()){
			dir.set(getDirection());
			if(dir.isZeroVector())return false;
		}
		dir.normalize();

		//スラッグの直線計算時につかうベクトル
		BVector2f dirV=new BVector2f(dir);
		// A quarter-turn of the aim direction, used to offset each slug sideways.
		dirV.rotate(Math.PI/2.0);

		BVector2f vec = new BVector2f();
		vec.set(dir);
		// 13 slugs launched 100 ms apart; the side offset p runs 0,1,…,6,5,…,0, so the first and
		// last leave from the player's position.
		for(int i=0;i<=12;i++){
			BodySlug slug=new BodySlug();
			slug.setOwner(this);
			slug.setPosition(getPosition());
			int p=i;
			if(p>6){p=12-p;}
			//進行方向と直交する向きにV字型に並べる
			slug.getPosition().scaleAdd(1.0f*p,dirV);
			// At fire 0 this gives 2 * 40 = 80 armor; all slugs share the unrotated aim direction.
			slug.setArmor(2*(40+getOption(OPTION_FIRE)*10));
			slug.setOption(BodySlug.OPTION_FIRE,getOption(OPTION_FIRE)+1);
			slug.setDirection(vec);
			//弾速一定
			slug.setVelocity(vec);
			slug.getVelocity().scale(getMaxSpeed()*SPEEDSCALE_SLUG);
			slug.putHit(this);

			eventHandler.add(currenttime,currenttime+100*i,slug);
			eventHandler.smallAction(currenttime,currenttime+BodySlug.LIFE_TIME,slug,BodySlug.ACTION_BOMB);
		}
		// The mirrored side uses i = 1 to 11 (offsets 1 to 6 and back to 1), 10 * (40 + fire*10)
		// armor (400 at fire 0), and a fixed 30 s life instead of LIFE_TIME.
		dirV.scale(-1.0f);
		for(int i=1;i<12;i++){
			BodySlug slug=new BodySlug();
			slug.setOwner(this);
			slug.setPosition(getPosition());
			int p=i;
			if(p>6){p=12-p;}
			//進行方向と直交する向きにV字型に並べる
			slug.getPosition().scaleAdd(1.0f*p,dirV);
			slug.setArmor(10*(40+getOption(OPTION_FIRE)*10));
			slug.setOption(BodySlug.OPTION_FIRE,getOption(OPTION_FIRE)+1);
			slug.setDirection(vec);
			//弾速一定
			slug.setVelocity(vec);
			slug.getVelocity().scale(getMaxSpeed()*SPEEDSCALE_SLUG);
			slug.putHit(this);

			eventHandler.add(currenttime,currenttime+100*i,slug);
			eventHandler.smallAction(currenttime,currenttime+30000,slug,BodySlug.ACTION_BOMB);
		}

		int morale=getOption(OPTION_MORALE)-100;
		eventHandler.option(currenttime,currenttime,this,OPTION_MORALE,morale);
		return true;
	}
	return false;
  } else if(event.getAction() == ACTION_AVENGER){
	if(getOption(OPTION_MORALE)>=100&&isState(STATE_FIERCEATTACK)){
		long currenttime = bstage.getCurrentTime();

		//clickPositionからshotPositionまでの距離
		BVector2f dir = new BVector2f(event.getTarget());
		dir.sub(getPosition());
		if(dir.isZeroVector()){
			dir.set(getDirection());
			if(dir.isZeroVector())return false;
		}
		dir.normalize();

		BVector2f vec = new BVector2f();
		vec.set(dir);


		// 36 homing missiles turned π/18 apart cover a full circle; even indices go in bs1 and odd
		// ones in bs2.
		BodyHoming[] bs1=new BodyHoming[18];
		BodyHoming[] bs2=new BodyHoming[18];
		for(int i=0;i<36;i++){
			BodyHoming body = new BodyHoming();
			body.setOwner(this);
			body.setArmor(21);
			body.setPosition(getPosition());
			body.setOption(BodyHoming.OPTION_FIRE,+getOption(OPTION_FIRE)+1);
			//ミサイルベクター
			body.setDirection(vec);
			//弾速一定
			body.setVelocity(vec);
			body.getVelocity().scale(getMaxSpeed()*SPEEDSCALE_HOMING);
			//発射位置補正,自分の弾に当たる事を防ぐ
			body.getPosition().scaleAdd(3.0f,vec);
			if(i%2==0){
				bs1[i/2]=body;
			}else{
				bs2[i/2]=body;
			}
			vec.rotate(Math.PI/18);
		}
		// bs1 launches and aims now, bs2 launches and aims 400 ms later; both groups explode at
		// LIFE_TIME from now.
		eventHandler.multiAdd(currenttime,currenttime,bs1);
		eventHandler.multiAdd(currenttime,currenttime+400,bs2);
		for(int i=0;i<18;i++){
			//ホーミング対象
			eventHandler.smallAction(currenttime,currenttime,bs1[i],BodyHoming.ACTION_AIM);
			eventHandler.smallAction(currenttime,currenttime+BodyHoming.LIFE_TIME,bs1[i],BodyHoming.ACTION_BOMB);
			eventHandler.smallAction(currenttime,currenttime+400,bs2[i],BodyHoming.ACTION_AIM);
			eventHandler.smallAction(currenttime,currenttime+BodyHoming.LIFE_TIME,bs2[i],BodyHoming.ACTION_BOMB);
		}
		int morale=getOption(OPTION_MORALE)-100;
		eventHandler.option(currenttime,currenttime,this,OPTION_MORALE,morale);
		return true;
	}
	return false;
  }
  // Any action code outside 0 to 8 is refused.
  return false;
}

/**最高速度*/
public float getMaxSpeed(){
	return 0.25f*(getOption(OPTION_SPEED)+DEFAULT_SPEED);
}

/**衝突後*/
public void eventCollisition(EventHandler eventHandler,BStage bstage,Body target){
}
/**状態変更後*/
public void eventStateChange(EventHandler eventHandler,BStage bstage,byte type,int state){
	// On death the body is pinned where it fell, then moved to a random spawn point after 3 s.
	if((type==SET||type==ENABLE)&&(state&STATE_DEAD)==STATE_DEAD){
		long currenttime=bstage.getCurrentTime();
		eventHandler.setPosition(currenttime,currenttime,this,getPosition());
		eventHandler.setPosition(currenttime,currenttime+3000,this,bstage.getRandomeSpawnPoint());
		// Drops one item per fire level at a random free point; a spot that collides is skipped
		// without a retry, so fewer items may appear. The cast needs the stage to be a BStageDM
		// whenever an item is dropped.
		for(int i=0;i<getOption(OPTION_FIRE);i++){
			BVector2f pos=((BStageDM)bstage).getRandomeFreePoint();
			BodyItem body=new BodyItem();
			body.setOption(BodyItem.OPTION_TYPE,BodyItem.ITEM_FIRE);
			body.setPosition(pos);
			if(bstage.isIntersectOther(body,STATE_COLLIDABLE))continue;
			eventHandler.add(currenttime,currenttime,body);
			// Each dropped item is marked dead at 10 s and deleted 500 ms later.
			eventHandler.state(currenttime,currenttime+10000,body,ENABLE,STATE_DEAD);
			eventHandler.delete(currenttime,currenttime+10000+500,body);
		}
		for(int i=0;i<getOption(OPTION_SPEED);i++){
			BodyItem body=new BodyItem();
			body.setOption(BodyItem.OPTION_TYPE,BodyItem.ITEM_SPEED);
			body.setPosition(((BStageDM)bstage).getRandomeFreePoint());
			if(bstage.isIntersectOther(body,STATE_COLLIDABLE))continue;
			eventHandler.add(currenttime,currenttime,body);
			eventHandler.state(currenttime,currenttime+10000,body,ENABLE,STATE_DEAD);
			eventHandler.delete(currenttime,currenttime+10000+500,body);
		}
		for(int i=0;i<getOption(OPTION_CHARGE);i++){
			BodyItem body=new BodyItem();
			body.setOption(BodyItem.OPTION_TYPE,BodyItem.ITEM_CHARGE);
			body.setPosition(((BStageDM)bstage).getRandomeFreePoint());
			if(bstage.isIntersectOther(body,STATE_COLLIDABLE))continue;
			eventHandler.add(currenttime,currenttime,body);
			eventHandler.state(currenttime,currenttime+10000,body,ENABLE,STATE_DEAD);
			eventHandler.delete(currenttime,currenttime+10000+500,body);
		}
		// WEAPON_KICK is tested as a bit of the weapon option, and the kick item is dropped only
		// if its spot is free.
		if((getOption(OPTION_WEAPON)&WEAPON_KICK)==WEAPON_KICK){
			BodyItem body=new BodyItem();
			body.setOption(BodyItem.OPTION_TYPE,BodyItem.ITEM_WEAPON);
			body.setWeapon(WEAPON_KICK);
			body.setPosition(((BStageDM)bstage).getRandomeFreePoint());
			if(bstage.isIntersectOther(body,STATE_COLLIDABLE)){

			}else{
				eventHandler.add(currenttime,currenttime,body);
				eventHandler.state(currenttime,currenttime+10000,body,ENABLE,STATE_DEAD);
				eventHandler.delete(currenttime,currenttime+10000+500,body);
			}
		}

		//状態設定(参照型、姿勢状態は設定しない事)
		eventHandler.state(currenttime,currenttime+3000,this,DISABLE,STATE_DEAD|STATE_LIFE);
			//装甲設定
		eventHandler.armor(currenttime,currenttime+3000,this,this,BodyArmorEvent.SET,DEFAULT_ARMOR);
		eventHandler.state(currenttime,currenttime+3000,this,ENABLE,STATE_MARKER);
		eventHandler.state(currenttime,currenttime+6000,this,DISABLE,STATE_MARKER);
		eventHandler.state(currenttime,currenttime+6000,this,ENABLE,STATE_LIFE);
			//オプション設定
		eventHandler.option(currenttime,currenttime+3000,this,OPTION_FIRE,0);
		eventHandler.option(currenttime,currenttime+3000,this,OPTION_SPEED,0);
		eventHandler.option(currenttime,currenttime+3000,this,OPTION_CHARGE,0);
		eventHandler.option(currenttime,currenttime+3000,this,OPTION_WEAPON,0);
		//スコアが変化する
		if(lastAttacked==this){
			eventHandler.scoreChange(currenttime,currenttime,this,new Body[]{this},new int[]{-1});
		}else{
			eventHandler.scoreChange(currenttime,currenttime,this,new Body[]{lastAttacked},new int[]{1});
		}
	}
}
/**同期の備考
 * stageのロード直後や,追加事のstate変更等はして良いが,
   他プレイヤー間でしか分値のまずいものがあるならば,
   サーバー側(serverサイド)のみで行う事*/
/**追加後*/
public void eventAdd(EventHandler eventHandler,BStage bstage){
	// A newly added body is cleared of DEAD at once but gets STATE_LIFE only after a 3 s marker
	// period, like a respawn.
	long currenttime=bstage.getCurrentTime();
	//状態設定(参照型、姿勢状態は設定しない事)
	eventHandler.state(currenttime,currenttime,this,ENABLE,STATE_MARKER);
	eventHandler.state(currenttime,currenttime,this,DISABLE,STATE_DEAD);
	eventHandler.state(currenttime,currenttime+3000,this,DISABLE,STATE_MARKER);
	eventHandler.state(currenttime,currenttime+3000,this,ENABLE,STATE_LIFE);
}
/**イベント処理の最後のほうで消す*/
public void eventRemove(EventHandler eventHandler,BStage bstage){
}
/**メッセージコマンド*/
public void eventCommand(EventHandler eventHandler,BStage bstage,String command) {
	// Empty commands are ignored, plain text becomes a type 3 chat message, and any other slash
	// command is ignored.
	if(command.length()==0)return;
	long currenttime=bstage.getCurrentTime();
	if(command.charAt(0)!='/'){
		eventHandler.message(currenttime,currenttime,this,(byte)3,command);
	}else if(command.length()>6&&command.substring(0,6).equals("/note ")){
		SimpleDateFormat sdf=new SimpleDateFormat();
		String note="["+getName()+"]{"+sdf.format(new Date())+")"+command.substring(6,command.length());
		eventHandler.message(currenttime,currenttime,this,(byte)2,note);
	}
}
 /**自分の装甲が変化した*/
	public void eventArmorChange(EventHandler eventHandler,BStage bstage,Body from,int type,int value) {
		// Base handling runs first; only other bodies of type TYPE_PLAYER1 affect lastAttacked and
		// morale.
		super.eventArmorChange(eventHandler,bstage,from,type,value);
		if(from.getType()==BStageDM.TYPE_PLAYER1&&from!=this){
			if(from.hasScore())lastAttacked=from;
			long currenttime=bstage.getCurrentTime();
			if(type==BodyArmorEvent.SUB&&!isState(STATE_FIERCEATTACK)){
				// Armor loss adds value to morale as given, clamped to 0..1000; for example 950 +
				// 80 becomes 1000. No morale accrues while fierce attack is active.
				int morale=getOption(OPTION_MORALE)+value;
				if(morale>MAX_MORALE)morale=MAX_MORALE;
				if(morale<0)morale=0;
				eventHandler.option(currenttime,currenttime,this,OPTION_MORALE,morale);
			}
		}
	}
	public void eventChangeOthersArmor(EventHandler eventHandler,BStage bstage
			,Body to,int type,int value) {
		// The same morale gain applies when this body lowers another player's armor, so both sides
		// of a hit build morale.
		super.eventChangeOthersArmor(eventHandler,bstage,to,type,value);
		if(to.getType()==BStageDM.TYPE_PLAYER1&&to!=this){
			long currenttime=bstage.getCurrentTime();
			if(type==BodyArmorEvent.SUB&&!isState(STATE_FIERCEATTACK)){
				int morale=getOption(OPTION_MORALE)+value;
				if(morale>MAX_MORALE)morale=MAX_MORALE;
				if(morale<0)morale=0;
				eventHandler.option(currenttime,currenttime,this,BodyPlayer.OPTION_MORALE,morale);
			}
		}
	}

	/**preAdd時に読み込み*/
	public void preAdd(BStage bstage){
		// Each new player starts at a random spawn point.
		setPosition(bstage.getRandomeSpawnPoint());
	}
	public boolean isCheckIntersectWith(Body target){
		return true;
	}
	public byte[] getCheckCollidType(){
		// Collision is checked only against the two wall types, matching isCheckCollidWith.
		return new byte[]{BStageDM.TYPE_WALL1,BStageDM.TYPE_SOFTWALL};
	}
	public byte[] getCheckIntersectType(){
		return null;
	}
	public boolean isCheckCollidWith(Body target){

		if(target.getType()==BStageDM.TYPE_SOFTWALL||target.getType()==BStageDM.TYPE_WALL1)return true;
		return false;
	}


	/**
	 * Unknown actions get no lock time.
	 */
	public short getActionLockTime(byte action) {
		if(action==ACTION_MISSILE)return ACTIONLOCK_MISSILE;
		if(action==ACTION_BOMB)return ACTIONLOCK_BOMB;
		if(action==ACTION_SLUG)return ACTIONLOCK_SLUG;
		if(action==ACTION_HOMING)return ACTIONLOCK_HOMING;
		if(action==ACTION_FIERCEATTACK)return ACTIONLOCK_FIERCEATTACK;

		if(action==ACTION_BARRAGE)return ACTIONLOCK_BARRAGE;
		if(action==ACTION_CLUSTERBOMB)return ACTIONLOCK_CLUSTERBOMB;
		if(action==ACTION_PHALANX)return ACTIONLOCK_PHALANX;
		if(action==ACTION_AVENGER)return ACTIONLOCK_AVENGER;

		return 0;
	}

	/**エネルギーチャージ量*/
	public float getEnergyCharge() {
		return(super.getOption(OPTION_CHARGE)+DEFAULT_CHARGE)*10.0f;
	}

	/***エネルギー消費量*/
	public float getEnergyConsumption(byte action) {
		if(action==ACTION_MISSILE)return CONSUMPTION_MISSILE;
		if(action==ACTION_BOMB)return CONSUMPTION_BOMB;
		if(action==ACTION_SLUG)return CONSUMPTION_SLUG;
		if(action==ACTION_HOMING)return CONSUMPTION_HOMING;
		if(action==ACTION_FIERCEATTACK)return CONSUMPTION_FIERCEATTACK;
		if(action==ACTION_BARRAGE)return CONSUMPTION_BARRAGE;
		if(action==ACTION_CLUSTERBOMB)return CONSUMPTION_CLUSTERBOMB;
		if(action==ACTION_PHALANX)return CONSUMPTION_PHALANX;
		if(action==ACTION_AVENGER)return CONSUMPTION_AVENGER;
		// Codes outside this list fall back to the base class's consumption.
		return super.getEnergyConsumption(action);
	}

	public float getMaxEnergy(){
		return MAX_ENERGY;
	}

	/**
	 * Every check runs without returning early, so one call can set both the energy and morale
	 * warnings; each warning stays until 500 ms after the last update.
	 */
	public boolean isActionableForClient(byte action, float energy, int actionlock) {
		boolean flag=true;
		if(energy<getEnergyConsumption(action)){
			showEnergyEmpty=getLastUpdate()+1*500;//ゲージ切れ警告0.5s見せる
			flag=false;
		}
		if(actionlock>0)flag=false;
		if(!isState(STATE_LIFE))flag=false;
		if((action==ACTION_FIERCEATTACK||action==ACTION_BARRAGE
				||action==ACTION_CLUSTERBOMB||action==ACTION_PHALANX
				||action==ACTION_AVENGER)&&getOption(OPTION_MORALE)<100){
			showMoraleEmpty=getLastUpdate()+1*500;//ゲージ切れ警告0.5s見せる
			flag=false;
		}
		return flag;
	}
	/**受信用データを出力する*/
	public void outputData(DataManager dm,DataOutputStream out)throws IOException{
		// Fields are written after the base data and must be read back in the same order: int
		// lock, then float energy.
		super.outputData(dm,out);
		out.writeInt(getActionLock());
		out.writeFloat(getEnergy());
	}
	/**送信されてきたデータを読み込む*/
	public void inputData(DataManager dm,DataInputStream in) throws IOException{
		super.inputData(dm,in);
		setActionLock(in.readInt());
		setEnergy(in.readFloat());
	}


	/**
	 * Wraps through the 9 modes; Java's % keeps the sign, so 0 + (−1) gives −1 and becomes 8,
	 * while 0 + 10 gives 1.
	 */
	public void changeActionMode(int change) {
		int t=actionMode+change;
		t%=9;
		if(t<0){
			t=9+t;
		}
		actionMode=(byte)t;

	}

	public byte getActionMode() {

		return actionMode;
	}

	public void setActionMode(byte mode) {
		this.actionMode=mode;
	}

	/**
	 * Matches the nine action codes 0 to 8.
	 */
	public byte getActionNum() {
		return 9;
	}






}
