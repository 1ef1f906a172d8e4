/*
 * Runs one game session on the server. The constructor builds the stage from a class named in the
 * stage info, loads the map and installs a server event handler. startServer then drains the
 * stage's event queue in one loop until a game-set event with no time left arrives. Each event is
 * dispatched by its numeric event ID: client requests (move, action, login or state query, logout)
 * are checked and re-queued or answered, stage events change bodies and are broadcast as packets
 * to the clients in remoteClientsMap, and collisions are predicted and queued as future events.
 * The state field is read and written under the instance monitor, so another thread can poll it
 * through getServerState.
 */
package obvifen.server;

import obvifen.common.BPickIntersection;
import obvifen.common.BPickResult;
import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.BodyState;
import obvifen.common.DataManager;
import obvifen.common.EventHandler;
import obvifen.common.InvalidStructureException;
import obvifen.common.SimpleUserInterface;
import obvifen.common.XMLConverter;
import obvifen.common.event.BodyActionEvent;
import obvifen.common.event.BodyActionLockEnergyEvent;
import obvifen.common.event.BodyAddEvent;
import obvifen.common.event.BodyArmorEvent;
import obvifen.common.event.BodyClientIDEvent;
import obvifen.common.event.BodyCollisionEvent;
import obvifen.common.event.BodyCommandEvent;
import obvifen.common.event.BodyDeleteEvent;
import obvifen.common.event.BodyEvent;
import obvifen.common.event.BodyKnock;
import obvifen.common.event.BodyMessageEvent;
import obvifen.common.event.BodyMoveEvent;
import obvifen.common.event.BodyMultiAddEvent;
import obvifen.common.event.BodyOptionEvent;
import obvifen.common.event.BodyPushEvent;
import obvifen.common.event.BodyScoreChangeEvent;
import obvifen.common.event.BodyScoreEvent;
import obvifen.common.event.BodySetPotisionEvent;
import obvifen.common.event.BodySmallActionEvent;
import obvifen.common.event.BodyStageActionEvent;
import obvifen.common.event.BodyStageMessageEvent;
import obvifen.common.event.BodyStateEvent;
import obvifen.common.event.GameSetEvent;
import obvifen.common.event.StageEvent;
import obvifen.common.math.BMath;
import obvifen.common.math.BVector2f;
import obvifen.common.serverinfo.BStageState;
import obvifen.common.serverinfo.SmallBStageState;
import obvifen.common.util.ObvifenClock;
import obvifen.common.util.PacketManager;
import obvifen.server.util.NetworkTool;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.SAXParseException;

public class ObvifenServer {
	public static final int STATE_NEW = 0;
	public static final int STATE_GAME = 1;
	public static final int STATE_GAMESET = 2;
	/**
	 * Number of events allowed to share one generation time before the loop gives up and forces
	 * the game to end.
	 */
	public static final int CONCURRENT_EVENT_LIMIT=10000;
	
	private BStage bstage;
	/**
	 * Links each logged-in client's body to its connection; filled on login and emptied on logout,
	 * and every broadcast in sendAll goes to its values.
	 */
	private HashMap<Body, RemoteClient> remoteClientsMap=new HashMap<Body, RemoteClient>();
	private DataManager dataManager;
	private PacketManager packetManager;
	private int debugLevel=0;
	/**
	 * Overwritten with each dispatched event just before its branch runs.
	 */
	private BodyEvent lastBodyEvent;

	/**
	 * Replayed to each newly logged-in client and copied into state replies; set when a type-1
	 * message event is processed or cleared by an empty login message.
	 */
	private BodyMessageEvent loginMessageEvent;
	/**
	 * Set by a processed type-2 message event or directly by setNoteMessage, and replayed to new
	 * clients like the login message.
	 */
	private BodyMessageEvent noteMessageEvent;
	/**
	 * Default of 15 minutes in milliseconds (900000); the constructor always replaces it with the
	 * stage info's limit.
	 */
	private long timelimit = 15 * 60 * 1000;
	private UserDataHolder userDataHolder;
	private boolean checkCheat = false;
	/**
	 * STATE_NEW until startServer enters its loop, STATE_GAME while looping, STATE_GAMESET after
	 * the loop returns.
	 */
	private int state = STATE_NEW;

	private BUserInterface userInterface;

	/**
	 * Resolves the stage class by reflection, requires it to be a BStage subtype that can be built
	 * with a no-argument constructor, and reports any failure as IOException. The field bstage is
	 * assigned before setLoginMessage runs because that method queues on bstage's event thread; a
	 * null login message in bsi throws NullPointerException.
	 */
	public ObvifenServer(BStageInfo bsi, URL mapFile, DataManager dataManager,
			UserDataHolder userDataHolder, BUserInterface userInterface
			) throws IOException {
		this.dataManager = dataManager;
		this.userDataHolder = userDataHolder;
		packetManager = new PacketManager(dataManager);
		this.userInterface = userInterface;
		
		Class bstageClass;
		try {
			bstageClass = Class.forName(bsi.getBstageClassName());
		} catch (ClassNotFoundException e) {
			throw new IOException("unknown BStage class:"+bsi.getBstageClassName());
		}
		if (!BStage.class.isAssignableFrom(bstageClass)) {
			throw new IOException("invalid BStage class");
		}
		BStage bstage;
		try {
			bstage = (BStage) bstageClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new IOException("Could not create BStage");
		} catch (InstantiationException e) {
			throw new IOException("Could not create BStage");
		}
		
		EventHandler eventHandler = new ServerEventHandler();
		bstage.setEventHandler(eventHandler);
		bstage.loadBStageFile(mapFile);
		this.bstage = bstage;

		timelimit = bsi.getTimeLimit();
		bstage.setMaxClients(bsi.getMaxClients());
		setLoginMessage(bsi.getLoginMessage());
		setCheckCheat(bsi.isCheckCheat());
	}

