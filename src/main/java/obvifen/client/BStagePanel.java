/*
 * Displays a running game stage and turns the player's keyboard and mouse input into per-tick game
 * input. AWT listener methods record input flags under the uiVelocity lock, and DrawableGameThread
 * reads and consumes them in proceedUserInput on each game tick. The start methods stop any
 * previous network thread, then create one of two NetworkThread subclasses. Each subclass builds a
 * DrawableGameThread; the single-game variant first launches a local server and connects to it.
 * The game thread renders into an off-screen buffer and letterboxes it onto the panel, and the
 * same aspect-ratio arithmetic maps mouse pixels back to game coordinates. Display, AI, replay and
 * audio settings are passed on to a shared GameOption and the user interface's audio object.
 */
package obvifen.client;

import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.GameOption;
import obvifen.common.GameThread;
import obvifen.common.LoginInfo;
import obvifen.common.NetworkThread;
import obvifen.common.NullUserInterface;
import obvifen.common.ai.AIInterface;
import obvifen.common.event.BodyEvent;
import obvifen.common.event.BodySoundEvent;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.EffectBundle;
import obvifen.common.math.BVector2f;
import obvifen.common.util.BAudio;
import obvifen.server.NullUserDataHolder;
import obvifen.server.ServerConfigurationInfo;
import obvifen.server.ServerProcess;
import obvifen.server.util.NetworkTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Implements all three listener interfaces itself, but the constructor registers it only for mouse
 * and mouse-motion events.
 */
public class BStagePanel extends JComponent implements KeyListener, MouseListener, MouseMotionListener{
	/**
	 * マーカー表示時間
	 */
	public static final long SHOW_MARKER_TIME = 2000;

	/**
	 * リプレイ記録間隔
	 */
	public static final int RECORD_INTERVAL = 100;

	/**
	 * フレームレート表示
	 */
	public static final int DRAW_RATE = 2;

	/**
	 * ゴースト表示
	 */
	public static final int DRAW_GHOST = 4;

	/**
	 * スコア表示
	 */
	public static final int DRAW_SCORE = 8;

	/**
	 * ステータス表示
	 */
	public static final int DRAW_STATUS = 16;

	/**
	 * レーダーマップ表示
	 */
	public static final int DRAW_RADAR = 32;

	/**
	 * ポインター利用時の攻撃対象距離
	 */
	public static final float DEFAULT_ACTION_TARGET_DISTANCE = 10.0f;

	private BUserInterface userinterface;
	private GraphicsConfiguration graphicsConfiguration;

	/**
	 * Starts as 16 | 32 = 48, so the status/timer and the radar are shown and the other overlays
	 * are hidden.
	 */
	private int drawOption = DRAW_STATUS | DRAW_RADAR;
	private BufferedImage[] img_marker;
	private BufferedImage[] img_pointer;

//	キー操作用
	private boolean keyAction = false;
	/**
	 * One-shot flags for keyboard actions 1 to 9: set on press, and cleared by the game thread as
	 * soon as it reads them.
	 */
	private boolean[] keyActions = new boolean[32];
	private boolean key_up = false;
	private boolean key_down = false;
	private boolean key_left = false;
	private boolean key_right = false;
//	マウス操作用
	private boolean[] mouseButtonPress = new boolean[]{false, false, false};

	/**
	 * True while the mouse button bound to ACTION_MOUSE_MOVE is held; in view mode it pans the
	 * camera, in play it steers toward the pointer.
	 */
	private boolean mouseButtonMove = false;
	/**
	 * Held mouse attack. In view mode the game thread clears it after one use so that a single
	 * click cycles the viewed body.
	 */
	private boolean mouseButtonAction = false;
	/**
	 * Mouse action flags stay set for as long as the button is held, unlike keyActions.
	 */
	private boolean[] mouseActions = new boolean[32];
	/**
	 * Panel pixel position of the mouse, updated only on press and drag.
	 */
	private Point mousePoint = new Point();
//	/マウス操作用
	private int actionSelectWeapon = -1;
	/**
	 * Net count of next/prev presses not yet applied; two "next" presses between ticks add up to
	 * +2.
	 */
	private int actionWeaponChange = 0;

	/**
	 * Besides holding the keyboard movement direction, this object is the lock that guards all
	 * input fields shared between the event thread and the game thread.
	 */
	private BVector2f uiVelocity = new BVector2f();

	private KeyConfig keyConfig;
	private boolean screenShot = false;
	/**
	 * The current session's thread; it is null before the first session is started.
	 */
	private NetworkThread networkThread;

	/**
	 * コンストラクタ
	 */
	public BStagePanel(GraphicsConfiguration graphicsConfiguration, BUserInterface userinterface){
		this.graphicsConfiguration = graphicsConfiguration;
		this.userinterface = userinterface;
		// Preferred size equals the off-screen buffer size in pixels, so at this size the buffer
		// is drawn without scaling or black bars.
		setPreferredSize(new Dimension((int)(DataManager.BLOCKSIZE * DataManager.DEFAULT_WIDTH), (int)(DataManager.BLOCKSIZE * DataManager.DEFAULT_HEIGHT)));
		createImages();
		addMouseListener(this);
		addMouseMotionListener(this);
		keyConfig = new KeyConfig();
	}

