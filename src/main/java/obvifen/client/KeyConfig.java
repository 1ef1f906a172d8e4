/*
 * Keeps a two-way binding between key codes and game action codes, plus a small table mapping
 * mouse slots to actions. keyToAction and actionToKey are changed together by putKeyToAction,
 * removeAction, clear and set, so each bound key has one action and each bound action one key.
 * Lookups answer -1 when nothing is bound. Static helpers list the action codes, convert codes to
 * and from text names, and reject keys that may not be bound. A config can be copied through the
 * copy constructor or set.
 */
package obvifen.client;

import java.awt.event.KeyEvent;
import java.util.TreeMap;

/**
 * キーコードから操作の種類を指定できる<br>
 * 各モードごとに用意するのが吉
 * 
 */
public class KeyConfig {

	/********************************
	 * 操作 *
	 ********************************/
	/** up */
	public static final int ACTION_UP = 0;

	/** down */
	public static final int ACTION_DOWN = 1;

	/** left */
	public static final int ACTION_LEFT = 2;

	/** right */
	public static final int ACTION_RIGHT = 3;

	/** 次の武器 */
	public static final int ACTION_WEAPON_NEXT = 10;

	/** 前の武器 */
	public static final int ACTION_WEAPON_PREV = 11;

	/** 攻撃 */
	public static final int ACTION_ATTACK = 50;

	/** 特殊1 */
	public static final int ACTION_ACTION_1 = 101;

	/** 特殊 2 */
	public static final int ACTION_ACTION_2 = 102;

	/** 特殊 3 */
	public static final int ACTION_ACTION_3 = 103;

	/** 特殊 4 */
	public static final int ACTION_ACTION_4 = 104;

	/** 特殊 5 */
	public static final int ACTION_ACTION_5 = 105;

	/** 特殊 6 */
	public static final int ACTION_ACTION_6 = 106;

	/** 特殊 7 */
	public static final int ACTION_ACTION_7 = 107;

	/** 特殊 8 */
	public static final int ACTION_ACTION_8 = 108;

	/** 特殊 9 */
	public static final int ACTION_ACTION_9 = 109;
	
	/** 特殊 10 */
	public static final int ACTION_ACTION_10 = 110;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_1 = 201;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_2 = 202;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_3 = 203;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_4 = 204;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_5 = 205;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_6 = 206;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_7 = 207;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_8 = 208;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_9 = 209;

	/** 行動の選択 */
	public static final int ACTION_SELECT_ACTION_10 = 210;

	/** マウスによる移動 */
	public static final int ACTION_MOUSE_MOVE = 301;

	/********************************
	 * モード *
	 ********************************/
	/** ばく炭 */
	public static final int DEFAULT_MODE_OBVIFEN = 0;

	/** ばく線 */
	public static final int DEFAULT_MODE_BAKUSEN = 1;

	
	/** キーと操作の対応表 */
	private TreeMap<Integer, Integer> keyToAction;
	/**
	 * This is the reverse of keyToAction. It lets getKeyCode and removeAction find an action's key
	 * without scanning.
	 */
	private TreeMap<Integer, Integer> actionToKey;
  
	/**
	 * マウスとアクションの対応表
	 */
	private int[] mouseAction = {
		-1,
		-1,
		-1,
		-1,
		-1,		
	};

	/********************************
	 * ゲームモード *
	 ********************************/
	/** ゲームモード */
	private int mode = 0;

  /**
   * Both maps start empty and every mouse slot is -1, so each lookup returns -1 until bindings are
   * added.
   */
  public KeyConfig(){
	  keyToAction = new TreeMap<Integer, Integer>();
	  actionToKey = new TreeMap<Integer, Integer>();
  }

  /**
   * this() creates the empty maps that set then fills.
   */
  public KeyConfig(KeyConfig src){
    this();
    set(src);
  }

	/**
	 * Replaces this config's bindings with copies of src's. The mouse table goes into a new array,
	 * so later setMouseAction calls on either object do not affect the other. The mode field is
	 * not copied.
	 */
	public void set(final KeyConfig src) {
		keyToAction.clear();
		actionToKey.clear();
		keyToAction.putAll(src.keyToAction);
		actionToKey.putAll(src.actionToKey);
		this.mouseAction = new int[src.mouseAction.length];
		System.arraycopy(src.mouseAction, 0, this.mouseAction, 0, this.mouseAction.length);
	}

	/**
	 * keyとactioを対応させる
	 */
	public void putKeyToAction(final int keyCode, final int action) {
		// -1 is the no-binding value, so it is ignored rather than stored.
		if (keyCode == -1 || action == -1)
			return;
		if (!isAvailableKeyCode(keyCode))
			return;
		// If keyCode already drives some action, that pair is dropped first. Trace: with A bound
		// to up and B bound to down, putKeyToAction(A, down) drops A-up here, removeAction then
		// drops B-down, and only A-down remains, leaving up and B unbound.
		if (actionToKey.values().contains(keyCode)) {
			int oldAction = keyToAction.get(keyCode);
			keyToAction.remove(keyCode);
			actionToKey.remove(oldAction);
		}
		// The action's old key is unbound too, so one action has one key in both maps.
		removeAction(action);
		keyToAction.put(keyCode, action);
		actionToKey.put(action, keyCode);
	}

