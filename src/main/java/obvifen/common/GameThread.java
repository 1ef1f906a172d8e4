/*
 * Runs a client game loop on its own thread. Each pass takes user or AI input and moves a local
 * ghost copy of the player's body, sliding it along obstacles. It sends move, push, knock, action
 * and command packets through the DataFlusher, advances every body on the stage, then drains the
 * stage events that other threads queue with putStageEvent and applies them. Subclasses hook into
 * drawing, sound, input and markers by overriding the empty proceed methods. In view mode nothing
 * is sent, and the ghost only mirrors the own body. When the game option asks for it, every
 * drained event is also appended to a gzip replay file.
 */
package obvifen.common;

import obvifen.common.ai.AIInterface;
import obvifen.common.ai.AIOutput;
import obvifen.common.ai.BStageInfoForAI;
import obvifen.common.ai.BodyInfoForAI;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyActionLockEnergyEvent;
import obvifen.common.event.BodyAddEvent;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyClientIDEvent;
import obvifen.common.event.BodyCommandEvent;
import obvifen.common.event.BodyDeleteEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.event.BodyKnock;
import obvifen.common.event.BodyMessageEvent;
import obvifen.common.event.BodyMoveEvent;
import obvifen.common.event.BodyMultiAddEvent;
import obvifen.common.event.BodyOptionEvent;
import obvifen.common.event.BodyPushEvent;
import obvifen.common.event.BodyScoreEvent;
import obvifen.common.event.BodySetPotisionEvent;
import obvifen.common.event.BodySmallActionEvent;
import obvifen.common.event.BodySoundEvent;
import obvifen.common.event.BodyStageMessageEvent;
import obvifen.common.event.BodyStateEvent;
import obvifen.common.event.DisconnectEvent;
import obvifen.common.event.GameRestartEvent;
import obvifen.common.event.GameSetEvent;
import obvifen.common.math.BMath;
import obvifen.common.math.BVector2f;
import obvifen.common.util.ObvifenClock;
import obvifen.common.util.DataFlusher;
import obvifen.common.util.PacketManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class GameThread extends Thread {
	
	private GameOption gameOption;
	private String message;
	/**
	 * Filled by putStageEvent on other threads and drained in run. Both sides lock on the list
	 * itself, so events are applied in arrival order.
	 */
	private List<ClientStageEvent> stageEvents=new LinkedList<ClientStageEvent>();
	
	private DataFlusher dataFlusher;
	private DataManager dataManager;
	protected BUserInterface userinterface;
	
	/**
	 * Set only by a game-set event whose time limit is zero, and cleared by stopDrawThread and
	 * disconnects. If it is still true when the loop ends outside view mode, a GameRestartEvent is
	 * sent.
	 */
	private boolean restart=false;
	
	/**
	 * Volatile because stopDrawThread clears it from another thread while run reads it once per
	 * pass.
	 */
	private volatile boolean goflag=false;
	/**
	 * Client-side estimate of the own body's energy. setMyBody seeds it, it charges over time up
	 * to the maximum, each sent action spends it, and BodyActionLockEnergyEvent adjusts it.
	 */
	private float energy=0;
	/**
	 * Half of the measured round trip of the latest knock, in milliseconds.
	 */
	private int rag=0;
	private int knockTimeRead=0;
	private int knockTimeWrite=0;
	/**
	 * Ring of send times for knocks. Sends advance the write index and replies advance the read
	 * index, so replies are matched to sends in order; both indices wrap to 0 at 100.
	 */
	private long[] knockTime=new long[100];
	/**
	 * Once set, input and own-body movement stop, and the loop ends 5000 ms later.
	 */
	protected boolean stopFlag=false;
	protected boolean viewMode=false;

	protected BStage bstage;
	protected long currenttime;
	protected long timelimit;
	protected long lastUpdateTime;
	/**
	 * myBody is the body as the server reports it. myBodyGhost is a copy of the same type that the
	 * loop moves at once on input, and at the end of each pass it is refreshed from myBody
	 * (keeping its own position unless in view mode).
	 */
	protected ClientBody myBody=null;
	protected ClientBody myBodyGhost=null;
	/**
	 * Grows by 10 per armor point the own body loses, is capped at 1000, and drops by the elapsed
	 * milliseconds each pass.
	 */
	protected int redout=0;
	
	public GameThread(DataManager dataManager, BUserInterface userinterface, GameOption gameOption) 
	{
		super("Draw Thread");
		this.dataManager = dataManager;
		this.userinterface = userinterface;
		this.gameOption = gameOption;
	}
	
	/**
	 * Starts a watch-only loop with no packet output. Throws if the thread is already running.
	 */
	public synchronized void startDrawThread(BStage bstage)
	{
		if(bstage==null) throw new NullPointerException();
		if(isAlive()) throw new RuntimeException();
		this.bstage=bstage;		
		viewMode=true;
		dataFlusher=null;
		goflag=true;
		start();
	}
	
	/**
	 * Starts a playing loop that sends its packets through out. Both arguments must be non-null.
	 */
	public synchronized void startDrawThread(BStage bstage,DataFlusher out)
	{
		if(bstage==null||out==null) throw new NullPointerException();
		if(isAlive()) throw new RuntimeException();
		this.bstage=bstage;
		viewMode=false;
		dataFlusher=out;
		goflag=true;
		start();
	}
	
	/**
	 * Clears restart first, so a stop requested here never sends a restart packet, then waits for
	 * run to finish its current pass. An interrupt while waiting is swallowed.
	 */
	public void stopDrawThread()
	{		
		restart=false;
		goflag=false;
		try{
			join();
		} catch(InterruptedException e){}
	}

	/**
	 * Empty hooks for subclasses. proceedUserInput fills the actions array and both vectors in
	 * place; the same objects are reused on every pass.
	 */
	protected void proceedUserInput(boolean[] actions,BVector2f actionTargetPoint,BVector2f inputVelocity){}
	protected void proceedPrepare(){}
	protected void proceedDraw(){}
	protected void proceedDispose() { }
	protected void proceedActionForClient(BodyEvent be,Body target,long currenttime){}
	protected void proceedShowMarker(){}
	protected void proceedSoundEvent(BodySoundEvent bse,Body to,int rag){}
	protected void proceedBodyAdd(Body body){}
	
	/**
	 * Builds a fresh ghost through the stage, so bstage must already be set, and resets the energy
	 * estimate to the body's energy. Null clears both the body and the ghost.
	 */
	protected void setMyBody(ClientBody body)
	{
		if(body!=null){
			myBody=body;
			myBodyGhost=(ClientBody)bstage.createBodyInstance(myBody.getType());
			myBodyGhost.set(myBody);
			energy=myBody.getEnergy();
		} else {
			myBody=null;
			myBodyGhost=null;
		}
	}
	public void run()
	{		
		super.run();
		
		proceedPrepare();
		PacketManager packetManager=new PacketManager(dataManager);
		DataOutputStream recordStream=null;
		
		// timelimit starts at the clock value and is counted down by elapsed time each pass until
		// a GameSetEvent replaces it.
		currenttime=ObvifenClock.getCurrenttime();
		timelimit=currenttime;
		
		lastUpdateTime=currenttime;
		long lastSendTime=currenttime;
		long lastKnockTime=currenttime;
		long recordTimer=0;
		
		BVector2f lastSendVelocity=new BVector2f();
		BVector2f lastSendDirection=new BVector2f();
		Body lastCollidWith=null;
		int myBodyID=-1;
		
		
		BVector2f actionTargetPoint=new BVector2f();
		BVector2f inputVelocity=new BVector2f();
		boolean[] actions=new boolean[10];
		
		long stopFlagTime=0;
		int actionLock=0;

		// Installs the stage's default AI once, so the AI steps below have an interface unless the
		// stage returns null.
		if(gameOption.getAiInterface()==null)
			gameOption.setAiInterface(bstage.createDefaultAIInterface());
		
		while(goflag)
		{
			lastUpdateTime=currenttime;
						
			currenttime=ObvifenClock.getCurrenttime();					
				
			timelimit-=currenttime-lastUpdateTime;

			if(stopFlag==false) {
				proceedUserInput(actions,actionTargetPoint,inputVelocity);
			} else {
				// stopFlagTime is set by the game-set and disconnect branches below, which gives
				// the final screen five seconds before the loop exits.
				if(currenttime-stopFlagTime>5000){
					goflag=false;
				}
			}
			
			// Prediction and sending run only while playing, with an own body and before a stop.
			if(viewMode==false&&myBody!=null&&stopFlag==false)
			{
				//AI
				AIInterface aiInterface=gameOption.getAiInterface();
				if(aiInterface!=null){
					if(aiInterface.isRecordAI()!=gameOption.isRecordAI())
						aiInterface.setRecordAI(gameOption.isRecordAI());
					if(gameOption.isRecordAI()||gameOption.isWorkAI())
						aiInterface.input(new BodyInfoForAI(myBodyGhost),new BStageInfoForAI(bstage),currenttime,actionLock,energy);
					// Records what the human asked for: the first true action slot, or -1 if none.
					// For example, with slots 3 and 5 set, action 3 is recorded.
					if(aiInterface.isRecordAI()){
						AIOutput aiout=new AIOutput();
						aiout.getVelocity().set(inputVelocity);
						aiout.setAction(-1);
						for(int i=0;i<actions.length;i++){
							if(actions[i]){
								aiout.setAction(i);
								break;
							}
						}
						aiout.getActiontarget().set(actionTargetPoint);
						aiInterface.inputDesired(currenttime,aiout);
					}
					// A working AI replaces human input: all slots are cleared, and a slot is set
					// only if the AI's action index is in range, so -1 leaves no action.
					if(gameOption.isWorkAI()){
						for(int i=0;i<actions.length;i++) actions[i]=false;
						AIOutput out=aiInterface.getAIOutput();
						inputVelocity.set(out.getVelocity());
						actionTargetPoint.set(out.getActiontarget());
						byte action=out.getAction();
						if(0<=action&&action<actions.length)
							actions[action]=true;
					}
				}
				
				//energyの増加
				energy+=myBody.getEnergyCharge()*(currenttime-lastUpdateTime)/1000f;
				if(energy>myBody.getMaxEnergy()) energy=myBody.getMaxEnergy();
				
				//acctionLockの減少
				actionLock-=currenttime-lastUpdateTime;
				if(actionLock<0) actionLock=0;
							
				//位置の更新
				//前
				BVector2f direction=new BVector2f(myBodyGhost.getDirection());
				// Input is normalized only when longer than 1, so partial input keeps its
				// magnitude. Direction follows input only when input is nonzero, so an idle ghost
				// keeps facing the same way. After scaling, input of length 0.5 with max speed 4
				// gives speed 2.
				float s=inputVelocity.getLength();
				if (s>1) {
					inputVelocity.normalize();
				}
				if(s>0) direction.set(inputVelocity);
				//現在
				
				inputVelocity.scale(myBodyGhost.getMaxSpeed());
				// Position before any collision steps. This is the position sent in the move
				// packet.
				BVector2f pos=new BVector2f(myBodyGhost.getPosition());
				boolean isCollid=false;
				// While the server body is dead or has won, the ghost does not move.
				if(myBody.isState(Body.STATE_DEAD)==false&&myBody.isState(Body.STATE_WIN)==false){
					//移動処理
					Body collidWith=null;
					myBodyGhost.setVelocity(inputVelocity);
					myBodyGhost.setDirection(direction);
	
					// Handles the estimated contacts in order, up to 21 per pass. It stops at the
					// first contact that lies after the current time.
					BPickResult bpr=bstage.estimateCollision(myBodyGhost);
					int count=0;
					BVector2f n2=new BVector2f(0,0);
					while(bpr.getSize()>0&&count<=20){
						BPickIntersection bpi=bpr.removeFirst();
						//衝突相手への距離
						long t=(long)(bpi.getDistance()*1000);
						long collisionTime=myBodyGhost.getLastUpdate()+t;
						if(collisionTime>currenttime) break;
						count++;
						collidWith=bpi.getBody();																		
						//時刻を合わせる
						myBodyGhost.update(collisionTime);
						bstage.updateAll(collisionTime); //未更新リスクがあるので更新が必要
						//法線
						BVector2f m=new BVector2f();
						BVector2f n=new BVector2f();
						// calcNormal fills n and reports success. If it fails or the ghost is not
						// moving, its velocity is zeroed.
						boolean flag=BMath.calcNormal(n,m,myBodyGhost.getPosition(),myBodyGhost.getShape(),bpi.getBody().getPosition(),bpi.getBody().getShape());
	
						//反射						
						m.set(myBodyGhost.getVelocity());
						float speed=m.getLength();
						if(speed>0&&flag){
							// Sums the normals of every contact for the corner pass after the
							// loop.
							n2.add(n);
							// Slides along the surface and keeps the speed. With m=(2,1) and
							// n=(1,0), dot=-2.1, so m becomes (-0.1,1), which is then rescaled to
							// length √5.
							float dot=-BVector2f.getDot(m, n)+-0.1f;
							if(dot<0){
								m.set(myBodyGhost.getVelocity());
								m.scaleAdd(dot,n);
								if(m.isZeroVector()==false){
									m.normalize();
									m.scale(speed);
								}
								myBodyGhost.setVelocity(m);
							}
						} else {
							myBodyGhost.getVelocity().set(0,0);
						}
						//再検索
						if(t>0) bpr=bstage.estimateCollision(myBodyGhost);
					}
					// With more than one contact, the summed normal is doubled and the same slide
					// rule is applied once more.
					if(count>1){
						//Finger
						BVector2f m=new BVector2f(myBodyGhost.getVelocity());
						float speed=m.getLength();
						if(speed>0&&n2.isZeroVector()==false){
							n2.add(n2);
							float dot=-BVector2f.getDot(m, n2)+-0.1f;
							if(dot<0){
								m.set(myBodyGhost.getVelocity());
								m.scaleAdd(dot,n2);
								if(m.isZeroVector()==false){
									m.normalize();
									m.scale(speed);
								}
								myBodyGhost.setVelocity(m);
							}
						}
					}
					//衝突相手に持ち物もづけ
					if(collidWith!=null&&collidWith.doPushReport()){
						if(collidWith!=lastCollidWith){
							lastCollidWith=collidWith;
							BodyPushEvent bpe=new BodyPushEvent(collidWith.getID());
							dataFlusher.sendPacket(packetManager.makePacket(bpe));
						}
					} else {
						lastCollidWith=null;
					}
				} else {
					// While dead or winning the ghost stays still, whatever the input.
					myBodyGhost.getVelocity().set(0,0);
				}
				
				//自分の位置情報送る
				if((currenttime>lastSendTime+100&&(
						myBodyGhost.getVelocity().equals(lastSendVelocity)==false
						||myBodyGhost.getDirection().equals(lastSendDirection)==false
						||isCollid
						))
					||currenttime>lastSendTime+1000){ //強制的に送る
					lastSendVelocity.set(myBodyGhost.getVelocity());
					lastSendDirection.set(myBodyGhost.getDirection());
					BodyMoveEvent bme=new BodyMoveEvent(pos,myBodyGhost.getVelocity(),myBodyGhost.getDirection());
					dataFlusher.sendPacket(packetManager.makePacket(bme));
					lastSendTime=currenttime;						
				}
				
				//Knockイベント送る
				if(currenttime-lastKnockTime>1000){
					BodyKnock bk =new BodyKnock();
					dataFlusher.sendPacket(packetManager.makePacket(bk));
					lastKnockTime=currenttime;
					enQueueKnockTime(currenttime);
				}

				//アクションフックを探す
				for(int i=0;i<actions.length;i++){
					if(actions[i]){
						actions[i]=false;
						int j=bstage.getClientActionHook(myBody,i);
						actions[j]=true;
					}
				}

				//アクション送る
				for(byte i=0;i<actions.length&&actionLock<=0;i++){
					if(actions[i]&&myBody.isActionableForClient(i,energy,actionLock)){
						actions[i]=false;
						BodyActionEvent bae=new BodyActionEvent(myBody.getPosition(),actionTargetPoint,i);
						dataFlusher.sendPacket(packetManager.makePacket(bae));
						actionLock+=myBody.getActionLockTime(i);
						energy-=myBody.getEnergyConsumption(i);
					}
				}
				
				//コマンドを送る
				synchronized(this){
					if(message!=null){
						BodyCommandEvent bce=new BodyCommandEvent(message);
						dataFlusher.sendPacket(packetManager.makePacket(bce));
						message=null;
					}
				}
				
				// Brings the ghost to the current time after any collision steps.
				myBodyGhost.update(currenttime);
			}
			
			
			//他の人の計算
			bstage.updateAll(currenttime);
			
			//パケット処理
			synchronized(stageEvents)
			{
				int soundRag=0;
				
				while(stageEvents.size()>0)
				{
				
					ClientStageEvent cse=stageEvents.remove(0);
					
					// Each record holds the milliseconds since the previous record (0 if
					// negative), the packet length and the packet bytes. After a write error the
					// stream is dropped, and the next pass opens a new file if recording is still
					// on.
					if(recordStream!=null){
						try{
							long t=cse.getGenerationTime();
							if(t-recordTimer<0) recordStream.writeInt(0);
							else recordStream.writeInt((int)(t-recordTimer));
							recordTimer=t;
							byte[] packet=packetManager.makePacket(cse);
							recordStream.writeInt(packet.length);
							recordStream.write(packet);
						} catch(IOException e){
							e.printStackTrace();
							try{
								recordStream.close();
							} catch(IOException e2){
								e2.printStackTrace();
							}
							recordStream=null;
						}
					}
					
					BodyEvent i_event = cse.getBodyEvent();
					// Resolves the event's body IDs on the stage. The first one is the event's
					// target.
					Body[] cbs = new Body[cse.getBodysID().length];
					for(int i=0;i<cbs.length;i++){
						cbs[i] = bstage.getBody(cse.getBodysID()[i]);
					}
					
					// A small action is expanded into a full action that uses the body's position
					// as both origin and target. Every action then charges the body its energy
					// cost and lock time on this side.
					if(cbs.length>0&&cbs[0]!=null)
					{
						Body body = cbs[0];
						if (i_event instanceof BodySmallActionEvent) {
							BodySmallActionEvent bsae = (BodySmallActionEvent)i_event;
							i_event = new BodyActionEvent(body.getPosition(), body.getPosition(), bsae.getAction());
						}
						proceedActionForClient(i_event,body,currenttime);
						if(i_event instanceof BodyActionEvent){
							BodyActionEvent bae=(BodyActionEvent)i_event;								
							byte action=bae.getAction();
							body.addActionLockEnergy(-body.getEnergyConsumption(action),body.getActionLockTime(action));
						}
					}
					
					//AddまたはDeleteイベント
					if (i_event instanceof BodyAddEvent)
					{
						BodyAddEvent bae=(BodyAddEvent)i_event;
						
						Body sb=bae.getBody();
						proceedBodyAdd(sb);	
						if(sb.getType()==bstage.getRemoteClientBodyType()) userinterface.outputMessage(userinterface.translate("others_login",new String[]{sb.getName(),String.valueOf(sb.getID())}));
						sb.setLastStateChange(currenttime);
						if(sb.getID()==myBodyID)
						{
							setMyBody((ClientBody)sb);
							
							proceedShowMarker();
						}
						sb.setCurrentTime(currenttime);
						bstage.addBody(sb);
						
						proceedActionForClient(i_event,sb,currenttime);
						
					} else if(i_event instanceof BodyMultiAddEvent){
						BodyMultiAddEvent bmae=(BodyMultiAddEvent)i_event;
						
						Body[] bodys=bmae.getBodys();
						
						for(int i=0;i<bodys.length;i++){
							Body sb=bodys[i];

							proceedBodyAdd(sb);	
							if(sb.getType()==bstage.getRemoteClientBodyType()) userinterface.outputMessage(userinterface.translate("others_login",new String[]{sb.getName(),String.valueOf(sb.getID())}));
							sb.setLastStateChange(currenttime);
							if(sb.getID()==myBodyID)
							{
								setMyBody((ClientBody)sb);
								
								proceedShowMarker();
							}
							sb.setCurrentTime(currenttime);
							bstage.addBody(sb);
							
							BodyAddEvent bae=new BodyAddEvent(sb);
							proceedActionForClient(bae,sb,currenttime);
														
						}

					} else if(i_event instanceof BodyClientIDEvent){
						BodyClientIDEvent bcie=(BodyClientIDEvent)i_event;
						myBodyID=bcie.getId();
						//自分の固有IDを自分のBodyにセット
						Body body = bstage.getBody(myBodyID);							
						setMyBody((ClientBody)body);
						proceedShowMarker();
						
					} else if(i_event instanceof BodyDeleteEvent)
					{
						BodyDeleteEvent bde=(BodyDeleteEvent)i_event;
						
						// A delete needs its target body to be on the stage. Removing the own body
						// also drops the ghost.
						Body body = cbs[0];
						if(body.getType()==bstage.getRemoteClientBodyType()) userinterface.outputMessage(userinterface.translate("others_logout",new String[]{body.getName()}));
						//自分が消された
						if(body.getID()==myBodyID) {
							setMyBody(null);
						}								
						bstage.removeBody(body);
						body.setBstage(null);

					} else if(i_event instanceof BodyMoveEvent)
					{
						// The body's time becomes the event's generation time, so the next
						// updateAll moves it on from the reported state.
						BodyMoveEvent bme=(BodyMoveEvent)i_event;
						cbs[0].setPosition(bme.getPosition());
						cbs[0].setVelocity(bme.getVelocity());
						cbs[0].setDirection(bme.getDirection());
						cbs[0].setCurrentTime(cse.getGenerationTime());
						
					} else if(i_event instanceof BodySetPotisionEvent) {
						BodySetPotisionEvent bse=(BodySetPotisionEvent)i_event;
						cbs[0].setPosition(bse.getPosition());
						cbs[0].getVelocity().set(0,0);
						// A forced position also moves the ghost, so the prediction does not carry
						// on from the old spot.
						if(cbs[0]==myBody){
							myBodyGhost.setPosition(bse.getPosition());
							myBodyGhost.getVelocity().set(0,0);
						}
						
					} else if(i_event instanceof BodyStateEvent){
						BodyStateEvent bse=(BodyStateEvent)i_event;
						Body tg=cbs[0];
						// SET replaces the state, ENABLE sets bits and DISABLE clears bits. The marker
						// is refreshed when the DEAD or WIN bit changes on the own body.
						switch(bse.getType()){
						case Body.SET:
							tg.setState(bse.getState());
							if(tg==myBody&&(bse.getState()&Body.STATE_DEAD)==Body.STATE_DEAD) proceedShowMarker();
							break;
						case Body.ENABLE:
							tg.enableState(bse.getState());
							break;
						case Body.DISABLE:
							tg.disableState(bse.getState());
							if(tg==myBody&&((bse.getState()&Body.STATE_DEAD)==Body.STATE_DEAD||(bse.getState()&Body.STATE_WIN)==Body.STATE_WIN)) proceedShowMarker();
							break;
						}
					} else if(i_event instanceof BodyOptionEvent){
						BodyOptionEvent boe=(BodyOptionEvent)i_event;
						cbs[0].setOption(boe.getType(),boe.getValue());
						
					} else if(i_event instanceof BodyArmorEvent) {
						BodyArmorEvent bhe=(BodyArmorEvent)i_event;
						Body to=cbs[0];			
						if(bhe.getType()==BodyArmorEvent.SUB)
						{
							to.setArmor(to.getArmor()-bhe.getArmor());
							if(to==myBody) {
								// For example, losing 5 armor adds 50, which fades out over about
								// 50 ms.
								redout+=bhe.getArmor()*10;
								if(redout>1000) redout=1000;
							}
						}
						else if(bhe.getType()==BodyArmorEvent.ADD) to.setArmor(to.getArmor()+bhe.getArmor());
						else if(bhe.getType()==BodyArmorEvent.SET) to.setArmor(bhe.getArmor());
						
					} else if(i_event instanceof BodyMessageEvent) {
						BodyMessageEvent bme=(BodyMessageEvent)i_event;
						// Types 0 to 3 pick a translation key; type 3 also shows the text as the
						// body's speech. Other types are ignored.
						if(bme.getType()==0) {
							userinterface.outputMessage(userinterface.translate("system_message",new String[]{bme.getMessage()}));
						} else if(bme.getType()==1) {
							userinterface.outputMessage(userinterface.translate("login_message",new String[]{bme.getMessage()}));
						} else if(bme.getType()==2) {
							userinterface.outputMessage(userinterface.translate("note_message",new String[]{bme.getMessage()}));
						}else if(bme.getType()==3) {
							cbs[0].setMessage(currenttime,bme.getMessage());
							userinterface.outputMessage(userinterface.translate("say",new String[]{cbs[0].getName(),bme.getMessage()}));
						}
						
					} else if(i_event instanceof BodyStageMessageEvent) {
						
						BodyStageMessageEvent bme=(BodyStageMessageEvent)i_event;
						bstage.setStageMessage(bme.getType(),bme.getMessage());
						
					} else if(i_event instanceof BodyScoreEvent) {
						BodyScoreEvent bse=(BodyScoreEvent)i_event;
						// Scores match the event's body IDs by index.
						for(int i=0;i<bse.getScores().length;i++){
							cbs[i].setScore(bse.getScores()[i]);
						}
						
					} else if(i_event instanceof BodyActionEvent) {
						//アクションは上で処理済み

					} else if(i_event instanceof BodySoundEvent) {
						
						//サウンドイベント
						BodySoundEvent bse=(BodySoundEvent)i_event;
						// Sounds with no target body are passed on with a null body. The hook
						// always gets 0 for rag here.
						if(cbs.length>0)proceedSoundEvent(bse,cbs[0],0);
						else proceedSoundEvent(bse,null,0);
						
					} else if(i_event instanceof GameSetEvent){
						GameSetEvent gse=(GameSetEvent)i_event;
						// A time limit of zero ends the game: all bodies stop, and a restart is
						// requested when the loop exits.
						timelimit=gse.getTimeLimit();
						if(timelimit==0){
							//ゲーム終了
							 userinterface.outputMessage(userinterface.translate("game_set"));
							Body[] bodys=bstage.getBodys();
							BVector2f velocity=new BVector2f(0,0);
							for(int i=0;i<bodys.length;i++){
								bodys[i].setVelocity(velocity);
							}
							stopFlag=true;
							stopFlagTime=currenttime;
							restart=true;
						}
						
					} else if(i_event instanceof DisconnectEvent){
						// A disconnect stops the game the same way but requests no restart.
						Body[] bodys=bstage.getBodys();
						BVector2f velocity=new BVector2f(0,0);
						for(int i=0;i<bodys.length;i++){
							bodys[i].setVelocity(velocity);
						}
						stopFlag=true;
						stopFlagTime=currenttime;
						restart=false;

					} else if(i_event instanceof BodyActionLockEnergyEvent){
						BodyActionLockEnergyEvent balae=(BodyActionLockEnergyEvent)i_event;
						actionLock+=balae.getActionLock();
						energy+=balae.getEnergy();
						
					} else if(i_event instanceof BodyKnock){
													
						// Compares with the oldest unanswered knock. For example, a knock sent at
						// 10000 whose reply is handled at 10240 gives rag 120.
						if(viewMode==false) {
							//RAGを取る
							rag=(int)(currenttime-deQueueKnockTime())/2;
						}
						
					} else {
						 System.out.println("unknown event : "+cse+" : "+cse.getBodyEvent()+" : "+i_event+" : "+cse.getBodysID());
					}
				}
								
				stageEvents.clear();
			}
			
			// A new file is named after the build number and the current time. Its header is a
			// zero delay followed by the protocol, stage and body packets, then the current time
			// limit and, if known, the own body's ID. If the file exists or cannot be created,
			// recording is switched off in the options.
			if(gameOption.isRecordReplay()){
				if(recordStream==null){
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					File recordFile = new File(userinterface.getWorkDir() + "/replay/"+DataManager.getBuildNumber()+"_"+ format.format(new Date())+".replay");
					try {
						if (recordFile.exists() == false && recordFile.createNewFile()) {
							recordStream = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(recordFile), 8192));
							Body[] bodys=bstage.getBodys();
							byte[] protocolPacket=packetManager.makePacket(DataManager.getCurrentProtocolVersion());
							byte[] bstagePacket=packetManager.makePacket(bstage);
							byte[] bodysPacket=packetManager.makePacket(bodys);
							recordStream.writeInt(0);
							recordStream.writeInt(protocolPacket.length+bstagePacket.length+bodysPacket.length);
							recordStream.write(protocolPacket);
							recordStream.write(bstagePacket);
							recordStream.write(bodysPacket);
							ClientStageEvent csegse=new ClientStageEvent(new int[]{},new GameSetEvent(timelimit));
							byte[] timelimitPacket=packetManager.makePacket(csegse);
							recordStream.writeInt(0);
							recordStream.writeInt(timelimitPacket.length);
							recordStream.write(timelimitPacket);
							
							if(myBody!=null){
								csegse=new ClientStageEvent(new int[]{},new BodyClientIDEvent(myBody.getID()));
								byte[] clientIdPacket = packetManager.makePacket(csegse);
								recordStream.writeInt(0);
								recordStream.writeInt(clientIdPacket.length);
								recordStream.write(clientIdPacket);
							}
							userinterface.outputMessage(userinterface.translate("recording_to",new String[]{recordFile.toString()}));
							recordTimer=currenttime;
						} else {
							gameOption.setRecordReplay(false);
						}
					} catch (IOException e) {
						e.printStackTrace();
						gameOption.setRecordReplay(false);
						if(recordStream!=null){
							try{
								recordStream.close();
							} catch (IOException e2){
								e2.printStackTrace();
							}
							recordStream=null;
						}
					}
				}
			} else {
				// Turning recording off closes the stream at once.
				if(recordStream!=null){
					try{
						recordStream.close();
					} catch (IOException e){
						e.printStackTrace();
					}
					recordStream=null;
				}
			}
			
			if(myBody!=null){
				// In view mode the ghost copies everything. Otherwise it keeps its predicted
				// position and takes the rest from the server body.
				if(viewMode) myBodyGhost.set(myBody);
				else myBodyGhost.setWithoutPosition(myBody);
			}
			proceedDraw();		
			
			//Red OUt
			redout-=currenttime-lastUpdateTime;
			if(redout<0) redout=0;
			
			// Keeps a running delay: it adds the target interval and subtracts the time the last
			// pass took. With a stored 10, interval 33 and 40 ms elapsed, it sleeps 3 ms; a
			// negative total is reset to 0.
			long intervalDerey=gameOption.getIntervalDerey();
			intervalDerey+=gameOption.getInterval()-(currenttime-lastUpdateTime);
			gameOption.setIntervalDerey(intervalDerey);
			
			if(intervalDerey>0) {
				try{
					Thread.sleep(intervalDerey);
				} catch(InterruptedException e){
					
				e.printStackTrace();
				}
			} else {
				gameOption.setIntervalDerey(0);
			}
		}
		
		// Closes any open replay file on exit, whatever the option says.
		if(recordStream!=null){
			try{
				recordStream.close();
			} catch (IOException e){
			}												
		}
		proceedDispose();
		
		// The restart request is sent only when the loop ended by itself after a game set, never
		// after stopDrawThread or a disconnect.
		if(viewMode==false&&restart){
			GameRestartEvent gre=new GameRestartEvent();
			dataFlusher.sendPacket(packetManager.makePacket(gre));
		}
		
	}

	/**
	 * Called from other threads. The event waits until the next pass drains the queue.
	 */
	public void putStageEvent(ClientStageEvent se)
	{
		synchronized(stageEvents)
		{
			stageEvents.add(se);
		}
	}
	
	/**
	 * Does nothing until a stage has been given to a start method.
	 */
	public void setDrawOptionEx(boolean value,int type){
		if(bstage==null) return;
		bstage.setDrawOption(value,type);
	}
	public boolean checkDrawOption(int type){
		if(bstage==null) return false;
		return bstage.isDrawOption(type);
	}
	public synchronized void setMessage(String message) {
		this.message = message;
	}
	/**
	 * With more than 100 knocks unanswered, new writes overwrite the oldest send times.
	 */
	private void enQueueKnockTime(long time){
		knockTime[knockTimeWrite++]=time;
		if(knockTimeWrite>=knockTime.length) knockTimeWrite=0;
	}
	private long deQueueKnockTime(){
		long time=knockTime[knockTimeRead++];
		if(knockTimeRead>=knockTime.length) knockTimeRead=0;
		return time;
	}
	public int getRag() {
		return rag;
	}
	public void setRag(int rag) {
		this.rag = rag;
	}
}