	/**
	 * Blocks the calling thread until the game ends. An initial GameSetEvent carrying the whole
	 * time limit is queued first; the type-18 branch then keeps rescheduling countdown
	 * announcements. The clock currenttime only moves forward to the generation time of a later
	 * event, and updateAll brings every body up to that time before the event is handled.
	 */
	public void startServer() {
		systemMessage("Server started");

		EventHandler eventHandler = bstage.getEventHandler();
		long currenttime = System.currentTimeMillis();
		// Absolute end time, refreshed by each GameSetEvent that still has time left and used to
		// tell joining clients how long remains.
		long gameSetTime = currenttime + timelimit;
		{
			StageEvent gamesetEvent = new StageEvent(new Body[0], new GameSetEvent(timelimit),
					currenttime, currenttime);
			eventHandler.getEventThread().putStageEvent(gamesetEvent);
		}

		// Reused set of bodies already overlapping a moved body; cleared before every
		// pickIntersection call.
		HashSet<Body> forCollision = new HashSet<Body>();
		int count = 0;
		synchronized (this) {
			state = STATE_GAME;
		}
		events:while (true) {

			StageEvent stageEvent = bstage.getEventThread().waitForNextEvent();
			// Events at or before the current time leave the clock alone and count toward the
			// limit. After the first event at a new instant resets count to 0, the 10002nd event
			// at that instant makes count 10001 and is replaced by a zero-limit GameSetEvent,
			// dropping the original event.
			if (stageEvent.getGenerationTime() > currenttime) {
				currenttime = stageEvent.getGenerationTime();
				bstage.updateAll(currenttime);

				count = 0;
			} else {
				count++;
				// Too many events at the same instant: end the game
				if (count > CONCURRENT_EVENT_LIMIT) {
					systemMessage("Event overflow.");
					stageEvent = new StageEvent(new Body[0], new GameSetEvent(0),
							currenttime, currenttime);
				}
			}
			BodyEvent be = stageEvent.getBodyEvent();
			if(4 < debugLevel) {
				systemMessage(bstage.getCurrentTime()+be.toString(), 4);
			}
			lastBodyEvent = be;

			// Predicted collision. The event is stale and ignored if b1 changed state after the
			// prediction was made. A client body that checks collisions with b2 is slid along the
			// contact instead of rescheduled; otherwise the rest of the pick result is
			// rescheduled. Callbacks on both bodies fire only when b2 is still on stage and also
			// unchanged since the prediction.
			if (be.getEventID() == 21) {
				BodyCollisionEvent bce = (BodyCollisionEvent) be;

				BPickResult pickResult = bce.getBPickResult();
				// Consumes the intersection being handled, so a rescheduled remainder starts at
				// the next one.
				BPickIntersection pickIntersection = pickResult.removeFirst();

				Body b1 = stageEvent.getTargets()[0];
				Body b2 = pickIntersection.getBody();
				
				// b1 has left the stage, so its remaining predictions are dropped rather than
				// rescheduled.
				if (b1.getBstage() == null) {
					pickResult.dispose();
					continue;
				}

				if (stageEvent.getCreateTime() >= b1.getLastStateChange()) {
					if (bstage.isRemoteClientBody(b1.getType()) && b1.isCheckCollidWith(b2)){
						inputReflectMoveEvent(currenttime, eventHandler, b1, b2);
					}
					else{
						inputBodyCollisionEvent(currenttime, stageEvent.getCreateTime(), bstage, b1, pickResult);
					}

					if (b2.getBstage() != null && stageEvent.getCreateTime() >= b2.getLastStateChange()) {
						if (bstage.isRemoteClientBody(b2.getType()) && b2.isCheckCollidWith(b1)){
							inputReflectMoveEvent(currenttime, eventHandler, b2, b1);
						}

						b1.eventCollisition(eventHandler, bstage, b2);
						b2.eventCollisition(eventHandler, bstage, b1);
						if(5 < debugLevel) {
							systemMessage(""+b1+b2+stageEvent.getBodyEvent(), 5);
						}
					}
				}
				// Skips the trailing debug trace, as every continue in the loop does.
				continue;
			} else if(be.getEventID()==22) {
				Body body = stageEvent.getTargets()[0];
				BodyClientMoveEvent bcme = (BodyClientMoveEvent)be;
				BodyMoveEvent bme = bcme.getBodyMoveEvent();

				if (isCheckCheat()) {
					RemoteClient rc = bcme.getRemoteClient();

					// Clamps speed while keeping direction: with max speed 100 and a reported
					// length of 150, the velocity is rescaled to length 100.
					if(body.getMaxSpeed()<bme.getVelocity().getLength()){
						systemMessage(body.getName() + " has doubt of cheating.");
						bme.getVelocity().normalize();
						bme.getVelocity().scale(body.getMaxSpeed());
					}

					// Measure how far the reported position deviates from the server-side trajectory
					BVector2f v = new BVector2f();
					// Signed along-track offset of the closest point on the server trajectory,
					// divided by speed, so it measures how far ahead (positive) or behind
					// (negative) the report is in time.
					float rag = 0.0f;
					if (!body.getVelocity().isZeroVector()) {
						BMath.getClosestPoint(v, body.getPosition(), body.getVelocity(), bme.getPosition());
						BVector2f dir = new BVector2f();
						dir.set(v);
						dir.sub(body.getPosition());
						BVector2f vel = new BVector2f(body.getVelocity());
						vel.normalize();
						rag = BVector2f.getDot(dir, vel) / body.getVelocity().getLength();
					} else {
						// A stationary body uses its own position as the reference, so rag stays 0
						// and only the off-track distance counts.
						v.set(body.getPosition());
					}

					// Off-track distance divided by max speed, added only past max speed times
					// 0.25: with max speed 100, a distance of 3000 gives 30 and is added, while
					// 2000 gives 20 and is not.
					float rag2 = BVector2f.getDistance(v, bme.getPosition());
					rag2 = rag2 / body.getMaxSpeed();
					if (rag2 > body.getMaxSpeed() * 0.25f) rag += rag2;

					// Seconds since this client's last move, clamped to 0..2 and quartered, so the
					// accumulated deviation decays toward zero by at most 0.5 per report. Example:
					// rc.rag 0.3, one second gap gives d = 0.25 and 0.05; adding rag 0.6 gives
					// 0.65, which is clamped to 0.5 and triggers a correction.
					float d = ((float)(currenttime - rc.lastMove)) * 0.001f;
					rc.lastMove = currenttime;
					if (d < 0)  d = 0.0f;
					else if (d > 2)  d = 2.0f;

					d *= 0.25f;

					if (rc.rag < 0) {
						rc.rag += d;
						if (rc.rag > 0) rc.rag = 0.0f;
					} else {
						rc.rag -= d;
						if (rc.rag < 0) rc.rag = 0.0f;
					}
					rc.rag += rag;
					if (Math.abs(rc.rag) > 0.5F) {
						if (rc.rag > 0.5F) {
							rc.rag = 0.5F;
						} else if (rc.rag < -0.5F) {
							rc.rag = -0.5F;
						}
						// Correction sends the body back to its server position; the type-9 branch
						// also zeroes its velocity.
						StageEvent se = new StageEvent(stageEvent.getTargets(),
								new BodySetPotisionEvent (body.getPosition()),
								stageEvent.getCreateTime(),
								stageEvent.getGenerationTime());
						eventHandler.getEventThread().putStageEvent(se);
					} else {
						StageEvent se = new StageEvent(stageEvent.getTargets(), bme,
								stageEvent.getCreateTime(),
								stageEvent.getGenerationTime());
						eventHandler.getEventThread().putStageEvent(se);
					}
				} else {
					StageEvent se = new StageEvent(stageEvent.getTargets(), bme,
							stageEvent.getCreateTime(),
							stageEvent.getGenerationTime());
					eventHandler.getEventThread().putStageEvent(se);
				}

			} else if(be.getEventID()==23) {
				Body body = stageEvent.getTargets()[0];
				BodyClientActionEvent bcae = (BodyClientActionEvent)be;
				BodyActionEvent bae = bcae.getBodyActionEvent();
				byte action = bae.getAction();
				if (body.getBstage() == null) {
					continue;
				}
				if (isCheckCheat()) {
					float dist = BVector2f.getDistance(body.getPosition(), bae.getPosition());
					if (dist >= body.getMaxSpeed() * 0.25f) {
						continue;
					}
				}
				if (body.getActionLock() <= body.getActionLockTime(action)
						&& !(body.getEnergy() < -body.getEnergyConsumption(action))
						&& body.eventAction(eventHandler, bstage, bae.getPosition(), bae)
						) {
					body.addActionLockEnergy(-body.getEnergyConsumption(action), body.getActionLockTime(action));
					StageEvent se = new StageEvent(stageEvent.getTargets(), bae,
							stageEvent.getCreateTime(),
							stageEvent.getGenerationTime());
					sendAll(packetManager.makePacket(se));
				} else {
					BodyActionLockEnergyEvent balae =
						new BodyActionLockEnergyEvent(
								action,
								body.getEnergyConsumption(action),
								(short)-body.getActionLockTime(action));
					StageEvent se = new StageEvent(stageEvent.getTargets(), balae,
							stageEvent.getCreateTime(),
							stageEvent.getGenerationTime());
					bcae.getRemoteClient().sendPacket(packetManager.makePacket(se));
				}
			} else if (be.getEventID()==24) {
				BodyClientAddEvent bae = (BodyClientAddEvent)be;
				if (bae.getMode() == BodyClientAddEvent.REQUEST_LOGIN) {
					RemoteClient remoteClient = bae.getRemoteClient();
					if (getRemoteClientsNum() >= bstage.getMaxClients()) {
						remoteClient.sendPacket(new byte[] {4});
						systemMessage("Too many clients:"+remoteClient.getInetAddress());
						continue;
					}

					remoteClient.sendPacket(new byte[] {0});

					// Adds the body in the order preAdd, eventClientPreAdd, addBody, eventAdd,
					// eventClientPostAdd, and only then broadcasts it.
					Body body = bstage.createClientBody();
					body.setName(remoteClient.getUserInfo().getNickname());
					body.setID(bstage.getNextID());
					body.setCurrentTime(currenttime);
					body.setLastStateChange(currenttime);
					body.preAdd(bstage);
					bstage.eventClientPreAdd(currenttime, body);
					bstage.addBody(body);
					body.eventAdd(eventHandler, bstage);
					bstage.eventClientPostAdd(currenttime, body);


					{
						// Broadcast before the newcomer is put in the map, so the newcomer does
						// not get this add event; it receives the whole stage and body list below
						// instead.
						StageEvent tse = new StageEvent(new Body[0], new BodyAddEvent(body),
								currenttime, currenttime);
						sendAll(packetManager.makePacket(tse));
					}

					remoteClient.setBody(body);
					putRemoteClient(body, remoteClient);


					remoteClient.sendPacket(packetManager.makePacket(bstage), false);
					remoteClient.sendPacket(packetManager.makePacket(bstage.getBodys()), false);
					StageEvent clientIDse = new StageEvent(new Body[0], new BodyClientIDEvent(body.getID()),
							currenttime, currenttime);
					remoteClient.sendPacket(packetManager.makePacket(clientIDse));
					byte stageMessageTypes[] = bstage.getStageMessageTypes();
					for (int i = 0; i < stageMessageTypes.length; i++) {
						StageEvent se = new StageEvent(new Body[0],
								new BodyStageMessageEvent(stageMessageTypes[i], bstage.getStageMessage(stageMessageTypes[i])),
								currenttime, currenttime);
						remoteClient.sendPacket(packetManager.makePacket(se), false);
					}
					if (loginMessageEvent != null) {
						StageEvent se = new StageEvent(new Body[0], loginMessageEvent,
								currenttime,
								currenttime);
						remoteClient.sendPacket(packetManager.makePacket(se), false);
					}
					if (noteMessageEvent != null) {
						StageEvent se = new StageEvent(new Body[0], noteMessageEvent,
								currenttime,
								currenttime);
						remoteClient.sendPacket(packetManager.makePacket(se), false);
					}

					systemMessage(body.getName()+"(id="+remoteClient.getAccountID()+") login from "+remoteClient.getInetAddress());



					{
						// Tells the newcomer the time left, e.g. with a 15-minute limit and
						// joining 5 minutes in, 600000 ms.
						StageEvent gamesetEvent = new StageEvent(new Body[0], new GameSetEvent(gameSetTime - currenttime),
								currenttime, currenttime);
						remoteClient.sendPacket(packetManager.makePacket(gamesetEvent), true);
					}

					// New body starts with its own collision prediction.
					inputBodyCollisionEvent(currenttime, bstage, body);

					if(5 < debugLevel) {
						systemMessage(""+currenttime+stageEvent.getBodyEvent()+body);
					}
				} else if (bae.getMode() == BodyClientAddEvent.REQUEST_STATE) {
					// Works without logging in; lists name and score of each client that has a
					// body.
					RemoteClient rcs[] = getRemoteClients();
					BStageState bss = new BStageState();
					bss.setMaxClients( bstage.getMaxClients() );
					bss.setProtocol(DataManager.getCurrentProtocolVersion());
					if (loginMessageEvent != null) {
						bss.setLoginMessage(loginMessageEvent.getMessage());
					}
					if (noteMessageEvent != null) {
						bss.setNoteMessage(noteMessageEvent.getMessage());
					}
					for (int i = 0; i < rcs.length; i++) {
						Body body = rcs[i].getBody();
						if (body != null) {
							bss.addBodyState(new BodyState(body.getName(), body.getScore(), ""));
						}
					}

					RemoteClient rc = bae.getRemoteClient();
					rc.sendPacket(packetManager.makePacket(bss));

					systemMessage("BStageState is requested from " + bae.getRemoteClient().getInetAddress());
				} else if (bae.getMode() == BodyClientAddEvent.REQUEST_SMALLSTATE) {
					RemoteClient rcs[] = getRemoteClients();
					SmallBStageState bss = new SmallBStageState();
					bss.setProtocol(DataManager.getCurrentProtocolVersion());
					RemoteClient rc = bae.getRemoteClient();
					rc.sendPacket(packetManager.makePacket(bss));

					systemMessage("SmallBStageState is requested from " + bae.getRemoteClient().getInetAddress());
				}
				continue;

			} else if (be.getEventID()==3) {
				BodyAddEvent bae = (BodyAddEvent)be;
				Body body = bae.getBody();

				body.setID(bstage.getNextID());

				body.setCurrentTime(currenttime);
				body.setLastStateChange(currenttime);
				body.preAdd(bstage);

				bstage.addBody(body);

				body.eventAdd(eventHandler, bstage);

				sendAll(packetManager.makePacket(stageEvent));

				inputBodyCollisionEvent(currenttime, bstage, body);

				if(5 < debugLevel) {
					systemMessage(""+currenttime+ 
							stageEvent.getBodyEvent() + body+"\n");
				}
			} else if (be.getEventID()==29) {
				BodyMultiAddEvent bmae = (BodyMultiAddEvent)be;
				Body bodys[] = bmae.getBodys();
				for (int i = 0; i < bodys.length; i++) {
					Body body = bodys[i];
					body.setID(bstage.getNextID());

					body.setCurrentTime(currenttime);
					body.setLastStateChange(currenttime);
					body.preAdd(bstage);

					bstage.addBody(body);

					body.eventAdd(eventHandler, bstage);

					inputBodyCollisionEvent(currenttime, bstage, body);

					if(5 < debugLevel) {
						systemMessage(""+currenttime+ 
								stageEvent.getBodyEvent() + body);
					}

				}
				sendAll(packetManager.makePacket(stageEvent));

			} else if (be.getEventID()==4) {
				BodyDeleteEvent bde = (BodyDeleteEvent)be;

				Body body = stageEvent.getTargets()[0];
				if (body.getBstage() == null) {
					continue;
				}
				sendAll(packetManager.makePacket(stageEvent));
				if (!bstage.removeBody(body)) {
					systemMessage("error at BodyDeleteEvent:Couldn't delete body.");
				}
				body.eventRemove(eventHandler, bstage);
				bstage.getEventThread().deleteEventAbout(body);
			} else if(be.getEventID() == 33) {

				BodyClientRemoveEvent bcre = (BodyClientRemoveEvent)be;
				RemoteClient rc = bcre.getRemoteClient();

				Body body = rc.getBody();
				if (body != null) {
					removeRemoteClient(body);
					systemMessage(body.getName() + "(id="+rc.getAccountID()+") logout. Score " + body.getScore());
					eventHandler.delete(currenttime, currenttime, body);
				}
			} else if (be.getEventID()==5) {
				BodyMoveEvent bme = (BodyMoveEvent)be;

				Body body = stageEvent.getTargets()[0];
				if (body.getBstage() == null) {
					continue;
				}
				sendAll(packetManager.makePacket(stageEvent));

				body.setVelocity(bme.getVelocity());
				body.setDirection(bme.getDirection());
				body.setCurrentTime(currenttime);
				body.setLastStateChange(currenttime);
				forCollision.clear();
				bstage.pickIntersection(body, forCollision);
				body.setPosition(bme.getPosition());
				inputBodyCollisionEvent(currenttime, bstage, body, forCollision);
			} else if (be.getEventID()==9) {
				BodySetPotisionEvent bse = (BodySetPotisionEvent)be;

				Body body = stageEvent.getTargets()[0];
				if (body.getBstage() == null) {
					continue;
				}
				sendAll(packetManager.makePacket(stageEvent));

				body.setCurrentTime(currenttime);
				body.setLastStateChange(currenttime);

				body.setVelocity(new BVector2f(0,0));

				body.setPosition(bse.getPosition());
				forCollision.clear();
				bstage.pickIntersection(body, forCollision);
				inputBodyCollisionEvent(currenttime, bstage, body, forCollision);
			} else if(be.getEventID() == 32) {
				Body body = stageEvent.getTargets()[0];
				forCollision.clear();
				bstage.pickIntersection(body, forCollision);
				Iterator<Body> ite = forCollision.iterator();
				while (ite.hasNext()) {
					Body b = ite.next();
					body.eventCollisition(eventHandler, bstage, b);
					b.eventCollisition(eventHandler, bstage, body);
				}
			} else if((be.getEventID()==12) || (be.getEventID()==28)) {
				Body body = stageEvent.getTargets()[0];
				if (body.getBstage() == null) {
					continue;
				}
				BodyActionEvent bae;
				if(be.getEventID()==12){
					bae = (BodyActionEvent) be;
				}else{
					BodySmallActionEvent bsae = (BodySmallActionEvent)be;
					bae = new BodyActionEvent(body.getPosition(), body.getPosition(), bsae.getAction());
				}

				if (body.eventAction(eventHandler, bstage, bae.getPosition(), bae)) {
					byte action = bae.getAction();
					body.addActionLockEnergy(-body.getEnergyConsumption(action), body.getActionLockTime(action));
					sendAll(packetManager.makePacket(stageEvent));
				}
			} else if (be.getEventID()==19) {
				BodyArmorEvent bae = (BodyArmorEvent)be;
				Body to = stageEvent.getTargets()[0];
				Body from = stageEvent.getTargets()[1];
				if (from.getBstage() == null || to.getBstage() == null) {
					continue;
				}
				if (to.hasArmorReport()) {
					sendAll(packetManager.makePacket(stageEvent));
				}
				if (bae.getType() == BodyArmorEvent.SUB) {
					to.setArmor(to.getArmor() - bae.getArmor());
				} else if (bae.getType() == BodyArmorEvent.ADD) {
					to.setArmor(to.getArmor() + bae.getArmor());
				} else if (bae.getType() == BodyArmorEvent.SET) {
					to.setArmor(bae.getArmor());
				}
				to.eventArmorChange(eventHandler, bstage, from, bae.getType(), bae.getArmor());
				from.eventChangeOthersArmor(eventHandler, bstage, to, bae.getType(), bae.getArmor());
				// When armor reaches 0 or below on a living body, the dead state is enabled
				// through a queued state event.
				if (to.isState(Body.STATE_LIFE) && !to.isState(Body.STATE_DEAD) && to.getArmor() <= 0) {
					BodyStateEvent bse = new BodyStateEvent(Body.ENABLE, Body.STATE_DEAD);
					StageEvent sse = new StageEvent(new Body[] {to}, bse, currenttime, currenttime);
					bstage.getEventThread().putStageEvent(sse);
				}
			} else if (be.getEventID()==7) {
				BodyStateEvent bse = (BodyStateEvent)be;
				Body tg = stageEvent.getTargets()[0];
				if (tg.getBstage() == null) {
					continue;
				}
				// The event is broadcast even when it turns out to be a no-op. A no-op skips the
				// callback and the debug print. A type other than SET, ENABLE or DISABLE changes
				// nothing but still calls the callback.
				sendAll(packetManager.makePacket(stageEvent));

				switch (bse.getType()) {
				case Body.SET:
					if (tg.isState(bse.getState())) {
						continue;
					}
					tg.setState(bse.getState());
					break;
				case Body.ENABLE:
					if(tg.isState(bse.getState())){
						continue;
					}
					tg.enableState(bse.getState());
					break;
				case Body.DISABLE:
					if(!tg.isState(bse.getState())){
						continue;
					}
					tg.disableState(bse.getState());
					break;
				}

				tg.eventStateChange(eventHandler, bstage, bse.getType(), bse.getState());
			} else if (be.getEventID()==13) {
				BodyOptionEvent boe = (BodyOptionEvent)be;
				Body tg = stageEvent.getTargets()[0];
				if (tg.getBstage() == null) {
					continue;
				}
				sendAll(packetManager.makePacket(stageEvent));
				tg.setOption(boe.getType(), boe.getValue());
				tg.eventOptionChange(eventHandler, bstage, boe.getType(), boe.getValue());
			} else if (be.getEventID() == 10) {
				BodyCommandEvent bce = (BodyCommandEvent)be;
				Body body = stageEvent.getTargets()[0];
				if (body.getBstage() == null) {
					continue;
				}
				body.eventCommand(eventHandler, bstage, bce.getCommand());
			} else if (be.getEventID() == 14) {
				for (int i = 0; i < stageEvent.getTargets().length; i++) {
					if (stageEvent.getTargets()[i].getBstage() == null) {
						continue events;
					}
				}
				sendAll(packetManager.makePacket(stageEvent));

				BodyMessageEvent bme = (BodyMessageEvent)be;
				if (bme.getType() == 1) {
					loginMessageEvent = bme;
				} else if (bme.getType() == 2) {
					noteMessageEvent = bme;
					systemMessage(bme.getMessage());
				} else if (bme.getType() == 3) {
					Body body = stageEvent.getTargets()[0];
					systemMessage(body.getName() + "(id="+body.getID()+"):" + bme.getMessage());
				}
			} else if (be.getEventID() == 16) {
				sendAll(packetManager.makePacket(stageEvent));
				BodyStageMessageEvent bme = (BodyStageMessageEvent)be;
				bstage.setStageMessage(bme.getType(), bme.getMessage());
			} else if(be.getEventID() == 11){
				BodyScoreEvent bse = (BodyScoreEvent)be;

				for (int i = 0; i < bse.getScores().length; i++) {
					stageEvent.getTargets()[i].setScore(bse.getScores()[i]);
				}
				sendAll(packetManager.makePacket(stageEvent));
			} else if(be.getEventID() == 25){
				BodyScoreChangeEvent bsce = (BodyScoreChangeEvent)be;
				Body bs[] = stageEvent.getTargets();
				int scoreChanges[] = bsce.getScores();
				int scores[] = new int[bsce.getScores().length];

				Body from = bs[0];
				Body bodys[] = new Body[bs.length-1];
				System.arraycopy(bs, 1, bodys, 0, bodys.length);

				RemoteClient fromRC = getRemoteClient(from);
				for (int i = 0; i < bsce.getScores().length; i++) {
					Body body = bodys[i];
					body.setScore(body.getScore() + scoreChanges[i]);
					scores[i] = body.getScore();

					if (fromRC != null) {
						RemoteClient rc = getRemoteClient(body);
						if (rc != null) {
							rc.putScore(fromRC.getAccountID(), scoreChanges[i]);
						}
					}
				}
				StageEvent se = new StageEvent(bodys, new BodyScoreEvent(scores),
						currenttime, currenttime);
				sendAll(packetManager.makePacket(se));
			} else if (be.getEventID() == 15) {
				sendAll(packetManager.makePacket(stageEvent));
			} else if (be.getEventID() == 17) {
				BodyPushEvent bpe = (BodyPushEvent)be;
				Body body = stageEvent.getTargets()[0];
				Body target = bstage.getBody(bpe.getTargetID());
				if (target != null) {
					body.eventPush(eventHandler, bstage, target);
				}
			} else if (be.getEventID() == 26) {
				BodyStageActionEvent bae = (BodyStageActionEvent)be;
				bstage.eventAction(bae.getAction());	
			} else if (be.getEventID() == 20) {
				Body body = stageEvent.getTargets()[0];
				StageEvent sse = new StageEvent(new Body[0], new BodyKnock(),
						currenttime, currenttime);
				getRemoteClient(body).sendPacket(packetManager.makePacket(sse));
			} else if (be.getEventID() == 18){
				sendAll(packetManager.makePacket(stageEvent));

				GameSetEvent gameSetEvent = (GameSetEvent)be;
				if (gameSetEvent.getTimeLimit() <= 0) {
					systemMessage("Gameset.");
					RemoteClient[] rcs = getRemoteClients();
					for(int i=0;i<rcs.length;i++){
						systemMessage(rcs[i].getBody().getName() +
								"(id="+ rcs[i].getBody().getID() + ")"+
								" Score " + rcs[i].getBody().getScore());
					}
					synchronized (this) {
						state = STATE_GAMESET;
					}
					return;
				} else {
					// Announce the remaining time again after at most 6 seconds
					gameSetTime = currenttime + gameSetEvent.getTimeLimit();
					// Example: 900000 ms left schedules the next event 6000 ms later carrying
					// 894000; 4000 ms left schedules it 4000 ms later carrying 0, which ends the
					// game.
					long w = gameSetEvent.getTimeLimit();
					long gst = 0;
					if (w > 6000) {
						gst = w - 6000;
						w  = 6000;
					}
					GameSetEvent gse = new GameSetEvent(gst);
					StageEvent se = new StageEvent(new Body[0], gse,
							currenttime, currenttime + w);
					eventHandler.getEventThread().putStageEvent(se);
				}
			} else {
				userInterface.outputMessage("Unknown Event"+be);
			}

			// Per-event trace at debug level 5 or more; branches that continue never reach it.
			if(debugLevel >= 5){
				System.out.print(""+currenttime+
						stageEvent.getBodyEvent());
				for(int i=0;i<stageEvent.getTargets().length;i++){
					System.out.print(stageEvent.getTargets()[i]);
				}
				System.out.print("\n");
			}
		}
	}

