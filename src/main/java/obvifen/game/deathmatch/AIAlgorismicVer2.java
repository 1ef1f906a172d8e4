/*
 * Decides a heading and an action for one AI-controlled player each time input runs; getAIOutput
 * returns the last result, or null before the first call. input sorts the stage's bodies into
 * kind-specific sets, then layers its movement: head for a needed item, find a visible enemy and
 * back off if too close, else walk randomly, and finally dodge the attack that would hit soonest.
 * The action step aims at a remembered target (an enemy, a box blocking an item or enemy, or a
 * live attack to intercept) and leads the shot by the target's velocity. getClosistIntersect
 * answers every line-of-sight question along the way.
 */
package obvifen.game.deathmatch;

import obvifen.common.Body;
import obvifen.common.ai.AIInterface;
import obvifen.common.ai.AIOutput;
import obvifen.common.ai.BStageInfoForAI;
import obvifen.common.ai.BodyInfoForAI;
import obvifen.common.ai.BodyInfoForAIComparator;
import obvifen.common.ai.InvalidAIData;
import obvifen.common.math.BMath;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * アルゴリズム的なAIのバージョン2
 */
public class AIAlgorismicVer2 extends AIInterface{
	private	TreeSet<BodyInfoForAI> wallSorter;
	private	TreeSet<BodyInfoForAI> softwallSorter;
	private	TreeSet<BodyInfoForAI> itemSorter;
	private	TreeSet<BodyInfoForAI> playerSorter;
	private	TreeSet<BodyInfoForAI> attackSorter;
	/**
	 * Holds walls, boxes, slugs and fire; the action step checks it for anything on the line to
	 * the aim point.
	 */
	private	TreeSet<BodyInfoForAI> fireWallSorter;	//炎に直撃するもの
	/**
	 * Shared by all six sets; input sets its target to the player's position before any add,
	 * because a TreeSet orders entries as they are inserted.
	 */
	private BodyInfoForAIComparator comparator;
	
	private AIOutput aout;
	
	/**
	 * Heading and expiry time of the random walk; they persist between calls so one heading is
	 * reused until currenttime passes the timer.
	 */
	private BVector2f randomWalkVec = new BVector2f();
	private long randomWalkTimer = 0;
	
	public AIAlgorismicVer2() {
		super();
		comparator = new BodyInfoForAIComparator();
		wallSorter = new TreeSet<BodyInfoForAI>(comparator);
		softwallSorter = new TreeSet<BodyInfoForAI>(comparator);
		itemSorter = new TreeSet<BodyInfoForAI>(comparator);
		playerSorter = new TreeSet<BodyInfoForAI>(comparator);
		attackSorter = new TreeSet<BodyInfoForAI>(comparator);
		fireWallSorter = new TreeSet<BodyInfoForAI>(comparator);
	}

	@Override
	public String getAIName() {
		return "AIAlgorismicVer2";
	}
	
	@Override
	public AIOutput getAIOutput() {
		return aout;
	}

