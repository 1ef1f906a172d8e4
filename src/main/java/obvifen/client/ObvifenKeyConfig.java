package obvifen.client;

import java.awt.event.KeyEvent;

public class ObvifenKeyConfig {
	// action ids are the ones named in getActionName
	public static void makeDefault(KeyConfig kc){
		kc.clear();

		kc.putKeyToAction(KeyEvent.VK_UP    ,0);
		kc.putKeyToAction(KeyEvent.VK_DOWN  ,1);
		kc.putKeyToAction(KeyEvent.VK_LEFT  ,2);
		kc.putKeyToAction(KeyEvent.VK_RIGHT ,3);
		
		kc.putKeyToAction(KeyEvent.VK_SHIFT   ,10);
		kc.putKeyToAction(KeyEvent.VK_CONTROL ,11);
		
		kc.putKeyToAction(KeyEvent.VK_SPACE       ,50);
		
		// Select ids are the matching weapon action plus 100. 205 has no key, because G is bound
		// straight to fierceattack (105).
		kc.putKeyToAction(KeyEvent.VK_V ,201);
		kc.putKeyToAction(KeyEvent.VK_C ,202);
		kc.putKeyToAction(KeyEvent.VK_X ,203);
		kc.putKeyToAction(KeyEvent.VK_Z ,204);
		kc.putKeyToAction(KeyEvent.VK_F ,206);
		kc.putKeyToAction(KeyEvent.VK_D ,207);
		kc.putKeyToAction(KeyEvent.VK_S ,208);
		kc.putKeyToAction(KeyEvent.VK_A ,209);
		
		kc.putKeyToAction(KeyEvent.VK_G  ,105);
		
		kc.setMouseAction(0 ,301);
		// Attack is reachable from space and from mouse buttons 1 and 2.
		kc.setMouseAction(1 ,50);
		kc.setMouseAction(2 ,50);
		
	}

	/**
	 * Returns null for any id not listed, including ids bound to nothing.
	 */
	public static String getActionName(int event){
		if(event==0)return "up";
		if(event==1)return "down";
		if(event==2)return "left";
		if(event==3)return "right";

		if(event==10)return "weapon_next";
		if(event==11)return "weapon_prev";
		if(event==50)return "attack";
		
		if(event==101)return "missile";
		if(event==102)return "bomb";
		if(event==103)return "slug";
		if(event==104)return "homing";

		if(event==105)return "fierceattack";
		
		if(event==106)return "barrage";
		if(event==107)return "clusterbomb";

		if(event==108)return "phalanx";
		if(event==109)return "avenger";
		
		// empty
		if(event==110)return "action_10";
		
		if(event==201)return "select_missile";
		if(event==202)return "select_bomb";
		if(event==203)return "select_slug";
		if(event==204)return "select_homing";

		if(event==205)return "select_fierceattack";

		if(event==206)return "select_barrage";
		if(event==207)return "select_clusterbomb";
		if(event==208)return "select_phalanx";
		if(event==209)return "select_avenger";
		
		if(event==210)return "select_action_10";

		if(event==301)return "move_by_mouse";

		return null;
	}
	
}