	/**
	 * When calcNormal finds a contact normal d1, removes the velocity component along it, so the
	 * body slides along the surface: v = (3,4), d1 = (1,0) gives l = -3 and v = (0,4). The result
	 * is queued as a move from the current position.
	 */
	private void inputReflectMoveEvent(long currenttime, EventHandler eh, Body b1, Body b2) {
		BVector2f d1 = new BVector2f();
		BVector2f d2 = new BVector2f();
		if (BMath.calcNormal(d1,d2,b1.getPosition(), b1.getShape(),b2.getPosition(),b2.getShape())){
			BVector2f vel = new BVector2f(b1.getVelocity());
			float l=-BVector2f.getDot(vel, d1);
			vel.scaleAdd(l,d1);
			eh.move(currenttime, currenttime, b1, b1.getPosition(), vel, b1.getDirection());
		}
	}

	/**
	 * Predicts the target's first coming collision with any body. The event fires at now plus the
	 * first distance times 1000 ms, e.g. 0.25 gives 250 ms later, and carries the whole pick
	 * result so later hits can be rescheduled.
	 */
	private void inputBodyCollisionEvent(long currenttime, BStage stage, Body target) {
		BPickResult pickResult = bstage.estimateIntersection(target);
		if (pickResult.getSize() > 0) {
			BPickIntersection bpi = pickResult.getFirst();
			BodyCollisionEvent bci = new BodyCollisionEvent(pickResult);
			long t = currenttime + (long)(bpi.getDistance()*1000);
			StageEvent se = new StageEvent(new Body[]{target}, bci, currenttime, t);
			bstage.getEventThread().putStageEvent(se);
		}
	}