	@Override
	public void input(BodyInfoForAI mybody, BStageInfoForAI obstage,
			long currenttime, int actionlock, float energy) {
		// A fresh output each call, so no earlier action or target carries over.
		aout = new AIOutput();
		BodyInfoForAI[] bodys = obstage.getBodyInfoForAIs();
		wallSorter.clear();
		softwallSorter.clear();
		itemSorter.clear();
		playerSorter.clear();
		attackSorter.clear();
		fireWallSorter.clear();
		comparator.setTarget(mybody.getPosition());
		
		boolean move = false;
		//ステージ上の物体を適切なグループに振り分ける
		for(int i = 0;i < bodys.length;i++){
			if(bodys[i].getType() == BStageDM.TYPE_WALL1 ){
				wallSorter.add(bodys[i]);
				fireWallSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_SOFTWALL ){
				softwallSorter.add(bodys[i]);
				fireWallSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_ITEM ){
				itemSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_PLAYER1 ){
				// The controlled player's own body also has the player type, so it is excluded by
				// ID.
				if(bodys[i].getID() != mybody.getID()){
					playerSorter.add(bodys[i]);
				}
			}else if(bodys[i].getType() == BStageDM.TYPE_MISSILE1 ){
				attackSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_SLUG1 ){
				attackSorter.add(bodys[i]);
				fireWallSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_HOMING1 ){
				attackSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_BOMB1 ){
				attackSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_FIRE1 ){
				attackSorter.add(bodys[i]);
				fireWallSorter.add(bodys[i]);
			}
		}

		// Set only when the soonest-hitting attack is in STATE_LIFE; it then makes that attack the
		// target and forces the close-range action branch.
		boolean intercept = false;	//無条件で迎撃したい
		//BStageinfomationによるデータ
		BodyInfoForAI body;
		BodyInfoForAI enemy = null;	//敵
		// Written by the item step, by the enemy step only while still null, by the dodge step on
		// interception, and by the action step for an enemy; later writes replace earlier ones.
		BodyInfoForAI attackTarget = null;	//攻撃目標
		BVector2f pos = new BVector2f(mybody.getPosition());
		BVector2f velocity = new BVector2f(mybody.getVelocity());
		velocity.set(0,0);
		
		//移動先を設定する
		//アイテムを取る
		Iterator<BodyInfoForAI> ite = itemSorter.iterator();
		while(ite.hasNext()){
			body = ite.next();
			//必要としているアイテムがあれば取りに行くようにする
			if(body.getOption(BodyItem.OPTION_TYPE) == BodyItem.ITEM_FIRE){			//ボム系アイテム
				if(mybody.getOption(BodyPlayer.OPTION_FIRE) >= BodyPlayer.MAX_FIRE){
					continue;	//ボムが限界まであるときには取らない
				}
			}else if(body.getOption(BodyItem.OPTION_TYPE) == BodyItem.ITEM_CHARGE){	//炎系アイテム
				if(mybody.getOption(BodyPlayer.OPTION_CHARGE) >= BodyPlayer.MAX_CHARGE){
					continue;
				}
			}else if(body.getOption(BodyItem.OPTION_TYPE) == BodyItem.ITEM_SPEED){	//スケボ系アイテム
				if(mybody.getOption(BodyPlayer.OPTION_SPEED) >= BodyPlayer.MAX_SPEED){
					continue;
				}
			}else if(body.getOption(BodyItem.OPTION_TYPE) == BodyItem.ITEM_ARMOR){	//装甲系アイテム
				if(mybody.getArmor() >= 100){
					continue;
				}
			}else{
				continue;	//それ以外のアイテムは取らない
			}
			//距離チェック
			if(BVector2f.getDistance(mybody.getPosition(), body.getPosition()) > 20){
				continue;	//距離が遠い時
			}
			//中間に壁がないかチェック
			if(getClosistIntersect(pos,body.getPosition(),wallSorter) != null){
				continue;
			}
			BodyInfoForAI bi = getClosistIntersect(pos,body.getPosition(),softwallSorter);
			if(bi != null){
				//中間に箱があるときは箱を攻撃目標にする
				float distance = BVector2f.getDistance(mybody.getPosition(), bi.getPosition());
				// Example: a box 2 or 25 units away makes the item be given up; one 10 units away
				// becomes the target while the player heads for the item.
				if(distance < 3.f || 20.f < distance){
					//箱が近すぎるか遠すぎるときはこのアイテムを諦める
					continue;
				}else{
					//箱への攻撃機能を行わせる
					attackTarget = bi;
				}
			}
			// Runs for every item that gets this far, so an item with no box in between leaves
			// attackTarget null, even if an earlier item had set a box.
			attackTarget = bi;
			BVector2f vec = new BVector2f();
			vec.set(body.getPosition());
			vec.sub(pos);
			if(!vec.isZeroVector()){
				// アイテムを取りに行く
				move = true;
				vec.normalize();
				velocity.set(vec);
				break;
			}
		}
		// 敵を探し出す(その行き先に敵に対して)
		ite = playerSorter.iterator();
		while(ite.hasNext()){
			body = ite.next();
			//敵との距離チェック
			if(BVector2f.getDistance(pos, body.getPosition()) > 40){
				continue;
			}
			//中間に壁があれば狙わない
			if(getClosistIntersect(pos,body.getPosition(),wallSorter) != null){
				continue;
			}
			
			BodyInfoForAI bi = getClosistIntersect(pos,body.getPosition(),softwallSorter);
			if(bi == null){
				enemy = body;
				break;
			}
			if(attackTarget == null){
				attackTarget = bi;
			}
		}
		// 敵との間隔を保つ
		if(enemy != null){
			BVector2f vec = new BVector2f(pos);
			vec.sub(enemy.getPosition());
			float distance = vec.getLength();
			// Example: an enemy 3 units away makes the player move directly away at unit length;
			// at exactly 0 no direction exists, so nothing changes.
			if(0 < distance && distance < 5.f){
				//近すぎるので離れる
				vec.normalize();
				velocity.set(vec);
				move = true;
			}
		}
		//アイテムを取れそうになかったときはランダム移動をする
		if(!move){
			if(randomWalkTimer < currenttime){
				randomWalkTimer = currenttime + (long)(Math.random() * 2000);
				randomWalkVec.x = (float)(Math.random() * 2 - 1);
				randomWalkVec.y = (float)(Math.random() * 2 - 1);
				// Normalized so every random heading has length 1, except when both components
				// come out zero.
				if(!randomWalkVec.isZeroVector()){
					randomWalkVec.normalize();
				}
				move = true;
			}
			velocity.set(randomWalkVec);
		}
		
		//攻撃を避ける
		ite = attackSorter.iterator();
		// The player's radius is enlarged by 3 so attacks passing close by also count as
		// collisions.
		BShape shape = new BShape(mybody.getShape().getRadius() + 3.f);
		BodyInfoForAI attack;
		// Starts at the float maximum so any prediction within range is smaller.
		float t = Float.MAX_VALUE;	//衝突時間
		float t1;
		body = null;	//もっとも早く衝突する攻撃
		
		while(ite.hasNext()){
			attack = ite.next();
			
			//自分の移動先と攻撃の体の位置から干渉予測時間を求める
			t1 = BMath.nextCollid(pos,
					shape, velocity,
					attack.getPosition(), attack.getShape(),
					attack.getVelocity());
			// Keeps the attack with the smallest predicted time within [0.5, 5]; e.g. predictions
			// 0.3, 2 and 4 select the attack at 2, while NaN or 6 is ignored.
			if(Float.isNaN(t1)){
				continue;
			}else if(t1 < 0.5f){
				continue;
			}else if(5.f < t1){
				continue;
			}else if(t1 < t){
				t = t1;
				body = attack;
			}
		}
		
		//攻撃をもっとも避けなければならない対象
		if(body != null){
			BVector2f vec = new BVector2f();
			vec.set(pos);
			vec.sub(body.getPosition());
			
			// A live attack on course becomes the target and turns on interception.
			if(body.isState(Body.STATE_LIFE) ){
				//炎にたいして迎撃する
				intercept = true;
				attackTarget = body;
			}
			//攻撃が移動してないとき
			if(body.getVelocity().isZeroVector()){
				if(vec.isZeroVector()){
					//重なってるとき 
				}else{
					vec.normalize();
					velocity.set(vec);
					move = true;
				}
			}else{
			
				//攻撃が移動してるとき 90度近辺以外を逃げる
				float f = BVector2f.getCross(body.getVelocity(), vec);
				if(f > 0){
					//攻撃が左側にあるときは攻撃の進行方向の右に逃げる
					vec.set(body.getVelocity());
					vec.rotate(Math.PI / 2);
					vec.normalize();
					velocity.set(vec);
					move = true;
				}else if(f < 0){
					//攻撃が右側にあるときは攻撃の進行方向の左側に逃げる
					vec.set(body.getVelocity());
					vec.rotate(-Math.PI / 2);
					vec.normalize();
					velocity.set(vec);
					move = true;
				}else if(vec.isZeroVector()){
					//重なってるとき
				}else{
					//逆側に逃げる
					vec.normalize();
					velocity.set(vec);
					move = true;
				}
			}
		}
		
		//移動方向を出力に登録、行動に関して規定する
		aout.setVelocity(velocity);
		// -1 means no action. The attack step may replace it, and afterwards the final check sets
		// action 4 whenever the fierce-attack state is off and morale is at least 500, regardless
		// of action lock or energy.
		aout.setAction(-1);

		//敵と攻撃予定対象がいる際には優先的に攻撃をする
		//行動を起こす場合
		if(actionlock <= 0 && energy > 0){
			boolean fierceAttack = false;	//攻撃力の高い必殺技を使う条件を
			//20%の確率+腕装甲があるという条件を満たすことにする
			fierceAttack = (Math.random() > 0.8f && 
					mybody.isState(BodyPlayer.STATE_FIERCEATTACK)
					&& (mybody.getOption(BodyPlayer.OPTION_MORALE) >= 100));
			
			//攻撃対象を設定する
			//迎撃中でないか必殺技を使うときは敵を攻撃対象にする
			if(enemy != null && (!intercept || fierceAttack)){
				attackTarget = enemy;
			}
			if(attackTarget != null){
				BVector2f vr = new BVector2f(attackTarget.getPosition());
				vr.sub(mybody.getPosition());
				// distance is to the target's current position and drives the choice below: under
				// 10 or any interception gives action 5 or 0, under 12 gives 6 or 1, otherwise an
				// even draw between 7 or 2 and 8 or 3, the first of each pair when fierceAttack
				// holds.
				float distance = vr.getLength();
				// Targets 20 units or more away are attacked only while energy exceeds 50.
				if(distance < 20 || energy > 50){
					//相対速度を計算する
					BVector2f sr = new BVector2f(attackTarget.getVelocity());
					sr.sub(mybody.getVelocity());
					// Reset because t still holds the dodge time or the float maximum.
					t = 1.f;
					// Example: a relative speed of 2 and a distance of 10 give t = 5, so the aim
					// point is the target position plus 5 times its velocity. At zero relative
					// speed t stays 1.
					if(!sr.isZeroVector()){
						t = vr.getLength() / sr.getLength();	//おおよその当たる時間を出す
					}
					BVector2f st = new BVector2f(attackTarget.getPosition());
					st.scaleAdd(t, attackTarget.getVelocity());
					
					//同じ方向に炎に当たるものがあるかをチェックする
					//近くにある場合は行動しない
					BodyInfoForAI closistFire = getClosistIntersect(pos,st,fireWallSorter);
					// A body from fireWallSorter under 3 units away on the line to the aim point
					// cancels the action; farther ones do not.
					if(closistFire == null
							|| !(BVector2f.getDistance(pos, closistFire.getPosition()) < 3)){
						
						//狙うところは速と速度から推測したところ
						aout.setActiontarget(st);
						
						//距離に応じて行動を選択する
						
						if(distance < 1 * 10 || intercept){
							if(fierceAttack){
								//燃え苦無を使う
								aout.setAction(5);
							}else{
								//ボムを置く
								aout.setAction(0);
							}
						}else if(distance < 1.2f * 10){
							if(fierceAttack){
								//ダイナマイトを使う
								aout.setAction(6);
							}else{
								//炎を使う
								aout.setAction(1);
							}
						}else if(Math.random() < 0.5){
							if(fierceAttack){
								//フラッシュバン(詠唱型)使う
								aout.setAction(7);
							}else{
								//スライムを使う
								aout.setAction(2);
							}
						}else{
							if(fierceAttack){
								//燐甲を吐く
								aout.setAction(8);
							}else{
								//自動追尾
								aout.setAction(3);
							}
						}
					}
				}
			}
		}
		
		//ステータスをチェックして行動を行う
		//腕装甲とかが回復したらフィーチャリングする
		if(!mybody.isState(BodyPlayer.STATE_FIERCEATTACK)
				&& mybody.getOption(BodyPlayer.OPTION_MORALE) >= 500){
			//リッチの書をフィーチャリングする
			aout.setAction(4);
		}
	}

