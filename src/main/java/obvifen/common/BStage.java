/*
 * Abstract game stage that owns every Body, indexed both by ID and by type byte, and answers
 * spatial queries about them. Subclasses supply the list of body types, factories, resource
 * bundles and the sorted draw order. The constructor creates one empty set per type from
 * getBodyTypeArray, so addBody, removeBody and the per-type queries work only for types in that
 * array. Drawing is done relative to a buffer center given in stage units, with bufferOffset
 * holding the matching pixel shift. Collision and intersection estimates gather hits into a
 * BPickResult sorted by time or distance.
 */
package obvifen.common;

import obvifen.common.ai.AIInterface;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BMath;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;
import obvifen.common.util.BGMBundle;
import obvifen.common.util.SEBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BStage {

	/**
	 * Primary registry keyed by body ID; addBody and removeBody keep it in step with bodysByType.
	 */
	private HashMap<Integer, Body> bodys = new HashMap<Integer, Body>();

	/**
	 * One set per type listed by getBodyTypeArray; a lookup with an unlisted type returns null.
	 */
	private HashMap<Byte, HashSet<Body>> bodysByType=new HashMap<Byte, HashSet<Body>>();
	
	private EventHandler eventHandler;

	/**
	 * Last ID issued by getNextID; starting at 0 means the first ID tried is 1.
	 */
	private int nextID = 0;

	private BVector2f[] spawnPoint;

	/**
	 * Bit set of draw options, where bit n stands for option type n.
	 */
	private int drawOption = 0;

	private HashMap<Byte,String> stageMessages=new HashMap<Byte, String>();
		
	private BVector2f size=new BVector2f();
	
	private int maxClients=16;
	
	/**
	 * View center in stage units; bufferOffset is the same point expressed as the pixel position
	 * of the screen's top-left corner.
	 */
	private BVector2f bufferCenter=new BVector2f();
	
	private Dimension bufferOffset=new Dimension();
	
	/**
	 * Visibility region tested by Body.isInSite around the buffer center when drawing.
	 */
	private BShape drawMask=new BShape(DataManager.DEFAULT_RADIUS);
	
	private BVector2f[] freePoint;
	/**
	 * Bステージリソースを読み込むことを要求する．<br>
	 * 実装クラス固有のメソッド
	 * @param url リソースがあるディレクトリURL
	 * @throws IOException 	
	 */
	public abstract void loadBStageFile(URL url) throws IOException;
	
	
	/**
	 * デフォルトをとしても使用できるAIInterfaceを作る
	 * @return AIInterface
	 */
	public abstract AIInterface createDefaultAIInterface();
	
	public BStage() {
		// getBodyTypeArray runs here, before any subclass field initializers, so its result must
		// not depend on subclass fields.
		byte[] types=getBodyTypeArray();
		for(int i=0;i<types.length;i++){
			bodysByType.put(new Byte(types[i]), new HashSet<Body>());
		}
	}

	public abstract byte[] getBodyTypeArray();
	
	/**
	 * 指定したタイプのbodyのインスタンスを生成する．ステージ作成時に利用される
	 * @param type bodyのタイプ
	 * @return 生成したbodyのインスタンス
	 */
	public abstract Body createBodyInstance(byte type);
	
	/**
	 * 実装するステージに対して自分のみの操作する遠隔クライアントの挙動を実現するClientBodyのインスタンスを生成する
	 * @return ClientBody
	 */
	public abstract ClientBody createClientBody();
	
	/**
	 * 遠隔クライアントであるBodyかどうかを返す．
	 * @param type Bodyのタイプ
	 * @return 遠隔クライアントか
	 */
	public abstract boolean isRemoteClientBody(byte type);

	
	/**
	 * 遠隔クライアント自分のみの操作する遠隔クライアントの挙動を実現するClientBodyのタイプを返す<br>
	 * @return 遠隔クライアント自分のタイプ
	 */
	public abstract byte getRemoteClientBodyType();

	/**
	 * ステージの表示時に利用される標準のCharacterImageBundleのインスタンス生成
	 * 利用されないのならば，nullを返す．
	 * @param gc GrapicsConfiguration
	 * @return 生成したCharacterImageBundle
	 */
	public abstract CharacterImageBundle createCharacterImageBundle(GraphicsConfiguration gc);

	/**
	 * 標準のSEBundleのインスタンス生成
	 * 利用されないのならば，nullを返す．
	 * @return 生成したSEBundle
	 */
	public abstract SEBundle createSEBundle();
	
	/**
	 * 標準のBGMBundleのインスタンス生成
	 * 利用されないのならば，nullを返す．
	 * @return 生成したBGMBundle
	 */
	public abstract BGMBundle createBGMBundle();
	
	/**
	 * このBゲームの名前を返す
	 * @return Bゲームの名前
	 */
	public abstract String getGameName();

	/**
	 * Lets a stage rewrite an action issued for the given body; by default the action is returned
	 * unchanged.
	 */
	public int getClientActionHook(Body myBody,int action) {
		return action;
	}
	
	/**
	 * Returns the live vector rather than a copy; changing it does not update bufferOffset.
	 */
	public BVector2f getBufferCenter() {
		return bufferCenter;
	}

	/**
	 * The requested center is clamped so the screen stays inside the stage, but only when the
	 * buffer center is not locked. For a stage 40 wide and a screen 20 wide, smx is 10 and mmx is
	 * 30, so x=5 becomes 10 and x=35 becomes 30.
	 */
	public void setBufferCenter(BVector2f bufferCenter) {
		float mx = bufferCenter.x;
		float my = bufferCenter.y;
		float smx=DataManager.DEFAULT_WIDTH / 2f;
		float smy=DataManager.DEFAULT_HEIGHT / 2f;

		// バッファ中心がロックされていなければ
		if (!isBufferCenterLock()) {
		
			float mmx=getSize().x - smx;	
			float mmy=getSize().y - smy;
			
			// 画面がステージから外れないようにする
			if (mx < smx)
				mx = smx;
			else if (mx > mmx)
				mx = mmx;

			if (my < smy)
				my = smy;
			else if (my > mmy)
				my = mmy;
		}
		
		// ステージが画面に収まっていたら，常に中につ配置
		if(DataManager.DEFAULT_WIDTH>getSize().x) mx=getSize().x/2f;
		// This check and the width check above run regardless of the lock, so on any axis where
		// the stage is smaller than the screen, the stage is centered.
		if(DataManager.DEFAULT_HEIGHT>getSize().y) my=getSize().y/2f;
				

		this.bufferCenter.x = mx;
		this.bufferCenter.y = my;
		// Pixel offset is (center minus half screen) times BLOCKSIZE, truncated toward zero; for
		// example, center 15, half screen 10 and BLOCKSIZE 32 give 160.
		bufferOffset.width = (int)((mx - smx) * DataManager.BLOCKSIZE);
		bufferOffset.height = (int)((my - smy) * DataManager.BLOCKSIZE);
	}

	public Dimension getBufferOffset() {
		// Returns a copy, so callers cannot shift the stored offset.
		return new Dimension(bufferOffset);
	}
	
	/**
	 * Defaults to true, which makes setBufferCenter skip its edge clamp; a subclass returns false
	 * to keep the view inside the stage.
	 */
	public boolean isBufferCenterLock() {
		return true;
	}

	public BShape getDrawMask(){
		return this.drawMask;
	}
	
	/**
	 * Paints in layers: background, then pre-effects, bodies and post-effects in stage pixel
	 * space, then name and message labels in screen space on top.
	 */
	public void drawBStage(Graphics bg, long currenttime, Dimension size,
			CharacterImageBundle cib, EffectBundle eb,Body myBody,Body myBodyGhost) {
		int sx = size.width;
		int sy = size.height;
		// Bodies carrying text are collected during the body pass and labelled afterward, so
		// labels sit above every body and effect.
		HashSet<Body> hasString=new HashSet<Body>();
		Font nameFont=new Font("Serif",Font.PLAIN,12);
		
		hasString.clear();
		
		bg.setColor(Color.LIGHT_GRAY);
		bg.fillRect(0, 0, sx, sy);

		//画面offsetの矯正
		bg.translate(-bufferOffset.width, -bufferOffset.height);

		// エフェクトの描画
		eb.drawPreEffect(bg, currenttime, size, this,myBody,myBodyGhost);
		
		// 画像の描画
		Body[] bs=getSortedBodys();
		for(int i=0;i<bs.length;i++){
			Body body=bs[i];
			// The local player's body is replaced by its ghost copy, whose state, position and
			// text are used for everything below.
			if(myBody!=null&&body==myBody) body=myBodyGhost;
			if(body.isState(Body.STATE_INVISIBLE)) continue;
			// Only bodies inside the draw mask around the buffer center are painted; the translate
			// to the body's pixel position is undone afterward, so each body draws around its own
			// origin.
			if(body.isInSite(bufferCenter,drawMask)){
				Dimension offset=new Dimension(0,0);
				BVector2f pos = body.getPosition();
				int x = (int) (pos.x * DataManager.BLOCKSIZE);
				int y = (int) (pos.y * DataManager.BLOCKSIZE);
				bg.translate(x,y);
				body.drawCharacter(bg, currenttime, cib, eb);
				bg.translate(-x,-y);
			}
			// Labelled bodies are collected even when off-screen; getMessage must not return null.
			if(body.hasName()||body.getMessage().length()>0) hasString.add(body);
		}
		
		// エフェクトの描画
		eb.drawPostEffect(bg, currenttime, size, this,myBody,myBodyGhost);

		//画面offsetの元に戻す
		bg.translate(bufferOffset.width, bufferOffset.height);
		
		// 文字列の表示
		
		bg.setFont(nameFont);
		bg.setColor(Color.WHITE);
		Iterator<Body> ite=hasString.iterator();
		while(ite.hasNext()){
			
			Body b=ite.next();
			// The label anchor is the body's pixel position minus half its character image size,
			// moved back into screen space by the buffer offset; getCharacterImage must not be
			// null here.
			int offsetx=b.getCharacterImage().getWidth()/2;
			int offsety=b.getCharacterImage().getHeight()/2;
			int x=-bufferOffset.width+(int)(b.getPosition().x*DataManager.BLOCKSIZE-offsetx);
			int y=-bufferOffset.height+(int)(b.getPosition().y*DataManager.BLOCKSIZE-offsety);
						
			// 名前の表示
			if(b.getName().length()>0){
				// Centers the name on one block: half BLOCKSIZE minus half the rendered string
				// width, with the anchor's y as the baseline.
				int width=DataManager.BLOCKSIZE/2-
				(int)(bg.getFontMetrics().getStringBounds(b.getName(), bg).getWidth()/2);
				
				bg.drawString(b.getName(), x+width,y);
			}
			
			// メッセージの表示
			if(currenttime-b.getLastMessageChange()<DataManager.MESSAGESHOWTIME&&
					b.getMessage().length()>0){
				// The message appears only for MESSAGESHOWTIME after its last change, one block
				// plus one font height below the anchor, centered the same way as the name.
				int width=DataManager.BLOCKSIZE/2-
				(int)(bg.getFontMetrics().getStringBounds(b.getMessage(), bg).getWidth()/2);
				bg.drawString(b.getMessage(), x+width,
						y+DataManager.BLOCKSIZE+bg.getFont().getSize());
			}
		}
	}

	public abstract void drawScore(Graphics bg, long currenttime, Dimension size,Body myBody);

	public abstract void drawStatus(Graphics bg, long currenttime,
			Dimension size, ClientBody myBody, BUserInterface bui);

	public abstract void drawRadar(Graphics bg, long currenttime,
			Dimension size, Body myBody, BVector2f center);

	/**
	 * Type is a bit index; for example, type 3 tests mask 8. Java masks int shift counts to five
	 * bits, so only types 0 to 31 map to distinct bits.
	 */
	public boolean isDrawOption(int type) {
		return (drawOption & (1<<type))==(1<<type);
	}

	public void setDrawOption(boolean flag, int type) {
		if (flag)
			drawOption |= (1<<type);
		else
			drawOption &= ~(1<<type);
	}


	/**
	 * The stage is attached before the ID check, and the ID must already be set to something other
	 * than -1. The body's type must be listed by getBodyTypeArray, or the per-type lookup throws
	 * after the body has already entered the ID map.
	 */
	public void addBody(Body body) {
		if (body == null)
			throw new NullPointerException();
		body.setBstage(this);
		
		if(body.getID()==-1)
			throw new RuntimeException("ID is not set.");
		
		bodys.put(body.getID(),body);
		bodysByType.get(body.getType()).add(body);
	}

	/**
	 * The per-type removal and the stage detachment happen even when the ID was not registered;
	 * the return value reports only whether the ID map held it.
	 */
	public boolean removeBody(Body body) {
		if (body == null)
			throw new NullPointerException();
		body.setBstage(null);
		bodysByType.get(body.getType()).remove(body);
		return bodys.remove(new Integer(body.getID())) != null;
	}

	public Body getBody(int id) {
		return bodys.get(new Integer(id));
	}

	public int getBodysNum() {
		return bodys.size();
	}

	public Body[] getBodys() {
		return bodys.values().toArray(new Body[bodys.size()]);
	}

	/**
	 * Returns a snapshot array; an unlisted type throws NullPointerException.
	 */
	public Body[] getBodysByType(byte type) {
		HashSet<Body> hs=bodysByType.get(type);
		return hs.toArray(new Body[hs.size()]);
	}

	/**
	 * Live iterator over the map values; adding or removing bodies while it is in use makes
	 * HashMap's fail-fast iterator throw ConcurrentModificationException.
	 */
	public Iterator<Body> getBodysIterator() {
		return bodys.values().iterator();
	}
	
	public Iterator  getBodysIteratorByType(byte type) {
		return bodysByType.get(type).iterator();
	}

	public abstract Body[] getBodysHasScore();

	/**
	 * 描写優先度（画像inデックス（今の配置順））によってソートされたBodyの配列を返す
	 * @return ソートされたBodyの配列
	 */
	
	public abstract Body[] getSortedBodys(); 
	
	
	/**
	 * ステージに追加された全てのBodyのupdateを呼び出す．　
	 * currenttime にコールバックへ引き渡す現在の時間を与える．
	 * @param currenttime コールバックへ引き渡す現在の時間
	 */
	public void updateAll(long currenttime) {
		// Iterates the live map, so update must not add or remove bodies on this stage.
		Iterator<Body> ite=bodys.values().iterator();
		while(ite.hasNext()){
			Body body=ite.next();
			body.update(currenttime);
		}
	}

	public void setStageMessage(byte type,String message){
		stageMessages.put(new Byte(type),message);
	}

	/**
	 * Copies the keys in HashMap iteration order, which is unspecified.
	 */
	public byte[] getStageMessageTypes(){
		Object[] objs=stageMessages.keySet().toArray();
		byte[] types=new byte[objs.length];
		for(int i=0;i<types.length;i++){
			types[i]=(Byte)objs[i];
		}
		return types;
	}
	
	public String getStageMessage(byte type){
		return stageMessages.get(new Byte(type));
	}
	
	public void removeStageMessage(byte type){
		this.stageMessages.remove(new Byte(type));
	}
	
	
	/**
	 * 与えられた線分と交差するBodyを返す
	 * 線分と交差する可能性があるBodyが存在しなければ，nullを返す．
	 * @param start 線分の起点
	 * @param end 線分の終点
	 * @return 交差するBodyとその交差距離　存在しなければnull
	 */
	public BPickIntersection pickClosest(BVector2f start, BVector2f end,int state) {
		Iterator<Body> ite=bodys.values().iterator();
		float t;
		float d=Float.MAX_VALUE;
		Body target;
		Body col=null;
		while(ite.hasNext()){
			target=ite.next();
			if(!target.isState(state)) continue;
			t = BMath.getClosestIntersection(start,end,target.getPosition(), target.getShape());
			if (!Float.isNaN(t) && t<d) {
				d = t;
				col = target;
			}
		}
		if(col!=null) return new BPickIntersection(d,col);
		else return null;
	}
	
	/**
	 * 指定されたBodyが他のBodyと交差しているかを調べる
	 * @param body
	 * @return 交差していたらtrue
	 */
	public boolean isIntersectOther(Body body,int state){
		Iterator<Body> ite=bodys.values().iterator();
		Body target;
		while(ite.hasNext()){
			target=ite.next();
			if(body==target) continue;
			if(!target.isState(state)) continue;
			if(BMath.isIntersect(
					body.getPosition(),body.getShape(),
					target.getPosition(),target.getShape()))
				return true;
		}
		return false;
	}
	
	/**
	 * Same test for a bare shape at a position; since there is no body, nothing is excluded as
	 * self.
	 */
	public boolean isIntersectOther(BVector2f position,BShape polygon,int state){
		Iterator<Body> ite=bodys.values().iterator();
		Body target;
		while(ite.hasNext()){
			target=ite.next();
			if(!target.isState(state)) continue;
			if(BMath.isIntersect(
					position,polygon,
					target.getPosition(),target.getShape()))
				return true;
		}
		
		return false;
	}

	/**
	 * 指定したBodyと交差する全てのBodyをdestinationに加える
	 * isCheckIntersectWith，isCheckCollidWithで調査対象を選ぶ
	 * @param body
	 * @param destination
	 */
	public void pickAll(Body body, Set<Body> destination) {
		Iterator<Body> ite=bodys.values().iterator();
		Body target;
		BPickResult bpr=new BPickResult();
		while(ite.hasNext()){
			target=ite.next();
			if(body==target) continue;
			if(!body.isCheckIntersectWith(target)&&
					!body.isCheckCollidWith(target)) continue;
			if(BMath.isIntersect(
					body.getPosition(),body.getShape(),
					target.getPosition(),target.getShape())){
				destination.add(target); continue;
			}
		}
	}

	/**
	 * 指定した図形と交差する指定したタイプの全てのBodyをdestinationに加える
	 * @param pos
	 * @param pg
	 * @param type
	 * @param destination
	 */
	public void pickAllByType(BVector2f pos,BShape pg, byte type, Set<Body> destination) {
		Iterator<Body> ite=bodysByType.get(type).iterator();
		Body target;
		BPickResult bpr=new BPickResult();
		while(ite.hasNext()){
			target=ite.next();
			if(BMath.isIntersect(pos,pg,target.getPosition(),target.getShape())){
				destination.add(target); continue;
			}
		}
	}
	
	/**
	 * checkColid,checkIntersectType, checkColidType
	 * からBodyが衝突の可能性があるTypeのBodyを選び出し，その状況を判定する．
	 * @param body 衝突を判定するBody
	 * @return 衝突の可能性がある時刻とそのBody
	 */
	public BPickResult estimateCollision(Body body) {
		if (body == null)
			throw new NullPointerException();
		Body target;

		BPickResult bpr=new BPickResult();
		
		byte[] types=body.getCheckCollidType();
		
		if(types==null){
			types=getBodyTypeArray();
		}
		
		for(int i=0;i<types.length;i++){
			Iterator<Body> ite=bodysByType.get(types[i]).iterator();
			while (ite.hasNext()) {

				target = ite.next();
				if (body == target)
					continue;

				float t;

				if (BMath.isIntersect(body.getPosition(), body
						.getShape(), target.getPosition(), target
						.getShape())) {
					BPickIntersection pi = new BPickIntersection(
							0, target);
					bpr.addBPickIntersection(pi);
				}

				t = (BMath.nextCollid(body.getPosition(), body
						.getShape(), body.getVelocity(), target
						.getPosition(), target.getShape(), target
						.getVelocity()));

				if (!Float.isNaN(t)) {
					BPickIntersection pi = new BPickIntersection(
							t, target);
					bpr.addBPickIntersection(pi);
				}
			}
		}
		return bpr;
	}

	/**
	 * checkIntersect,checkIntersectWith
	 * からBodyが衝突あるいは交差の可能性があるTypeのBodyを選び出し，その状況を判定する．
	 * @param body 衝突を判定するBody
	 * @return 衝突あるいは交差の可能性がある時刻とそのBody
	 */
	public BPickResult estimateIntersection(Body body) {
		if (body == null)
			throw new NullPointerException();
		Body target;

		BPickResult bpr=new BPickResult();
		
		byte[] types=body.getCheckIntersectType();
		
		if(types==null){
			types=getBodyTypeArray();
		}
		
		for(int i=0;i<types.length;i++){
			Iterator<Body> ite=bodysByType.get(types[i]).iterator();
			while (ite.hasNext()) {

				target = ite.next();
				
				if (body == target)
					continue;

				float t;

				if (BMath.isIntersect(body.getPosition(), body
						.getShape(), target.getPosition(), target
						.getShape())) {
					BPickIntersection pi = new BPickIntersection(
							0, target);
					bpr.addBPickIntersection(pi);
				}else{
					t = (BMath.nextCollid(body.getPosition(), body
							.getShape(), body.getVelocity(), target
							.getPosition(), target.getShape(), target
							.getVelocity()));
					if (!Float.isNaN(t)) {
						BPickIntersection pi = new BPickIntersection(
								t, target);
						bpr.addBPickIntersection(pi);
					}
				}
			}
		}
		return bpr;
	}
	
	/**
	 * checkIntersect,checkIntersectWith
	 * からBodyが衝突あるいは交差の可能性があるTypeのBodyを選び出し，その状況を判定する．
	 * @param body 衝突を判定するBody
	 * @param ignore 判定から除外するBody
	 * @return 衝突あるいは交差の可能性がある時刻とそのBody
	 */
	public BPickResult estimateIntersection(Body body,Set<Body> ignore) {
		if (body == null)
			throw new NullPointerException();
		Body target;

		BPickResult bpr=new BPickResult();
		
		byte[] types=body.getCheckIntersectType();
		
		if(types==null){
			types=getBodyTypeArray();
		}
		
		for(int i=0;i<types.length;i++){
			Iterator<Body> ite=bodysByType.get(types[i]).iterator();
			while (ite.hasNext()) {

				target = ite.next();
				
				if (body == target||ignore.contains(target))
					continue;

				float t;

				if (BMath.isIntersect(body.getPosition(), body
						.getShape(), target.getPosition(), target
						.getShape())) {
					BPickIntersection pi = new BPickIntersection(
							0, target);
					bpr.addBPickIntersection(pi);
				}else{
					t = (BMath.nextCollid(body.getPosition(), body
							.getShape(), body.getVelocity(), target
							.getPosition(), target.getShape(), target
							.getVelocity()));
					if (!Float.isNaN(t)) {
						BPickIntersection pi = new BPickIntersection(
								t, target);
						bpr.addBPickIntersection(pi);
					}
				}
			}
		}
		return bpr;
	}

	/**
	 * bodyと交差するBodyをdestinationに加える．
	 * @param body
	 * @param destination
	 */
	public void pickIntersection(Body body, Set<Body> destination) {
		if (body == null||destination==null)
			throw new NullPointerException();
		Body target;
		BPickResult bpr=new BPickResult();

		byte[] types=body.getCheckIntersectType();
		
		if(types==null){
			types=getBodyTypeArray();
		}
		for(int i=0;i<types.length;i++){
			Iterator<Body> ite=bodysByType.get(types[i]).iterator();
			while(ite.hasNext()){
				target=ite.next();
				if(body==target) continue;
				if(!body.isCheckIntersectWith(target)&&
						!body.isCheckCollidWith(target)) continue;
				if(BMath.isIntersect(
						body.getPosition(),body.getShape(),
						target.getPosition(),target.getShape()))
					destination.add(target);
			}
		}
		
		return;
	}

	public int getMaxClients() {
		return maxClients;
	}

	/**
	 * setEventHandler must have been called before this method or getCurrentTime is used.
	 */
	public EventThread getEventThread(){
		return eventHandler.getEventThread();
	}
	
	public long getCurrentTime(){
		return eventHandler.getEventThread().getCurrentTime();
	}
	
	/**
	 * Advances past IDs already in use and wraps to 0 on reaching Short.MAX_VALUE, so results stay
	 * between 0 and 32766. For example, with nextID 0 and IDs 1 and 2 taken, it returns 3.
	 */
	public int getNextID() {
		do {
			nextID++;
			if (nextID == Short.MAX_VALUE)
				nextID = 0;
		} while (getBody(nextID) != null);
		return nextID;
	}

	public BVector2f getRandomeSpawnPoint() {
		// Math.random() is below 1, so the index is always within bounds; spawnPoint must be set
		// and non-empty.
		return getSpawnPoint()[(int) (Math.random() * getSpawnPoint().length)];
	}

	public BVector2f[] getSpawnPoint() {
		return spawnPoint;
	}
	
	public void setSpawnPoint(BVector2f[] spawnPoint) {
		this.spawnPoint = spawnPoint;
	}

	public EventHandler getEventHandler() {
		return eventHandler;
	}

	public void setEventHandler(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}
	
	/**
	 * These event hooks are empty by default for subclasses to override.
	 */
	public void eventAction(int action){
		;
	}
	
	public void eventClientPreAdd(long currenttime, Body player){
		;
	}

	public void eventClientPostAdd(long currenttime, Body player){
		;
	}

	public BVector2f getSize() {
		return size;
	}

	public void setSize(BVector2f size) {
		this.size.set(size);
	}


	public void setMaxClients(int maxClients) {
		this.maxClients = maxClients;
	}


	public BVector2f[] getFreePoint() {
		return freePoint;
	}


	public void setFreePoint(BVector2f[] freePoint) {
		this.freePoint = freePoint;
	}


	public BVector2f getRandomeFreePoint() {
		// Same uniform choice as getRandomeSpawnPoint; freePoint must be set and non-empty.
		return getFreePoint()[(int) (Math.random() * getFreePoint().length)];
	}
}