	/**
	 * Same prediction, skipping bodies in ignore.
	 */
	private void inputBodyCollisionEvent(long currenttime, BStage stage, Body target, Set<Body> ignore) {
		BPickResult pickResult = bstage.estimateIntersection(target, ignore);
		if (pickResult.getSize() > 0) {
			BPickIntersection bpi = pickResult.getFirst();
			BodyCollisionEvent bci = new BodyCollisionEvent(pickResult);
			long t = currenttime + (long)(bpi.getDistance()*1000);
			StageEvent se = new StageEvent(new Body[]{target}, bci, currenttime, t);
			bstage.getEventThread().putStageEvent(se);
		}
	}

	/**
	 * Reschedules from an existing pick result, timing from createtime, the original prediction,
	 * rather than the current time. Leading hits whose body has left the stage or changed state
	 * after the would-be hit time are discarded; the first valid one is queued with the rest of
	 * the list, and an empty result queues nothing.
	 */
	private void inputBodyCollisionEvent(long currenttime,long createtime, 
			BStage stage, Body target, BPickResult pickResult) {

		while (pickResult.getSize() > 0) {
			BPickIntersection bpi = pickResult.getFirst();
			long t = createtime + (long)(bpi.getDistance()*1000);
			Body body = bpi.getBody();
			if (body.getBstage() != null && body.getLastStateChange() <= t) {
				BodyCollisionEvent bci = new BodyCollisionEvent(pickResult);
				StageEvent se = new StageEvent(new Body[]{target}, bci, createtime, t);
				bstage.getEventThread().putStageEvent(se);
				break;
			} else {
				pickResult.removeFirst();
			}
		}
	}