	/**
	 * キー配置から除去する
	 * 
	 * @param action
	 */
	public void removeAction(final int action) {
		// Does nothing when the action is unbound; otherwise the key from the reverse map locates
		// the forward entry to delete.
		if (keyToAction.values().contains(action)) {
			int key = actionToKey.get(action);
			actionToKey.remove(action);
			keyToAction.remove(key);
		}
	}

	/**
	 * @return keyCode に対応させているアクションのコードを返す
	 * @param keyCode
	 * @return 無ければ-1 をかえす
	 */
	public int getAction(final int keyCode) {
		// A missing entry comes back as null and is turned into -1 before unboxing could fail.
		Integer action = keyToAction.get(keyCode);
		if (action == null)
			return -1;
		return action;
	}

	/**
	 * @param action
	 *            に対応させている keyCode を返す
	 * @return 無ければ-1 をかえす
	 */
	public int getKeyCode(int action) {
		// As in getAction, null from the map becomes -1.
		Integer keyCode = actionToKey.get(action);
		if (keyCode == null)
			return -1;
		return keyCode;
	}

	/**
	 * The mouse slots are reset to -1 in place, so the array keeps its length.
	 */
	public void clear() {
		this.keyToAction.clear();
		this.actionToKey.clear();
		for (int i = 0 ; i < this.mouseAction.length ; i++ ) {
			this.mouseAction[i] = -1;
		}
	}

	/**
	 * 操作の種類を全て取得
	 */
	public static int[] getActions() {
		// The size 26 equals the number of assignments below: 4 movement, 2 weapon, 1 attack, 9
		// selects, 9 specials and 1 mouse move. Adding an entry without enlarging the array throws
		// ArrayIndexOutOfBoundsException.
		int[] events = new int[26];

		int i = 0;

		events[i++] = ACTION_UP;
		events[i++] = ACTION_DOWN;
		events[i++] = ACTION_LEFT;
		events[i++] = ACTION_RIGHT;

		events[i++] = ACTION_WEAPON_NEXT;
		events[i++] = ACTION_WEAPON_PREV;

		events[i++] = ACTION_ATTACK;

		events[i++] = ACTION_SELECT_ACTION_1;

		events[i++] = ACTION_SELECT_ACTION_2;
		events[i++] = ACTION_SELECT_ACTION_3;
		events[i++] = ACTION_SELECT_ACTION_4;
		events[i++] = ACTION_SELECT_ACTION_5;
		events[i++] = ACTION_SELECT_ACTION_6;
		events[i++] = ACTION_SELECT_ACTION_7;
		events[i++] = ACTION_SELECT_ACTION_8;
		events[i++] = ACTION_SELECT_ACTION_9;

		events[i++] = ACTION_ACTION_1;
		events[i++] = ACTION_ACTION_2;
		events[i++] = ACTION_ACTION_3;
		events[i++] = ACTION_ACTION_4;
		events[i++] = ACTION_ACTION_5;
		events[i++] = ACTION_ACTION_6;
		events[i++] = ACTION_ACTION_7;
		events[i++] = ACTION_ACTION_8;
		events[i++] = ACTION_ACTION_9;

		events[i++] = ACTION_MOUSE_MOVE;

		return events;
	}

	/**
	 * Returns the text name for an action code, or null for a code it does not know. getActionCode
	 * maps each name back, so the two round-trip; for example, 103 becomes "action_3" and back
	 * again.
	 */
	public static String getActionText(final int action) {
		if (action == ACTION_UP)
			return "up";
		if (action == ACTION_DOWN)
			return "down";
		if (action == ACTION_LEFT)
			return "left";
		if (action == ACTION_RIGHT)
			return "right";

		if (action == ACTION_WEAPON_NEXT)
			return "weapon_next";
		if (action == ACTION_WEAPON_PREV)
			return "weapon_prev";

		if (action == ACTION_ATTACK)
			return "attack";
	
		if (action == ACTION_ACTION_1)
			return "action_1";				
		if (action == ACTION_ACTION_2)
			return "action_2";				
		if (action == ACTION_ACTION_3)
			return "action_3";				
		if (action == ACTION_ACTION_4)
			return "action_4";				
		if (action == ACTION_ACTION_5)
			return "action_5";				
		if (action == ACTION_ACTION_6)
			return "action_6";				
		if (action == ACTION_ACTION_7)
			return "action_7";				
		if (action == ACTION_ACTION_8)
			return "action_8";				
		if (action == ACTION_ACTION_9)
			return "action_9";		
		if (action == ACTION_ACTION_10)
			return "action_10";		

		if (action == ACTION_SELECT_ACTION_1)
			return "select_action_1";
		if (action == ACTION_SELECT_ACTION_2)
			return "select_action_2";
		if (action == ACTION_SELECT_ACTION_3)
			return "select_action_3";
		if (action == ACTION_SELECT_ACTION_4)
			return "select_action_4";
		if (action == ACTION_SELECT_ACTION_5)
			return "select_action_5";
		if (action == ACTION_SELECT_ACTION_6)
			return "select_action_6";
		if (action == ACTION_SELECT_ACTION_7)
			return "select_action_7";
		if (action == ACTION_SELECT_ACTION_8)
			return "select_action_8";
		if (action == ACTION_SELECT_ACTION_9)
			return "select_action_9";
		if (action == ACTION_SELECT_ACTION_10)
			return "select_action_10";

		if (action == ACTION_MOUSE_MOVE)
			return "move_by_mouse";
		return null;
	}

