/*
 * Picks a movement direction and an attack for one AI-controlled player on each call to input, and
 * getAIOutput hands back that result (null before the first call). input first sorts every body on
 * the stage into per-kind sets. It then steers toward a wanted item with a clear path, or else
 * follows a random heading, and lets threatening attacks override that heading. Last, it chooses
 * an action against another player. getClosistIntersect serves the item and attack steps by
 * testing whether walls, boxes or fire lie on the straight line to a target.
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
import obvifen.common.math.BVector2f;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * アルゴリズム的なAIのバージョン1
 */
public class AIAlgorismicVer1 extends AIInterface{
	
	private	TreeSet<BodyInfoForAI> wallSorter;
	private	TreeSet<BodyInfoForAI> softwallSorter;
	private	TreeSet<BodyInfoForAI> itemSorter;
	private	TreeSet<BodyInfoForAI> playerSorter;
	private	TreeSet<BodyInfoForAI> attackSorter;
	/**
	 * Filled with slug and fire bodies; only the attack step reads it, to skip players with fire
	 * on the line in between.
	 */
	private	TreeSet<BodyInfoForAI> fireSorter;	//炎を含む
	/**
	 * Shared by all six sets; input resets its target to the player's position before any add,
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
	
	public AIAlgorismicVer1() {
		super();
		comparator = new BodyInfoForAIComparator();
		wallSorter = new TreeSet<BodyInfoForAI>(comparator);
		softwallSorter = new TreeSet<BodyInfoForAI>(comparator);
		itemSorter = new TreeSet<BodyInfoForAI>(comparator);
		playerSorter = new TreeSet<BodyInfoForAI>(comparator);
		attackSorter = new TreeSet<BodyInfoForAI>(comparator);
		fireSorter = new TreeSet<BodyInfoForAI>(comparator);
	}

	@Override
	public String getAIName() {
		return "AIAlgorismicVer1";
	}
	
	@Override
	public AIOutput getAIOutput() {
		return aout;
	}

	@Override
	public void input(BodyInfoForAI mybody, BStageInfoForAI obstage,
			long currenttime, int actionlock, float energy) {
		// A fresh output each call, so nothing from the previous call carries over.
		aout = new AIOutput();
		BodyInfoForAI[] bodys = obstage.getBodyInfoForAIs();
		wallSorter.clear();
		softwallSorter.clear();
		itemSorter.clear();
		playerSorter.clear();
		attackSorter.clear();
		fireSorter.clear();
		comparator.setTarget(mybody.getPosition());
		
		boolean move = false;
		//ステージ上の物体を適切なグループに振り分ける
		for(int i = 0;i < bodys.length;i++){
			if(bodys[i].getType() == BStageDM.TYPE_WALL1 ){
				wallSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_SOFTWALL ){
				softwallSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_ITEM ){
				itemSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_PLAYER1 ){
				// The controlled player's own body has the player type too, so it is dropped by ID
				// to keep it out of the target list.
				if(bodys[i].getID() != mybody.getID()){
					playerSorter.add(bodys[i]);
				}
			}else if(bodys[i].getType() == BStageDM.TYPE_MISSILE1 ){
				attackSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_SLUG1 ){
				attackSorter.add(bodys[i]);
				fireSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_HOMING1 ){
				attackSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_BOMB1 ){
				attackSorter.add(bodys[i]);
			}else if(bodys[i].getType() == BStageDM.TYPE_FIRE1 ){
				attackSorter.add(bodys[i]);
				fireSorter.add(bodys[i]);
			}
		}

		//BStageinfomationによるデータ
		BodyInfoForAI body;
		BVector2f pos = new BVector2f(mybody.getPosition());
		BVector2f velocity = new BVector2f(mybody.getVelocity());
		// Starts from zero; the item, random-walk and dodge steps below each may overwrite it, so
		// the last step that sets it wins.
		velocity.set(0,0);
		float t;	//衝突時間
		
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
			//中間に壁や箱がないかチェック
			if(getClosistIntersect(pos,body.getPosition(),wallSorter) != null
					|| getClosistIntersect(pos,body.getPosition(),softwallSorter) != null){
				continue;
			}
			
			BVector2f vec = new BVector2f();
			vec.set(body.getPosition());
			vec.sub(pos);
			// An item exactly at the player's position gives a zero vector, which is not
			// normalized; the loop then tries the next item.
			if(!vec.isZeroVector()){
				// アイテムを取りに行く
				move = true;
				vec.normalize();
				velocity.set(vec);
				break;
			}
		}
		//アイテムを取れそうになかったときはランダム移動をする
		if(!move){
			// A new heading is drawn once the timer has passed: each component is uniform in [-1,
			// 1) and the next change comes 0 to 2000 time units later, e.g. at currenttime 5000 it
			// holds until some time before 7000. The vector is used unnormalized, so its length
			// varies between headings.
			if(randomWalkTimer < currenttime){
				randomWalkTimer = currenttime + (long)(Math.random() * 2000);
				randomWalkVec.x = (float)(Math.random() * 2 - 1);
				randomWalkVec.y = (float)(Math.random() * 2 - 1);
				move = true;
			}
			velocity.set(randomWalkVec);
		}
		
		//攻撃を避ける
		ite = attackSorter.iterator();
		while(ite.hasNext()){
			body = ite.next();
			
			//自分の移動先と攻撃の体の位置から干渉予測時間を求める
			//衝突予測時間が1以上のものだけ避ける
			t = BMath.nextCollid(pos,
					mybody.getShape(), velocity,
					body.getPosition(), body.getShape(),
					body.getVelocity());
			// NaN from nextCollid means no predicted collision; predictions below 1 are skipped as
			// well.
			if(Float.isNaN(t) || t < 1.f){
				continue;
			}
			
			BVector2f vec = new BVector2f();
			vec.set(pos);
			vec.sub(body.getPosition());
			
			//攻撃が移動してないとき
			if(body.getVelocity().isZeroVector()){
				if(vec.isZeroVector()){
				}else{
					vec.normalize();
					velocity.set(vec);
					move = true;
					break;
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
					break;
				}
			}
		}
		
		//移動方向を出力に登録、行動に関して規定する
		aout.setVelocity(velocity);
		// -1 means no action; it stays when no player qualifies or the action lock or energy
		// forbids acting.
		aout.setAction(-1);
		//行動を起こす場合
		if(actionlock <= 0 && energy > 0){
			//敵を攻撃する
			ite = playerSorter.iterator();
			// Every qualifying player overwrites the target and action, so the last one in set
			// order decides.
			while(ite.hasNext()){
				body = ite.next();
				
				if(body.isState(Body.STATE_DEAD)){
					continue;
				}
				//間に壁や箱がないかチェック(直線状に相手がいるか)
				if(getClosistIntersect(pos,body.getPosition(),wallSorter)!= null
						|| getClosistIntersect(pos,body.getPosition(),softwallSorter)!= null){
					continue;
				}
				//中間に炎はないか
				BodyInfoForAI closistFire = getClosistIntersect(pos,body.getPosition(),fireSorter);
				if(closistFire != null){
					// A fire under 100 units away on the line to the player blocks the shot; a
					// farther one does not.
					if(BVector2f.getDistance(pos, closistFire.getPosition()) < 100){
						//炎が近い
						continue;
					}
				}
				//狙うところはそのプレイヤまで
				aout.setActiontarget(body.getPosition());
				
				//距離に応じて行動を選択する
				float distance = BVector2f.getDistance(pos, body.getPosition());
				// Example: at distance 8 action 0 is chosen, at 11 action 1, and at 30 action 2 or
				// 3 with equal chance.
				if(distance < 1 * 10){
					//ボムを置く
					aout.setAction(0);
				}else if(distance < 1.2f * 10){
					//炎を使う
					aout.setAction(1);
				}else if(Math.random() < 0.5){
					//スライムを使う
					aout.setAction(2);
				}else{
					//自動追尾
					aout.setAction(3);
				}
			}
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
			// NaN meaning the segment misses that body; an empty set, or one whose bodies are all
			// missed, yields null.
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