	/**
	 * Creates the fonts as well as the images; an image that cannot be read fails construction.
	 */
	private void createImages(){
		nameFont = new Font("Serif", Font.PLAIN, 12);
		scoreFont = new Font("Serif", Font.BOLD, 20);

		try{
			// Each sheet holds two animation frames side by side: 64x64 for the marker and 32x32
			// for the pointer, taken from the left edge.
			BufferedImage img_mk = ImageIO.read(getClass().getClassLoader().getResourceAsStream("image/marker.png"));
			img_marker = new BufferedImage[]{
				img_mk.getSubimage(0, 0, 64, 64),
				img_mk.getSubimage(64, 0, 64, 64),
			};
			BufferedImage img_pt = ImageIO.read(getClass().getClassLoader().getResourceAsStream("image/pointer.png"));
			img_pointer = new BufferedImage[]{
				img_pt.getSubimage(0, 0, 32, 32),
				img_pt.getSubimage(32, 0, 32, 32),
			};
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Maps one bound action to state changes: press sets flags or queues a selection, release
	 * clears held flags. The mouse flag keeps mouse-held actions separate from keyboard one-shot
	 * actions, so releasing a key never cancels a mouse action. Callers hold the uiVelocity lock.
	 */
	private void processAction(int action, boolean pressed, boolean mouse){
		if(pressed){
			if(action == KeyConfig.ACTION_SELECT_ACTION_1){
				actionSelectWeapon = 0;
			}else if(action == KeyConfig.ACTION_SELECT_ACTION_2){
				actionSelectWeapon = 1;
			}else if(action == KeyConfig.ACTION_SELECT_ACTION_3){
				actionSelectWeapon = 2;
			}else if(action == KeyConfig.ACTION_SELECT_ACTION_4){
				actionSelectWeapon = 3;
			}else if(action == KeyConfig.ACTION_SELECT_ACTION_5){
				actionSelectWeapon = 4;
			}else if(action == KeyConfig.ACTION_SELECT_ACTION_6){
				actionSelectWeapon = 5;
			}else if(action == KeyConfig.ACTION_SELECT_ACTION_7){
				actionSelectWeapon = 6;
			}else if(action == KeyConfig.ACTION_SELECT_ACTION_8){
				actionSelectWeapon = 7;
			}else if(action == KeyConfig.ACTION_SELECT_ACTION_9){
				actionSelectWeapon = 8;
			}else if(action == KeyConfig.ACTION_WEAPON_NEXT){
				actionWeaponChange++;
			}else if(action == KeyConfig.ACTION_WEAPON_PREV){
				actionWeaponChange--;
			}else if(action == KeyConfig.ACTION_UP){
				key_up = true;
				updateUIVelocity();
			}else if(action == KeyConfig.ACTION_LEFT){
				key_left = true;
				updateUIVelocity();
			}else if(action == KeyConfig.ACTION_RIGHT){
				key_right = true;
				updateUIVelocity();
			}else if(action == KeyConfig.ACTION_DOWN){
				key_down = true;
				updateUIVelocity();
			}else if(action == KeyConfig.ACTION_MOUSE_MOVE){
				mouseButtonMove = true;
			}else{
				if(mouse){
					if(action == KeyConfig.ACTION_ATTACK){
						mouseButtonAction = true;
					}else if(action == KeyConfig.ACTION_ACTION_1){
						mouseActions[0] = true;
					}else if(action == KeyConfig.ACTION_ACTION_2){
						mouseActions[1] = true;
					}else if(action == KeyConfig.ACTION_ACTION_3){
						mouseActions[2] = true;
					}else if(action == KeyConfig.ACTION_ACTION_4){
						mouseActions[3] = true;
					}else if(action == KeyConfig.ACTION_ACTION_5){
						mouseActions[4] = true;
					}else if(action == KeyConfig.ACTION_ACTION_6){
						mouseActions[5] = true;
					}else if(action == KeyConfig.ACTION_ACTION_7){
						mouseActions[6] = true;
					}else if(action == KeyConfig.ACTION_ACTION_8){
						mouseActions[7] = true;
					}else if(action == KeyConfig.ACTION_ACTION_9){
						mouseActions[8] = true;
					}
				}else{
					// Attack is tested with a separate if, so it also falls through to the action
					// checks, which simply do not match it.
					if(action == KeyConfig.ACTION_ATTACK){
						keyAction = true;
					}
					if(action == KeyConfig.ACTION_ACTION_1){
						keyActions[0] = true;
					}else if(action == KeyConfig.ACTION_ACTION_2){
						keyActions[1] = true;
					}else if(action == KeyConfig.ACTION_ACTION_3){
						keyActions[2] = true;
					}else if(action == KeyConfig.ACTION_ACTION_4){
						keyActions[3] = true;
					}else if(action == KeyConfig.ACTION_ACTION_5){
						keyActions[4] = true;
					}else if(action == KeyConfig.ACTION_ACTION_6){
						keyActions[5] = true;
					}else if(action == KeyConfig.ACTION_ACTION_7){
						keyActions[6] = true;
					}else if(action == KeyConfig.ACTION_ACTION_8){
						keyActions[7] = true;
					}else if(action == KeyConfig.ACTION_ACTION_9){
						keyActions[8] = true;
					}
				}
			}
		}else{
			// Release ignores action selection and next/prev, because those take effect on press
			// only.
			if(action == KeyConfig.ACTION_UP){
				key_up = false;
				updateUIVelocity();
			}else if(action == KeyConfig.ACTION_LEFT){
				key_left = false;
				updateUIVelocity();
			}else if(action == KeyConfig.ACTION_RIGHT){
				key_right = false;
				updateUIVelocity();
			}else if(action == KeyConfig.ACTION_DOWN){
				key_down = false;
				updateUIVelocity();
			}else if(action == KeyConfig.ACTION_MOUSE_MOVE){
				mouseButtonMove = false;
			}else{
				if(mouse){
					if(action == KeyConfig.ACTION_ATTACK){
						mouseButtonAction = false;
					}
					if(action == KeyConfig.ACTION_ACTION_1){
						mouseActions[0] = false;
					}else if(action == KeyConfig.ACTION_ACTION_2){
						mouseActions[1] = false;
					}else if(action == KeyConfig.ACTION_ACTION_3){
						mouseActions[2] = false;
					}else if(action == KeyConfig.ACTION_ACTION_4){
						mouseActions[3] = false;
					}else if(action == KeyConfig.ACTION_ACTION_5){
						mouseActions[4] = false;
					}else if(action == KeyConfig.ACTION_ACTION_6){
						mouseActions[5] = false;
					}else if(action == KeyConfig.ACTION_ACTION_7){
						mouseActions[6] = false;
					}else if(action == KeyConfig.ACTION_ACTION_8){
						mouseActions[7] = false;
					}else if(action == KeyConfig.ACTION_ACTION_9){
						mouseActions[8] = false;
					}
				}else{
					if(action == KeyConfig.ACTION_ATTACK){
						keyAction = false;
					}
					if(action == KeyConfig.ACTION_ACTION_1){
						keyActions[0] = false;
					}else if(action == KeyConfig.ACTION_ACTION_2){
						keyActions[1] = false;
					}else if(action == KeyConfig.ACTION_ACTION_3){
						keyActions[2] = false;
					}else if(action == KeyConfig.ACTION_ACTION_4){
						keyActions[3] = false;
					}else if(action == KeyConfig.ACTION_ACTION_5){
						keyActions[4] = false;
					}else if(action == KeyConfig.ACTION_ACTION_6){
						keyActions[5] = false;
					}else if(action == KeyConfig.ACTION_ACTION_7){
						keyActions[6] = false;
					}else if(action == KeyConfig.ACTION_ACTION_8){
						keyActions[7] = false;
					}else if(action == KeyConfig.ACTION_ACTION_9){
						keyActions[8] = false;
					}
				}
			}
		}
	}

	/**
	 * F1 to F12 and Print Screen are handled before the key-config lookup and return at once, so
	 * binding one of these keys to an action has no effect on press.
	 */
	public void keyPressed(KeyEvent e){
		int keyCode = e.getKeyCode();

		if(e.getKeyCode() == KeyEvent.VK_F1){
			setDrawOption(DRAW_RATE, !isDrawOption(DRAW_RATE));
			return;
		}
		if(e.getKeyCode() == KeyEvent.VK_F2){
			setDrawOption(DRAW_GHOST, !isDrawOption(DRAW_GHOST));
			return;
		}
		if(e.getKeyCode() == KeyEvent.VK_F3){
			setDrawOption(DRAW_SCORE, !isDrawOption(DRAW_SCORE));
			return;
		}
		if(e.getKeyCode() == KeyEvent.VK_F4){
			setDrawOption(DRAW_STATUS, !isDrawOption(DRAW_STATUS));
			return;
		}
		if(e.getKeyCode() == KeyEvent.VK_F5){
			setDrawOption(DRAW_RADAR, !isDrawOption(DRAW_RADAR));
			return;
		}
		if(e.getKeyCode() == KeyEvent.VK_F6){
			setWorkAI(!isWorkAI());
			return;
		}
		if(e.getKeyCode() == KeyEvent.VK_F7){
			setRecordAI(!isRecordAI());
			return;
		}
		if(e.getKeyCode() == KeyEvent.VK_F8){
			setRecordReplay(!isRecordReplay());
			return;
		}
		// Maps F9 to F12 to option numbers 1 to 4 (F10 gives 2) and toggles that option on the
		// network thread; it does nothing when no session exists.
		if(KeyEvent.VK_F9 <= e.getKeyCode() && e.getKeyCode() <= KeyEvent.VK_F12){
			int i = e.getKeyCode() - KeyEvent.VK_F9 + 1;
			if(networkThread == null){
				return;
			}
			if(networkThread.checkDrawOption(i)){
				networkThread.setDrawOptionEx(false, i);
			}else{
				networkThread.setDrawOptionEx(true, i);
			}
			return;
		}
		if(e.getKeyCode() == KeyEvent.VK_PRINTSCREEN){
			screenShot = true;
			return;
		}

		// Unbound keys go through processAction with whatever value getAction returns and match no
		// branch unless that value equals an action constant.
		int action = keyConfig.getAction(keyCode);

		synchronized(uiVelocity){
			processAction(action, true, false);
		}
	}

	/**
	 * Has no function-key filter, so releases of every key go through the key-config lookup.
	 */
	public void keyReleased(KeyEvent e){
		int keyCode = e.getKeyCode();

		int action = keyConfig.getAction(keyCode);

		synchronized(uiVelocity){
			processAction(action, false, false);
		}
	}

	public void keyTyped(KeyEvent e){
	}

	public void mouseClicked(MouseEvent e){
	}
	public void mouseEntered(MouseEvent e){
	}
	public void mouseExited(MouseEvent e){
	}
	/**
	 * Buttons 1, 2 and 3 map to mouse-action slots 0, 1 and 2 in the key config. The pointer
	 * position is recorded on every press so that a click without drag still aims.
	 */
	public void mousePressed(MouseEvent e){
		synchronized(uiVelocity){
			if(e.getButton() == MouseEvent.BUTTON1){
				int action = keyConfig.getMouseAction(0);
				processAction(action, true, true);
				mouseButtonPress[0] = true;
			}else if(e.getButton() == MouseEvent.BUTTON2){
				int action = keyConfig.getMouseAction(1);
				processAction(action, true, true);
				mouseButtonPress[1] = true;
			}else if(e.getButton() == MouseEvent.BUTTON3){
				int action = keyConfig.getMouseAction(2);
				processAction(action, true, true);
				mouseButtonPress[2] = true;
			}

			mousePoint.setLocation(e.getPoint());
		}
	}
	public void mouseReleased(MouseEvent e){
		synchronized(uiVelocity){
			if(e.getButton() == MouseEvent.BUTTON1){
				int action = keyConfig.getMouseAction(0);
				processAction(action, false, true);
				mouseButtonPress[0] = false;
			}else if(e.getButton() == MouseEvent.BUTTON2){
				int action = keyConfig.getMouseAction(1);
				processAction(action, false, true);
				mouseButtonPress[1] = false;
			}else if(e.getButton() == MouseEvent.BUTTON3){
				int action = keyConfig.getMouseAction(2);
				processAction(action, false, true);
				mouseButtonPress[2] = false;
			}
		}
	}

	/**
	 * Dragging keeps the target point current while a button is held.
	 */
	public void mouseDragged(MouseEvent e){
		synchronized(uiVelocity){
			mousePoint.setLocation(e.getPoint());
		}
	}
	/**
	 * Plain moves are ignored, so mousePoint only changes while a button is down.
	 */
	public void mouseMoved(MouseEvent e){
	}

	/**
	 * Rebuilds the direction from the four held keys: up+right gives (1,-1), normalized to about
	 * (0.707,-0.707), so diagonals are no faster. Up+down cancel out to zero.
	 */
	private void updateUIVelocity(){
		synchronized(uiVelocity){
			uiVelocity.set(0, 0);
			if(key_up){
				uiVelocity.y -= 1;
			}
			if(key_down){
				uiVelocity.y += 1;
			}
			if(key_right){
				uiVelocity.x += 1;
			}
			if(key_left){
				uiVelocity.x -= 1;
			}
			// A zero vector cannot be normalized, so it is left at (0,0).
			if(!uiVelocity.isZeroVector()){
				uiVelocity.normalize();
			}
		}
	}

	/**
	 * Sends through the current network thread, so a session must have been started first.
	 */
	public void setMessage(String message){
		networkThread.setMessage(message);
	}
	/**
	 * システム音を有効にするかどうか設定する。
	 * @param sound システム音を有効にするかどうか
	 */
	public void setEnableSE(boolean sound){
		userinterface.getBAudio().setSEEnable(sound);
	}
	/**
	 * 背景音楽を有効にするかどうか設定する。
	 * @param bgm 背景音楽を有効にするかどうか
	 */
	public void setEnableBGM(boolean bgm){
		// Enabling while already enabled returns early so that the music is not restarted.
		if(userinterface.getBAudio().isBGMEnable() && bgm){
			return;
		}
		userinterface.getBAudio().setBGMEnable(bgm);
		// Music starts only if a session exists; otherwise proceedPrepare starts it when a stage
		// loads.
		if(bgm){
			if(networkThread != null){
				userinterface.getBAudio().playBGM();
			}
		}
	}
	/**
	 * システム音の音量を設定する。
	 * @param volume システム音の音量
	 */
	public void setVolumeSE(int volume){
		userinterface.getBAudio().setSEVolume(volume);
	}
	/**
	 * 背景音楽の音量を設定する。
	 * @param volume 背景音楽の音量
	 */
	public void setVolumeBGM(int volume){
		userinterface.getBAudio().setBGMVolume(volume);
	}

	/**
	 * Connects to a remote host or plays a replay, drawing with DrawableGameThread.
	 */
	class DrawableNetworkThread extends NetworkThread{
		public DrawableNetworkThread(BUserInterface userinterface, GameOption gameOption){
			super(userinterface, gameOption);
		}

		protected GameThread createGameThread(){
			// Passes the panel's GameOption, so toggles made on the panel reach the running game.
			return new DrawableGameThread(dataManager, userinterface, BStagePanel.this.gameOption);
		}
	}

	/**
	 * Runs a ServerProcess in this process with a NullUserInterface and a NullUserDataHolder, and
	 * connects to it as a client.
	 */
	class DrawableServerNetworkThread extends NetworkThread{
		private ServerProcess serverProcess;
		private ObvifenAIClient[] aiClients = new ObvifenAIClient[0];

		public DrawableServerNetworkThread(BUserInterface userinterface, GameOption gameOption){
			super(userinterface, gameOption);
		}

		/**
		 * Initialises the server from the configured stage, starts it, then connects over the
		 * network to localhost on the port the server reports. A failed stage load is rethrown
		 * unchecked.
		 */
		public synchronized void startSession(LoginInfo loginInfo, ServerConfigurationInfo sci, NetworkTool networkTool){
			serverProcess = new ServerProcess(new NullUserInterface(), networkTool);
			try{
				serverProcess.init(sci.getBStageInfo(), new NullUserDataHolder());
			}catch(IOException e){
				throw new RuntimeException(e);
			}
			serverProcess.start();
			super.startSession("localhost", serverProcess.getPort(), loginInfo);
		}

		/**
		 * Only the local-server start is allowed; the host and replay overloads throw.
		 */
		public synchronized void startSession(String host, int port, LoginInfo loginInfo){
			throw new RuntimeException("This method is not supported.");
		}

		public synchronized void startSession(URL replay){
			throw new RuntimeException("This method is not supported.");
		}

		/**
		 * Stops the client side first, then each AI client, and the server last.
		 */
		public void stopNetworkThread(){
			super.stopNetworkThread();
			for(int i = 0; i < aiClients.length; i++){
				aiClients[i].stopSession();
			}
			serverProcess.stopServer();
		}

		protected GameThread createGameThread(){
			return new DrawableGameThread(dataManager, userinterface, BStagePanel.this.gameOption);
		}
	}

	/**
	 * Stops the old session, drops the reference and requests a collection so the old stage
	 * resources can be freed, then starts a local-server game.
	 */
	public void startSingleGameSession(LoginInfo loginInfo, ServerConfigurationInfo sci){
		if(networkThread != null){
			networkThread.stopNetworkThread();
		}
		networkThread = null;
		//gc促進
		System.gc();

		NetworkTool networkTool = NetworkTool.getAvailableNetworkTool();

		networkThread = new DrawableServerNetworkThread(userinterface, gameOption);
		((DrawableServerNetworkThread)networkThread).startSession(loginInfo, sci, networkTool);
	}

	/**
	 * Same teardown as startSingleGameSession, then a client connection to host and port.
	 */
	public void startSession(String host, int port, LoginInfo loginInfo){
		if(networkThread != null){
			networkThread.stopNetworkThread();
		}
		networkThread = null;
		//gc促進
		System.gc();

		networkThread = new DrawableNetworkThread(userinterface, gameOption);
		networkThread.startSession(host, port, loginInfo);
	}

	/**
	 * Same teardown, then playback of a replay from the URL.
	 */
	public void startSession(URL replay){
		if(networkThread != null){
			networkThread.stopNetworkThread();
		}
		networkThread = null;
		//gc促進
		System.gc();

		networkThread = new DrawableNetworkThread(userinterface, gameOption);
		networkThread.startSession(replay);
	}

	/**
	 * kill also stops the music; the thread reference is kept, so setMessage still reaches the
	 * stopped thread.
	 */
	public void stopSession(boolean kill){
		if(kill){
			userinterface.getBAudio().stopBGM();
		}
		if(networkThread != null){
			networkThread.stopNetworkThread();
		}
	}

	/**
	 * Game-loop thread that reads panel input, owns the off-screen buffer and stage resources, and
	 * draws every frame to the panel.
	 */
	class DrawableGameThread extends GameThread{
		private int sendRate = 0;
		private int receivedRate = 0;
		private int decompReceivedRate = 0;

		CharacterImageBundle characterImageBundle;
		EffectBundle effectBundle;

		/**
		 * Fixed buffer size in pixels, independent of the panel size; scaling happens only when
		 * copying to the screen.
		 */
		Dimension bufferSize = new Dimension((int)(DataManager.BLOCKSIZE * DataManager.DEFAULT_WIDTH), (int)(DataManager.BLOCKSIZE * DataManager.DEFAULT_HEIGHT));
		/**
		 * Pixel offset of the buffer's top-left corner within the stage; the stage sets it and it
		 * is refreshed each frame.
		 */
		Dimension bufferOffset = new Dimension();
		/**
		 * View centre in game units; it follows the ghost body in play or pans freely in view
		 * mode.
		 */
		BVector2f bufferCenter = new BVector2f();
		/**
		 * The back buffer that bg draws into; it is created in proceedPrepare.
		 */
		Image buf;
		Graphics bg;

		long showMarker = 0;
		/**
		 * Starts at 0, so the first frame already updates the rates, from a single frame's data.
		 */
		long nextRateUpdate = 0;

		/**
		 * True while the body walks toward moveTargetPoint, a point in game units that is drawn
		 * with the pointer image.
		 */
		boolean moveByMouse = false;
		BVector2f moveTargetPoint = new BVector2f();

		int fps = 0;
		int fpsCount = 0;
		/**
		 * The body viewed before panning, so the next click returns to it if it is still on a
		 * stage.
		 */
		ClientBody lastViewBody = null;

		DrawableGameThread(DataManager dataManager, BUserInterface userinterface, GameOption gameOption){
			super(dataManager, userinterface, gameOption);
		}

		/**
		 * Fills actions, actionTargetPoint and inputVelocity for this tick. View mode pans or
		 * cycles the camera; normal play merges keyboard and mouse state. It reads panel input
		 * under the uiVelocity lock so the event thread cannot change flags halfway through.
		 */
		protected void proceedUserInput(boolean[] actions, BVector2f actionTargetPoint, BVector2f inputVelocity){
			if(viewMode){
				// Spectating forces the AI off on every tick.
				setWorkAI(false);
				if(mouseButtonMove){
					if(myBody != null){
						lastViewBody = myBody;
					}
					setMyBody(null);

					// Speed is the pointer's offset from the panel centre in half-sizes: on an
					// 800-pixel-wide panel with the mouse at x=500 and vertically centred, it is
					// 0.25. Any non-zero length under 0.5 is raised to 0.5 so that panning near
					// the centre still moves.
					float w = getWidth() / 2;
					float h = getHeight() / 2;
					BVector2f speed = new BVector2f();
					speed.x = (mousePoint.x - w) / w;
					speed.y = (mousePoint.y - h) / h;
					float l = speed.getLength();
					if(l > 0 && l < 0.5f){
						speed.normalize();
						speed.scale(0.5f);
					}
					// Scales by elapsed ms/100: the 0.5 above over 20 ms moves the centre by 0.1
					// units.
					speed.scale((currenttime - lastUpdateTime) / 100f);
					bufferCenter.add(speed);
				}else if(mouseButtonAction){
					mouseButtonAction = false;
					Body[] bodys = bstage.getBodysHasScore();
					if(bodys.length > 0){
						if(myBody == null){
							if(lastViewBody != null && lastViewBody.getBstage() != null){
								setMyBody(lastViewBody);
							}else{
								setMyBody((ClientBody)bodys[0]);
							}
						}else{
							// Moves to the body after the current one in score order, wrapping
							// round: with three bodies, index 2 goes to 0. If the current body is
							// no longer listed, the view stays.
							Body old = myBody;
							for(int i = 0; i < bodys.length; i++){
								if(bodys[i] == old){
									setMyBody((ClientBody)bodys[(i + 1) % bodys.length]);
								}
							}
						}
					}else{
						// No scoring bodies means there is nothing to follow.
						setMyBody(null);
					}
				}
			}else{
				// No body or a stopped game leaves all three outputs untouched.
				if(myBody == null || stopFlag){
					//未接続・エラー状態
				}else{
					//通常状態
					BVector2f pos = new BVector2f(myBodyGhost.getPosition());
					//キャラクタからの距離で攻撃を向ける方向が決まることがあるため本来の位置を使う
					actionTargetPoint.set(myBodyGhost.getDirection());
					// The default target is DEFAULT_ACTION_TARGET_DISTANCE ahead along the ghost's
					// facing, or the ghost's own position when it has no facing.
					if(actionTargetPoint.isZeroVector()){
						actionTargetPoint.set(pos);
					}else{
						actionTargetPoint.normalize();
						actionTargetPoint.scale(DEFAULT_ACTION_TARGET_DISTANCE);
						actionTargetPoint.add(pos);
					}

					// Starts from no actions, so only flags that are currently set fire this tick.
					for(int i = 0; i < actions.length; i++){
						actions[i] = false;
					}
					synchronized(uiVelocity){
						inputVelocity.set(uiVelocity);
						if(!inputVelocity.isZeroVector()){
							// Any keyboard movement cancels a click-to-move in progress.
							moveByMouse = false;
						}
						// Selection is applied before the attack reads getActionMode, so a select
						// and attack in the same tick use the new mode.
						if(actionSelectWeapon != -1){
							myBody.setActionMode((byte)actionSelectWeapon);
							actionSelectWeapon = -1;
						}
						if(keyAction){
							actions[myBody.getActionMode()] = true;
						}
						// Keyboard action flags are consumed, so one key press fires once.
						for(int i=0; i<actions.length; i++){
							if(keyActions[i]){
								actions[i] = true;
								keyActions[i] = false;
							}
						}
						// Next/prev is applied after the attack has read the mode, so it affects
						// the next tick's attack.
						if(actionWeaponChange != 0){
							myBody.changeActionMode(actionWeaponChange);
							actionWeaponChange = 0;
						}

						boolean doMouseAction = mouseButtonAction;
						if(mouseButtonAction){
							actions[myBody.getActionMode()] = true;
						}

						// Held mouse actions fire on every tick and also make the pointer the
						// action target.
						for(int i=0; i<mouseActions.length; i++){
							if(mouseActions[i]){
								actions[i] = true;
								doMouseAction = true;
							}
						}
							
						// Maps pointer pixels to game units by undoing the letterbox that
						// proceedDraw uses; both must stay in step. Example: a 640x480 buffer on
						// an 800x800 panel is width-based with scale 0.8 and 100-pixel bars, so
						// y=150 becomes 40 buffer pixels plus the buffer offset, then divided by
						// BLOCKSIZE.
						if(mouseButtonMove || doMouseAction){
							//マウス座標をゲーム座標に変換する
							float org = (float)bufferSize.width / bufferSize.height;
							if(getHeight() <= 0 || getWidth() <= 0){
								//何もしない
							}else{
								float dist = (float)getWidth() / getHeight();
								BVector2f cp = new BVector2f();
								cp.x = mousePoint.x;
								cp.y = mousePoint.y;
								float scale;
								if(org >= dist){
									//横幅基準	
									scale = (float)bufferSize.width / getWidth();
									int height = (int)(getWidth() / org);
									int off = (getHeight() - height) / 2;
									cp.y -= off;
								}else{
									//縦幅基準	
									scale = (float)bufferSize.height / getHeight();
									int width = (int)(getHeight() * org);
									int off = (getWidth() - width) / 2;
									cp.x -= off;
								}
								cp.scale(scale);
								cp.x += bufferOffset.width;
								cp.y += bufferOffset.height;
								cp.scale(1f / DataManager.BLOCKSIZE);
								// When the move button and an action are both active, the pointer
								// sets only the move target and the action keeps the default
								// target.
								if(mouseButtonMove){
									moveTargetPoint.set(cp);
									moveByMouse = true;
								}else if(doMouseAction){
									actionTargetPoint.set(cp);
								}
							}
						}
					}
					// Steers toward the target with unit speed. Once the remaining distance is
					// less than one tick's travel (maxSpeed × elapsed / 1000, e.g. 5 × 20 / 1000 =
					// 0.1), it stops and ends the move.
					if(moveByMouse){
						inputVelocity.set(moveTargetPoint);
						inputVelocity.sub(pos);
						float distance = inputVelocity.getLength();
						if(distance < myBody.getMaxSpeed() * (currenttime - lastUpdateTime) / 1000f){
							inputVelocity.set(0, 0);
							moveByMouse = false;
						}else if(distance > 0){
							inputVelocity.normalize();
						}
					}

					// With the AI active, a pending click-to-move is dropped.
					if(isWorkAI()){
						moveByMouse = false;
					}
				}
			}
		}

		/**
		 * Loads per-stage resources when a stage starts: images, effects, sound bundles and the
		 * back buffer.
		 */
		protected void proceedPrepare(){
			characterImageBundle = bstage.createCharacterImageBundle(graphicsConfiguration);

			effectBundle = new EffectBundle();
			// Level 3 by default, raised to 5 if either Java2D OpenGL or Direct3D is enabled by
			// system property ("true" or "True").
			effectBundle.setEffectLevel(3);
			//openGLが利用できる場合強化する
			SecurityManager securityManager = System.getSecurityManager();
			// A SecurityException from either check is caught and ignored, leaving that check's
			// effect level unchanged.
			try{
				if(securityManager != null){
					securityManager.checkPropertyAccess("sun.java2d.opengl");
				}
				String accel = System.getProperty("sun.java2d.opengl");
				if(accel != null && (accel.equals("True") || accel.equals("true"))){
					effectBundle.setEffectLevel(5);
				}
			}catch(SecurityException e){
			}
			try{
				if(securityManager != null){
					securityManager.checkPropertyAccess("sun.java2d.d3d");
				}
				String accel = System.getProperty("sun.java2d.d3d");
				if(accel != null && (accel.equals("True") || accel.equals("true"))){
					effectBundle.setEffectLevel(5);
				}
			}catch(SecurityException e){
			}

			// The previous stage's sound bundles are disposed before replacement; the music is
			// stopped before its bundle is swapped and restarted afterwards.
			BAudio baudio = userinterface.getBAudio();
			if(baudio.getSEBundle() != null){
				baudio.getSEBundle().dispose();
			}
			baudio.setSEBundle(bstage.createSEBundle());

			baudio.stopBGM();
			if(baudio.getBgmBundle() != null){
				baudio.getBgmBundle().dispose();
			}
			baudio.setBgmBundle(bstage.createBGMBundle());
			baudio.playBGM();

			// Uses a volatile image when a graphics configuration exists, otherwise a plain RGB
			// image; the screenshot code handles both.
			if(graphicsConfiguration != null){
				buf = graphicsConfiguration.createCompatibleVolatileImage(bufferSize.width, bufferSize.height, Transparency.OPAQUE);
			}else{
				buf = new BufferedImage(bufferSize.width, bufferSize.height, BufferedImage.TYPE_INT_RGB);
			}
			// This one Graphics is reused for every frame of the stage.
			bg = buf.getGraphics();
		}

		/**
		 * Composes the frame in bg in this order: stage, pointer, marker, ghost outline, HUD text,
		 * score, radar, rates, red overlay. It then may save a screenshot and letterboxes the
		 * buffer onto the panel, all under the drawable lock.
		 */
		protected void proceedDraw(){
			synchronized(drawable){
				// With drawing switched off, the whole frame, including rate sampling, is skipped.
				if(!drawable){
					return;
				}

				// In play the camera follows the ghost; without a ghost, the panned bufferCenter
				// is kept.
				if(myBodyGhost != null){
					bufferCenter.set(myBodyGhost.getPosition());
				}
				bstage.setBufferCenter(bufferCenter);
				bufferOffset.setSize(bstage.getBufferOffset());

				{
					bstage.drawBStage(bg, currenttime, bufferSize, characterImageBundle, effectBundle, myBody, myBodyGhost);
				}

				if(moveByMouse){
					// Picks the animation frame from elapsed time: currenttime / ANIMINTERVAL
					// modulo 2 alternates the two pointer frames.
					int n = (int)(currenttime / DataManager.ANIMINTERVAL % img_pointer.length);
					// Game units × BLOCKSIZE gives stage pixels; subtracting the buffer offset
					// gives buffer pixels, and subtracting half the image size centres it.
					int x = -bufferOffset.width + (int)(moveTargetPoint.x * DataManager.BLOCKSIZE) - img_pointer[n].getWidth() / 2;
					int y = -bufferOffset.height + (int)(moveTargetPoint.y *DataManager.BLOCKSIZE) - img_pointer[n].getHeight() / 2;
					bg.drawImage(img_pointer[n], x, y, null);
				}

				if(myBody != null){
					// The marker is drawn while the body has the marker state, centred on the
					// ghost position.
					if(myBody.isState(Body.STATE_MARKER)){
						int n = (int)(currenttime / DataManager.ANIMINTERVAL % img_marker.length);
						int x = -bufferOffset.width + (int)(myBodyGhost.getPosition().x * DataManager.BLOCKSIZE) - img_marker[n].getWidth() / 2;
						int y = -bufferOffset.height + (int)(myBodyGhost.getPosition().y * DataManager.BLOCKSIZE) - img_marker[n].getHeight() / 2;
						bg.drawImage(img_marker[n], x, y, null);
					}
					// The outline uses myBody's position and shape radius, whereas the view and
					// marker use myBodyGhost.
					if(isDrawOption(DRAW_GHOST)){
						int r = (int)(myBody.getShape().getRadius() * DataManager.BLOCKSIZE);
						int x = -bufferOffset.width + (int)(myBody.getPosition().x * DataManager.BLOCKSIZE) - r;
						int y = -bufferOffset.height + (int)(myBody.getPosition().y * DataManager.BLOCKSIZE) - r;
						bg.setColor(Color.WHITE);
						bg.drawOval(x, y, r * 2, r * 2);
					}
				}

				if(isDrawOption(DRAW_STATUS)){
					if(myBody != null){
						bstage.drawStatus(bg, currenttime, bufferSize, myBody, userinterface);
					}

					bg.setFont(scoreFont);
					// The x position is truncated to whole blocks before scaling, so the timer
					// starts two blocks left of the buffer's right edge.
					int px = (int)(DataManager.DEFAULT_WIDTH - 2.0f) * DataManager.BLOCKSIZE;
					int py = scoreFont.getSize();
					int sec = (int)(timelimit / 1000);

					// The colour is chosen before clamping: over 60 s green, over 10 s yellow,
					// otherwise red, which includes a negative time that then shows as 0:00.
					if(sec > 60){
						bg.setColor(Color.GREEN);
					}else if(sec > 10){
						bg.setColor(Color.YELLOW);
					}else{
						bg.setColor(Color.RED);
					}

					if(sec < 0){
						sec = 0;
					}

					// Formats m:ss, e.g. 75 s gives "1:15" and 5 s gives "0:05".
					int min = sec / 60;
					sec = sec % 60;
					if(sec < 10){
						bg.drawString(min + ":0" + sec, px, py);
					}else{
						bg.drawString(min + ":" + sec, px, py);
					}
				}

				// "R" marks AI recording and "A" marks the AI in control; both are shown only when
				// an AI interface is set.
				AIInterface aiInterface = BStagePanel.this.gameOption.getAiInterface();
				if(aiInterface != null){
					if(aiInterface.isRecordAI()){
						bg.setFont(scoreFont);
						int px = (int)(DataManager.DEFAULT_WIDTH - 5.0f) * DataManager.BLOCKSIZE;
						int py = scoreFont.getSize();

						bg.setColor(Color.WHITE);
						bg.drawString("R", px, py);
					}

					if(isWorkAI()){
						bg.setFont(scoreFont);
						int px = (int)(DataManager.DEFAULT_WIDTH - 6.0f) * DataManager.BLOCKSIZE;
						int py = scoreFont.getSize();

						bg.setColor(Color.WHITE);
						bg.drawString("A", px, py);
					}
				}
				if(isRecordReplay()){
					bg.setFont(scoreFont);
					int px = (int)(DataManager.DEFAULT_WIDTH - 5.0f) * DataManager.BLOCKSIZE;
					int py = scoreFont.getSize();
					bg.setColor(Color.RED);
					bg.drawString("Rec", px, py);
				}
				// Scores are also forced on when the game has stopped or the body is dead.
				if(isDrawOption(DRAW_SCORE) || stopFlag || (myBody != null && myBody.isState(Body.STATE_DEAD))){
					bstage.drawScore(bg, currenttime, bufferSize, myBody);
				}
				if(isDrawOption(DRAW_RADAR)){
					bstage.drawRadar(bg, currenttime, bufferSize, myBody, bufferCenter);
				}

				// Counts frames and, about once per second, samples and resets the network
				// counters. fps is the frame count from the previous window.
				fpsCount++;
				if(nextRateUpdate < currenttime){
					sendRate = networkThread.getSend();
					networkThread.resetSend();
					receivedRate = networkThread.getReceive();
					networkThread.resetReceive();

					nextRateUpdate = currenttime + 1000;
					fps = fpsCount;
					fpsCount = 0;
				}
				if(isDrawOption(DRAW_RATE)){
					bg.setColor(Color.WHITE);
					bg.setFont(nameFont);
					bg.drawString("FPS:" + fps, DataManager.BLOCKSIZE, DataManager.BLOCKSIZE - nameFont.getSize());
					bg.drawString("send:" + sendRate, DataManager.BLOCKSIZE, DataManager.BLOCKSIZE);
					bg.drawString("receive:" + receivedRate, DataManager.BLOCKSIZE, DataManager.BLOCKSIZE + nameFont.getSize());
					bg.drawString("rag:" + getRag(), DataManager.BLOCKSIZE, DataManager.BLOCKSIZE + nameFont.getSize() * 2);
					bg.drawString("objects:" + bstage.getBodysNum(), DataManager.BLOCKSIZE, DataManager.BLOCKSIZE + nameFont.getSize() * 3);
				}

				// The tint alpha is redout/1000, e.g. 500 gives a half-transparent red; Color
				// requires alpha between 0 and 1.
				if(redout > 0){
					bg.setColor(new Color(1, 0, 0, (float)redout / 1000));
					bg.fillRect(0, 0, bufferSize.width, bufferSize.height);
				}

				// Taken after the overlays, so the saved image matches what is shown; it is
				// written only when a work directory exists.
				if(screenShot){
					screenShot = false;
					if(userinterface.getWorkDir() != null){
						File ssDir = new File(userinterface.getWorkDir() + "/screenshot/");
						if(!ssDir.exists()){
							ssDir.mkdir();
						}
						if(ssDir.isDirectory()){
							BufferedImage output;
							// ImageIO cannot write a volatile image, so it is copied into an RGB
							// image first.
							if(buf instanceof BufferedImage){
								output = (BufferedImage)buf;
							}else{
								output = new BufferedImage(bufferSize.width, bufferSize.height, BufferedImage.TYPE_INT_RGB);
								Graphics og = output.getGraphics();
								og.drawImage(buf, 0, 0, null);
								og.dispose();
							}

							// Names the file ss plus the current time to the second, e.g. ss
							// followed by 14 digits and .png.
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
							File ssFile = new File(userinterface.getWorkDir() + "/screenshot/" + "ss" + format.format(new Date()) + ".png");
							try{
								ImageIO.write(output, "png", ssFile);
								userinterface.outputMessage(userinterface.translate("save_screenshot", new String[]{ssFile.toString(),}));
							}catch(IOException e){
								userinterface.outputMessage(e.getMessage());
							}
						}
					}
				}

				// Draws straight onto the panel from the game thread, outside paint; getGraphics
				// returns null when the component is not displayable.
				Graphics g = getGraphics();
				if(g != null){
					g.setColor(Color.BLACK);
					//アス比計算
					float org = (float)bufferSize.width / bufferSize.height;
					if(getHeight() <= 0 || getWidth() <= 0){
						//何もしない
					}else{
						float dist = (float)getWidth() / getHeight();
						// Fits the buffer inside the panel while keeping its aspect ratio and
						// fills the remaining bars with black: width-based when the panel is
						// relatively taller, otherwise height-based.
						if(org >= dist){
							//横幅基準	
							int height = (int)(getWidth() / org);
							int off = (getHeight() - height) / 2;
							g.fillRect(0, 0, getWidth(), off);
							g.fillRect(0, getHeight() - off, getWidth(), off);
							g.drawImage(buf, 0, off, getWidth(), off + height, 0, 0, bufferSize.width, bufferSize.height, BStagePanel.this);
						}else{
							//縦幅基準	
							int width = (int)(getHeight() * org);
							int off = (getWidth() - width) / 2;
							g.fillRect(0, 0, off, getHeight());
							g.fillRect(getWidth() - off, 0, off, getHeight());
							g.drawImage(buf, off, 0, off + width, getHeight(), 0, 0, bufferSize.width, bufferSize.height, BStagePanel.this);
						}
					}
					g.dispose();
				}
			}
		}

		/**
		 * Releases the back buffer and character images; the sound bundles stay until the next
		 * proceedPrepare replaces them.
		 */
		protected void proceedDispose(){
			buf.flush();
			characterImageBundle.dispose();
		}

		/**
		 * Passes the panel's view state, image bundles and camera centre so that the body can
		 * create its client-side effects.
		 */
		protected void proceedActionForClient(BodyEvent event, Body body, long currenttime){
			body.actionForClient(
				event,
				myBody,
				characterImageBundle,
				effectBundle,
				userinterface,
				currenttime,
				bufferCenter);
		}

		/**
		 * Position mode plays at the event's position; target mode plays at the target, or without
		 * position if there is none. Any other mode plays nothing.
		 */
		protected void proceedSoundEvent(BodySoundEvent bse, Body target, int rag){
			if(bse.getMode() == BodySoundEvent.MODE_POSITION){
				userinterface.getBAudio().playSE(bse.getSound(), rag, bufferCenter, bse.getPosition());
			}else if(bse.getMode() == BodySoundEvent.MODE_TARGET){
				if(target != null){
					userinterface.getBAudio().playSE(bse.getSound(), rag, bufferCenter, target.getPosition());
				}else{
					userinterface.getBAudio().playSE(bse.getSound(), rag);
				}
			}
		}

		/**
		 * Records the moment, SHOW_MARKER_TIME from now, until which the marker is due.
		 */
		protected void proceedShowMarker(){
			showMarker = currenttime + SHOW_MARKER_TIME;
		}

		/**
		 * Attaches the bundle's image for the body's type; with no match the body keeps its
		 * current image.
		 */
		protected void proceedBodyAdd(Body body){
			CharacterImage ci = characterImageBundle.getCharacterImage(body.getType());
			if(ci != null){
				body.setCharacterImage(ci);
			}
		}
	}

	/**
	 * Shared with every network and game thread this panel creates, so these setters affect a
	 * running session.
	 */
	private GameOption gameOption = new GameOption();
	public boolean isForceReconnect(){
		return gameOption.isForceReconnect();
	}
	public void setForceReconnect(boolean forceReconnect){
		gameOption.setForceReconnect(forceReconnect);
	}
	public boolean isRecordReplay(){
		return gameOption.isRecordReplay();
	}
	/**
	 * Replay recording is forced off when there is no work directory or when the replay directory
	 * cannot be created or is not a directory. Turning it off needs no directory check.
	 */
	public void setRecordReplay(boolean recordReplay){
		if(userinterface.getWorkDir() == null){
			gameOption.setRecordReplay(false);
			return;
		}
		if(recordReplay){
			File replayDir = new File(userinterface.getWorkDir() + "/replay");
			if(!replayDir.exists()){
				if(!replayDir.mkdir()){
					gameOption.setRecordReplay(false);
					return;
				}
			}
			if(!replayDir.isDirectory()){
				gameOption.setRecordReplay(false);
				return;
			}
		}
		gameOption.setRecordReplay(recordReplay);
	}
	public boolean isWorkAI(){
		return gameOption.isWorkAI();
	}
	public void setWorkAI(boolean workAI){
		gameOption.setWorkAI(workAI);
	}
	public boolean isRecordAI(){
		return gameOption.isRecordAI();
	}
	/**
	 * Without a work directory, AI recording stays off.
	 */
	public void setRecordAI(boolean recordAI){
		if(userinterface.getWorkDir() == null){
			gameOption.setRecordAI(false);
			return;
		}
		gameOption.setRecordAI(recordAI);
	}
	public AIInterface getAIInterface(){
		return gameOption.getAiInterface();
	}
	/**
	 * Turns off recording on the previous AI before replacing it.
	 */
	public void setAIInterface(AIInterface aiInterface){
		if(gameOption.getAiInterface() != null){
			gameOption.getAiInterface().setRecordAI(false);
		}
		gameOption.setAiInterface(aiInterface);
	}

	private Font nameFont;
	private Font scoreFont;
	/**
	 * proceedDraw checks this under its lock, so switching it off takes effect at the next frame.
	 */
	private Boolean drawable = true;
	public boolean getDrawable(){
		synchronized(drawable){
			return drawable;
		}
	}
	public void setDrawable(boolean drawable){
		synchronized(this.drawable){
			this.drawable = drawable;
		}
	}
	/**
	 * With drawing off, the interval is set to 50; with drawing on, it is derived from the FPS
	 * limit, e.g. a limit of 50 gives 1000/50 = 20.
	 */
	public void switchDraw(){
		if(getDrawable()){
			setDrawable(false);
			gameOption.setIntervalDerey(50);
		}else{
			setDrawable(true);
			gameOption.setIntervalDerey((int)(1000.0 / gameOption.getFpsLimit()));
		}
	}
	public int getFpsLimit(){
		return gameOption.getFpsLimit();
	}
	public void setFpsLimit(int fpsLimit){
		gameOption.setFpsLimit(fpsLimit);
	}
	public int getDrawOption(){
		return drawOption;
	}
	public void setDrawOption(int drawOption){
		this.drawOption = drawOption;
	}
	/**
	 * True only when every bit of type is set: with the default 48, DRAW_STATUS (16) is true and
	 * DRAW_RATE (2) is false.
	 */
	public boolean isDrawOption(int type){
		return  type == (drawOption & type);
	}
	/**
	 * Sets or clears just the bits of type, leaving the other options unchanged.
	 */
	public void setDrawOption(int type, boolean flag){
		if(flag){
			drawOption |= type;
		}else{
			drawOption &= ~type;
		}
	}

	public KeyConfig getKeyConfig(){
		return keyConfig;
	}

	/**
	 * Lookups in the key and mouse handlers use the new config from the next event on.
	 */
	public void setKeyConfig(KeyConfig keyConfig){
		this.keyConfig = keyConfig;
	}
}