	/**
	 * Entry point for other code to queue events for the loop.
	 */
	public void putStageEvent(StageEvent be){
		bstage.getEventThread().putStageEvent(be);
	}

	/**
	 * Queues a zero-limit game set, which ends the loop when processed.
	 */
	public void putGameSetEvent() {
		long currenttime = ObvifenClock.getCurrenttime();
		StageEvent gamesetEvent = new StageEvent(new Body[0], new GameSetEvent(0),
				currenttime, currenttime);
		putStageEvent(gamesetEvent);
	}

	private void putRemoteClient(Body body, RemoteClient rc) {
		remoteClientsMap.put(body,rc);
	}

	private void removeRemoteClient(Body body) {
		remoteClientsMap.remove(body);
	}

	private RemoteClient getRemoteClient(Body body) {
		return remoteClientsMap.get(body);
	}

	public int getRemoteClientsNum(){
		return remoteClientsMap.size();
	}

	/**
	 * Returns a snapshot array of the connected clients.
	 */
	public RemoteClient[] getRemoteClients(){
		RemoteClient rss[] = new RemoteClient[remoteClientsMap.values().size()];
		System.arraycopy(remoteClientsMap.values().toArray(), 0, rss, 0, rss.length);
		return rss;
	}

	/**
	 * Builds a score event covering every body the stage reports as having a score.
	 */
	private StageEvent createBodyScoreEvent(long createTime, long generationTime) {
		Body[] bs = bstage.getBodysHasScore();
		int scores[] = new int[bs.length];
		for (int i = 0; i < bs.length; i++) {
			scores[i] = bs[i].getScore();
		}
		return new StageEvent(bs, new BodyScoreEvent(scores), createTime, generationTime);
	}

