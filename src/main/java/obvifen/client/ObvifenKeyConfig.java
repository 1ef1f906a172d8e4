/*
 * Sets up the default key and mouse bindings for the KeyConfig action ids and gives each id a
 * display name. makeDefault clears the given KeyConfig and then binds the arrows, weapon cycling,
 * attack and the action selects. getActionName maps an id back to its name.
 */
package obvifen.client;

import java.awt.event.KeyEvent;

public class ObvifenKeyConfig {
	// action ids are the ones named in getActionName
	public static void makeDefault(KeyConfig kc){
		kc.clear();

		kc.putKeyToAction(KeyEvent.VK_UP    ,KeyConfig.ACTION_UP);
		kc.putKeyToAction(KeyEvent.VK_DOWN  ,KeyConfig.ACTION_DOWN);
		kc.putKeyToAction(KeyEvent.VK_LEFT  ,KeyConfig.ACTION_LEFT);
		kc.putKeyToAction(KeyEvent.VK_RIGHT ,KeyConfig.ACTION_RIGHT);
		
		kc.putKeyToAction(KeyEvent.VK_SHIFT   ,KeyConfig.ACTION_WEAPON_NEXT);
		kc.putKeyToAction(KeyEvent.VK_CONTROL ,KeyConfig.ACTION_WEAPON_PREV);
		
		kc.putKeyToAction(KeyEvent.VK_SPACE       ,KeyConfig.ACTION_ATTACK);
		
		kc.putKeyToAction(KeyEvent.VK_V ,KeyConfig.ACTION_SELECT_ACTION_1);
		kc.putKeyToAction(KeyEvent.VK_C ,KeyConfig.ACTION_SELECT_ACTION_2);
		kc.putKeyToAction(KeyEvent.VK_X ,KeyConfig.ACTION_SELECT_ACTION_3);
		kc.putKeyToAction(KeyEvent.VK_Z ,KeyConfig.ACTION_SELECT_ACTION_4);
		kc.putKeyToAction(KeyEvent.VK_F ,KeyConfig.ACTION_SELECT_ACTION_6);
		kc.putKeyToAction(KeyEvent.VK_D ,KeyConfig.ACTION_SELECT_ACTION_7);
		kc.putKeyToAction(KeyEvent.VK_S ,KeyConfig.ACTION_SELECT_ACTION_8);
		kc.putKeyToAction(KeyEvent.VK_A ,KeyConfig.ACTION_SELECT_ACTION_9);
		
		kc.putKeyToAction(KeyEvent.VK_G  ,KeyConfig.ACTION_ACTION_5);
		
		// Mouse button index 0 moves and indexes 1 and 2 both attack.
		kc.setMouseAction(0 ,KeyConfig.ACTION_MOUSE_MOVE);
		kc.setMouseAction(1 ,KeyConfig.ACTION_ATTACK);
		kc.setMouseAction(2 ,KeyConfig.ACTION_ATTACK);
		
	}

	/**
	 * The first matching test wins, so if two constants share a value the earlier name is
	 * returned. Each select id uses its action's name with a "select_" prefix.
	 */
	public static String getActionName(int action){
		if(action==KeyConfig.ACTION_UP)return "up";
		if(action==KeyConfig.ACTION_DOWN)return "down";
		if(action==KeyConfig.ACTION_LEFT)return "left";
		if(action==KeyConfig.ACTION_RIGHT)return "right";

		if(action==KeyConfig.ACTION_WEAPON_NEXT)return "weapon_next";
		if(action==KeyConfig.ACTION_WEAPON_PREV)return "weapon_prev";
		if(action==KeyConfig.ACTION_ATTACK)return "attack";
		
		if(action==KeyConfig.ACTION_ACTION_1)return "missile";
		if(action==KeyConfig.ACTION_ACTION_2)return "bomb";
		if(action==KeyConfig.ACTION_ACTION_3)return "slug";
		if(action==KeyConfig.ACTION_ACTION_4)return "homing";

		if(action==KeyConfig.ACTION_ACTION_5)return "fierceattack";
		
		if(action==KeyConfig.ACTION_ACTION_6)return "barrage";
		if(action==KeyConfig.ACTION_ACTION_7)return "clusterbomb";

		if(action==KeyConfig.ACTION_ACTION_8)return "phalanx";
		if(action==KeyConfig.ACTION_ACTION_9)return "avenger";
		
		// empty
		if(action==KeyConfig.ACTION_ACTION_10)return "action_10";
		
		if(action==KeyConfig.ACTION_SELECT_ACTION_1)return "select_missile";
		if(action==KeyConfig.ACTION_SELECT_ACTION_2)return "select_bomb";
		if(action==KeyConfig.ACTION_SELECT_ACTION_3)return "select_slug";
		if(action==KeyConfig.ACTION_SELECT_ACTION_4)return "select_homing";

		if(action==KeyConfig.ACTION_SELECT_ACTION_5)return "select_fierceattack";

		if(action==KeyConfig.ACTION_SELECT_ACTION_6)return "select_barrage";
		if(action==KeyConfig.ACTION_SELECT_ACTION_7)return "select_clusterbomb";
		if(action==KeyConfig.ACTION_SELECT_ACTION_8)return "select_phalanx";
		if(action==KeyConfig.ACTION_SELECT_ACTION_9)return "select_avenger";
		
		if(action==KeyConfig.ACTION_SELECT_ACTION_10)return "select_action_10";

		if(action==KeyConfig.ACTION_MOUSE_MOVE)return "move_by_mouse";

		// Ids not listed here give null, so callers must handle a missing name.
		return null;
	}
	
}