	/**
	 * 指定する点とエンドポイントの間にあるBodyInfoForAIのうち、もっとも近いものを返す
	 * @return 交差するBodyInfoForAIがなかった場合はnull
	 */
	private	BodyInfoForAI getClosistIntersect(BVector2f start,BVector2f end,TreeSet<BodyInfoForAI> bodys){
		BodyInfoForAI lastBody = null;
		BodyInfoForAI body;
		float lastDistance = Float.MAX_VALUE;
		Iterator<BodyInfoForAI> ite = bodys.iterator();
		while(ite.hasNext()){
			body = ite.next();
			// Keeps the body with the smallest non-NaN result from BMath.getClosestIntersection,
			// NaN meaning the segment misses it; an empty set, or all bodies missed, yields null.
			float distance = BMath.getClosestIntersection(start, end, body.getPosition(), body.getShape());
			
			//交差してる物体のうち一番近いものを取っておく
			if(!Float.isNaN(distance)){
				if(distance < lastDistance){
					lastBody = body;
					lastDistance = distance;
				}
			}
		}
		return lastBody;
	}

	//記録とファイル読み込みには対応しない
	@Override
	public boolean isRecordAI() {
		return false;
	}

	@Override
	public void inputDesired(long currenttime, AIOutput out) {
	}

	@Override
	public void setRecordAI(boolean recordAI) {
	}

	@Override
	public void loadAI(File file) throws IOException, InvalidAIData {
	}

	@Override
	public boolean isFileLoadable() {
		return false;
	}
}