	/**
	 * Sends the same packet to every registered client.
	 */
	private void sendAll(byte buf[]){
		Iterator<RemoteClient> ite = remoteClientsMap.values().iterator();
		while(ite.hasNext()){
			ite.next().sendPacket(buf);
		}
	}

	/**
	 * Printed only when the level is at or below the configured one; with the default of 0, only
	 * level-0 messages appear.
	 */
	public void systemMessage(String message, int debugLevel) {
		if(debugLevel <= this.debugLevel){
			userInterface.outputMessage(message);
		}
	}

	public void systemMessage(String message) {
		userInterface.outputMessage(message);
	}
	/**
	 * Null throws and an empty string clears the message at once. Any other text is not stored
	 * here but queued as a type-1 message event, so loginMessageEvent changes, and clients see it,
	 * only when the loop processes that event.
	 */
	public void setLoginMessage(String message) {
		if (message == null) {
			throw new NullPointerException();
		} else if (message.equals("")) {
			loginMessageEvent = null;
			return;
		}
		long currenttime = System.currentTimeMillis();
		BodyMessageEvent bme = new BodyMessageEvent((byte) 1, message);
		StageEvent se = new StageEvent(new Body[0], bme, currenttime, currenttime);
		bstage.getEventThread().putStageEvent(se);
	}