	/**
	 * actionText must not be null, since equals is called on it. An unknown name gives -1.
	 */
	public static int getActionCode(final String actionText) {
		if (actionText.equals("up"))
			return ACTION_UP;
		if (actionText.equals("down"))
			return ACTION_DOWN;
		if (actionText.equals("left"))
			return ACTION_LEFT;
		if (actionText.equals("right"))
			return ACTION_RIGHT;

		if (actionText.equals("weapon_next"))
			return ACTION_WEAPON_NEXT;
		if (actionText.equals("weapon_prev"))
			return ACTION_WEAPON_PREV;

		if (actionText.equals("attack"))
			return ACTION_ATTACK;

		if (actionText.equals("action_1"))
			return ACTION_ACTION_1;
		if (actionText.equals("action_2"))
			return ACTION_ACTION_2;
		if (actionText.equals("action_3"))
			return ACTION_ACTION_3;
		if (actionText.equals("action_4"))
			return ACTION_ACTION_4;
		if (actionText.equals("action_5"))
			return ACTION_ACTION_5;
		if (actionText.equals("action_6"))
			return ACTION_ACTION_6;
		if (actionText.equals("action_7"))
			return ACTION_ACTION_7;
		if (actionText.equals("action_8"))
			return ACTION_ACTION_8;
		if (actionText.equals("action_9"))
			return ACTION_ACTION_9;
		if (actionText.equals("action_10"))
			return ACTION_ACTION_10;
		
		if (actionText.equals("select_action_1"))
			return ACTION_SELECT_ACTION_1;
		if (actionText.equals("select_action_2"))
			return ACTION_SELECT_ACTION_2;
		if (actionText.equals("select_action_3"))
			return ACTION_SELECT_ACTION_3;
		if (actionText.equals("select_action_4"))
			return ACTION_SELECT_ACTION_4;
		if (actionText.equals("select_action_5"))
			return ACTION_SELECT_ACTION_5;
		if (actionText.equals("select_action_6"))
			return ACTION_SELECT_ACTION_6;
		if (actionText.equals("select_action_7"))
			return ACTION_SELECT_ACTION_7;
		if (actionText.equals("select_action_8"))
			return ACTION_SELECT_ACTION_8;
		if (actionText.equals("select_action_9"))
			return ACTION_SELECT_ACTION_9;
		if (actionText.equals("select_action_10"))
			return ACTION_SELECT_ACTION_10;

		if (actionText.equals("move_by_mouse"))
			return ACTION_MOUSE_MOVE;

		return -1;
	}

  
  /**
   * enter (KeyEvent.VK_ENTER) などは使用不能
   * @param keyCode
   * @return キーコードを設定できるならtrue
   */
  public static boolean isAvailableKeyCode(int keyCode){
    // Enter and F1 to F12 are refused, so putKeyToAction silently ignores them. Every other code
    // is accepted.
    switch(keyCode){
    case KeyEvent.VK_ENTER:      
    case KeyEvent.VK_F1:
    case KeyEvent.VK_F2:
    case KeyEvent.VK_F3:
    case KeyEvent.VK_F4:
    case KeyEvent.VK_F5:
    case KeyEvent.VK_F6:
    case KeyEvent.VK_F7:
    case KeyEvent.VK_F8:
    case KeyEvent.VK_F9:
    case KeyEvent.VK_F10:
    case KeyEvent.VK_F11:
    case KeyEvent.VK_F12:
      return false;
    }
    return true;
  }
  
  public int getMouseActionNum(){
    return mouseAction.length;
  }
  
  /**
   * index is not range-checked here, so any index outside 0 to getMouseActionNum()-1 throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getMouseAction(int index){
    return mouseAction[index];
  }
  
  /**
   * Out-of-range indexes are ignored rather than thrown, unlike in getMouseAction. action is
   * stored unchecked, so passing -1 clears a slot.
   */
  public void setMouseAction(int index, int action){
    if(index < 0 || mouseAction.length <= index)
      return;
    mouseAction[index] = action;
  }
}