	/**
	 * Reads ServerConfigurationInfo.xml from the working directory and falls back to
	 * NullUserDataHolder when there is no database info or its initialization fails.
	 * Configuration, parse and I/O errors are printed, not rethrown.
	 */
	public static void main(String args[]) {
		try {
			SimpleUserInterface userInterface = new SimpleUserInterface();
			userInterface.setOutputDate(true);

			File sc = new File("ServerConfigurationInfo.xml");
			if (!sc.exists()) {
				throw new IOException("ServerConigurationInfo.xml is not found.");
			}
			URL url = sc.toURL();
			ServerConfigurationInfo sci = ServerXMLConverter.createConfigurationInfo(XMLConverter.readXML(url));

			UserDataHolder userDataHolder;
			if(sci.getDataBaseInfo() != null){
				userDataHolder=new DBUserDataHolder(sci.getDataBaseInfo());
				if(!userDataHolder.initialize()){
					userDataHolder=new NullUserDataHolder();
				}
			}else{
				userDataHolder=new NullUserDataHolder();
			}

			NetworkTool networkTool = NetworkTool.getAvailableNetworkTool();

			BStageInfo bsi = sci.getBStageInfo();
			ServerProcess serverProcess = new ServerProcess(userInterface, networkTool);
			serverProcess.init(bsi, userDataHolder);
			serverProcess.setRegisterServer(sci.isRegisterServer());
			serverProcess.setUseUPNP(sci.isUseUPNP());
			serverProcess.setServerInfoManagerAddress(sci.getServerInfoManagerAddress());
			serverProcess.run();
		} catch (InvalidStructureException e) {
			e.printStackTrace();
		} catch (SAXParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isCheckCheat() {
		return checkCheat;
	}

	public void setCheckCheat(boolean checkCheat) {
		this.checkCheat = checkCheat;
	}

	public void joinRemoteClient(RemoteClient rc) {
		rc.joinGame(this);
	}

	public String getNoteMessage() {
		if (noteMessageEvent != null) {
			return noteMessageEvent.getMessage();
		} else {
			return null;
		}
	}

	/**
	 * Unlike the login message, this sets the note at once without broadcasting it.
	 */
	public void setNoteMessage(String message) {
		noteMessageEvent = new BodyMessageEvent((byte) 2, message);
	}

	/**
	 * Decodes an incoming event against this server's stage.
	 */
	public BodyEvent inputBodyEvent(DataInputStream in) throws IOException {
		return dataManager.inputBodyEvent(in, bstage);
	}

	public int getServerState() {
		synchronized(this) {
			return state;
		}
	}
}
