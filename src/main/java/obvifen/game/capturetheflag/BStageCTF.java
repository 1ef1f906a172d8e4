/*
 * Capture-the-flag stage built on the deathmatch stage: it adds a flag body type with its image
 * and three sounds, builds a map from a text file, and draws a radar and a two-team scoreboard.
 * loadBStageFile turns the file's characters into walls, items, two flags and spawn lists, and
 * getSpawnPoint(team) then serves the red or blue list kept in teamSpawnPoints, falling back to
 * the shared default points. Flags count as scored bodies, so they appear in getBodysHasScore and
 * their scores head each team's column in drawScore.
 */
package obvifen.game.capturetheflag;

import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.CharacterImageND;
import obvifen.common.math.BMath;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;
import obvifen.common.math.BVector4f;
import obvifen.common.util.BSound;
import obvifen.common.util.SEBundle;
import obvifen.game.deathmatch.BStageDM;
import obvifen.game.deathmatch.BodyItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.geom.Ellipse2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class BStageCTF extends BStageDM{

	public static final byte TYPE_FLAG = 21;

	/**
	 * createSEBundle stores the three flag sounds under SOUND_FLAG_RESET plus their list index, so
	 * these three values must stay consecutive and in this order.
	 */
	public static final byte SOUND_FLAG_RESET = 20;
	public static final byte SOUND_FLAG_PILLAGED = 21;
	public static final byte SOUND_FLAG_CAPTURED = 22;

	/**
	 * Team 0 is red and team 1 is blue; both entries are replaced on every loadBStageFile call,
	 * and the map stays empty until the first load.
	 */
	private HashMap<Integer, BVector2f[]> teamSpawnPoints = new HashMap<Integer, BVector2f[]>();

	public String getGameName(){return "CTF";}
	/**
	 * TYPE_FLAG is added after the deathmatch types so flag bodies are among the known body types
	 * of this stage.
	 */
	public byte[] getBodyTypeArray(){
		return new byte[]{
				1,
				2,
				3,
				4,
				5,
				7,
				8,
				9,
				10,
				11,
				TYPE_FLAG
		};
	}

	public Body[] getBodysHasScore(){
		// Flags are appended after the inherited scored bodies; for example 3 scored players and 2
		// flags give an array of 5 with the flags at indices 3 and 4.
		Body[] bs = super.getBodysHasScore();
		Body[] flags = getBodysByType(TYPE_FLAG);
		Body[] ret = new Body[bs.length+flags.length];

		System.arraycopy(bs, 0, ret, 0, bs.length);
		System.arraycopy(flags, 0, ret, bs.length, flags.length);
		return ret;
	}

	public ClientBody createClientBody(){return new BodyCTFPlayer();}

	public Body createBodyInstance(byte bodyType){
		// Only the flag and player types are replaced here; every other type is still built by the
		// deathmatch stage.
		if(bodyType == TYPE_FLAG)return new BodyFlag();
		if(bodyType == TYPE_PLAYER1)return new BodyCTFPlayer();
		return super.createBodyInstance(bodyType);
	}

	public SEBundle createSEBundle(){

		SEBundle ad = super.createSEBundle();

		ArrayList<URL> al = new ArrayList<URL>();
		al.add(getClass().getClassLoader().getResource("sound/flagreset.wav"));
		al.add(getClass().getClassLoader().getResource("sound/flaggot.wav"));
		al.add(getClass().getClassLoader().getResource("sound/flagcaptured.wav"));

		// Index 0 maps to 20 (reset), 1 to 21 (pillaged) and 2 to 22 (captured); a resource that
		// cannot be found gives a null URL and its sound is simply not registered.
		for(byte i=0; i<al.size(); i++){
			URL url = al.get(i);
			if(url!=null)
				ad.putAudioData((byte)(i+SOUND_FLAG_RESET), BSound.loadAudioFile(url));
		}

		return ad;
	}

	public CharacterImageBundle createCharacterImageBundle(GraphicsConfiguration gc){
		try{
			CharacterImageBundle cib = super.createCharacterImageBundle(gc);

			CharacterImage
			img_flag        = new CharacterImageND(gc, getClass().getClassLoader().getResourceAsStream("image/flag.png"));

			cib.putCharacterImage(TYPE_FLAG, img_flag);

			return cib;
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("Can't load CharacterImages");
		}
	}

	/**
	 * Reads the map file line by line into one char array per row; rows keep their own lengths, so
	 * the result may be ragged.
	 */
	private static char[][] getChars(URL mapfile)throws IOException{

		BufferedReader in = new BufferedReader(
				new InputStreamReader(mapfile.openStream()));

		ArrayList<char[]> al = new ArrayList<char[]>();

		String tmp;

		while((tmp = in.readLine())!=null){
			al.add(tmp.toCharArray());
		}
		in.close();
		char[][] css = new char[al.size()][];
		for(int i=0; i<css.length; i++){
			css[i] = al.get(i);
		}

		return css;
	}

	public void loadBStageFile(URL url)throws IOException{

		char[][] data = getChars(url);

		// Height is the row count and width the longest row; for rows of lengths 10, 12 and 11 the
		// stage is 12 by 3.
		float h = data.length;
		float w = 0;

		for(int i=0; i<h; i++){
			if(w < data[i].length)w = data[i].length;
		}

		setSize(new BVector2f(w, h));

		BStageCTF bstage = this;


		BodyFlag redFlag = null;
		BodyFlag blueFlag = null;

		ArrayList<BVector2f> defSpawnPoints = new ArrayList<BVector2f>();
		ArrayList<BVector2f> redSpawnPoints = new ArrayList<BVector2f>();
		ArrayList<BVector2f> blueSpawnPoints = new ArrayList<BVector2f>();
		ArrayList<BVector2f> freePoints = new ArrayList<BVector2f>();

		// The first and last row, and the first and last column of each row, are skipped because
		// the four boundary walls added after the scan cover those cells; characters other than
		// the ones handled below are ignored.
		for(int i=1; i<data.length-1; i++){
			for(int j=1; j<data[i].length-1; j++){

				if(data[i][j] == ' '){
					// Each body or point sits at its cell's centre, column plus 0.5 and row plus
					// 0.5; the cell at row 3, column 7 becomes (7.5, 3.5).
					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;

					freePoints.add(pos);
				}else

				if(data[i][j] == 'W'){

					// 'W' places a solid wall that is not a free point.
					Body body = createBodyInstance(TYPE_WALL1);
					body.setID(bstage.getNextID());
					body.getPosition().x = j+0.5f;
					body.getPosition().y = i+0.5f;

					bstage.addBody(body);
				}else

				if(data[i][j] == 'S'){

					// 'S' places a soft wall and also records its cell as a free point.
					Body body = createBodyInstance(TYPE_SOFTWALL);
					body.setID(bstage.getNextID());
					body.getPosition().x = j+0.5f;
					body.getPosition().y = i+0.5f;

					bstage.addBody(body);

					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;

					freePoints.add(pos);
				}else

				if(data[i][j] == 's'){
					// 's' marks a spawn point shared by both teams, used when a team has none of
					// its own.
					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;

					defSpawnPoints.add(pos);
				}else

				if(data[i][j] == 'R'){

					// A second 'R' aborts the load; bodies already added before this point stay in
					// the stage.
					if(redFlag != null)throw new IOException("Red flag already exists.");

					redFlag = (BodyFlag)createBodyInstance(TYPE_FLAG);
					redFlag.setName("Red");
					redFlag.setID(bstage.getNextID());
					redFlag.getPosition().x = j+0.5f;
					redFlag.getPosition().y = i+0.5f;
					// The starting cell is kept as the flag's default position, and its team
					// option is 0 (red).
					redFlag.setDefaultPosition(redFlag.getPosition());
					bstage.addBody(redFlag);

					redFlag.setOption(BodyFlag.OPTION_TEAM, 0);

					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;

					freePoints.add(pos);
				}else

				if(data[i][j] == 'B'){

					// A second 'B' aborts the load in the same way as a second red flag.
					if(blueFlag != null)throw new IOException("Blue flag already exists.");

					blueFlag = (BodyFlag)createBodyInstance(TYPE_FLAG);
					blueFlag.setName("Blue");
					blueFlag.setID(bstage.getNextID());
					blueFlag.getPosition().x = j+0.5f;
					blueFlag.getPosition().y = i+0.5f;
					blueFlag.setDefaultPosition(blueFlag.getPosition());
					bstage.addBody(blueFlag);

					// Team option 1 marks the blue flag.
					blueFlag.setOption(BodyFlag.OPTION_TEAM, 1);

					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;

					freePoints.add(pos);
				}else

				if(data[i][j] == 'r'){
					// 'r' marks a red team spawn point, stored under team 0.
					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;

					redSpawnPoints.add(pos);
				}else

				if(data[i][j] == 'b'){
					// 'b' marks a blue team spawn point, stored under team 1.
					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;

					blueSpawnPoints.add(pos);
				}else

				if(data[i][j] == 'I'){
					// 'I' places a respawnable item whose kind is chosen by selectRundom.
					BodyItem body = (BodyItem)createBodyInstance(TYPE_ITEM);
					body.setID(bstage.getNextID());
					body.selectRundom();
					body.getPosition().x = j+0.5f;
					body.getPosition().y = i+0.5f;
					body.setRespawnable(true);
					bstage.addBody(body);
				}
			}
		}


		// Both flags must exist; this is only known once the whole grid has been scanned.
		if(redFlag == null)throw new IOException("Red flag is not found.");
		if(blueFlag == null)throw new IOException("Blue flag is not found.");

		Body wallN = createBodyInstance(TYPE_WALL1);
		wallN.setID(bstage.getNextID());
		// The north wall is centred at (w/2, 0.5) with offsets -w/2..w/2 and -0.5..0.5, so it
		// covers x 0..w and y 0..1; for w = 20 its centre is 10 and it spans 0 to 20.
		wallN.getPosition().set(w/2f, 0.5f);
		wallN.getShape().setType(BShape.RECTANGLE);
		wallN.getShape().getRectangle().set(-w/2f, w/2f, -0.5f, 0.5f);
		bstage.addBody(wallN);

		Body wallS = createBodyInstance(TYPE_WALL1);
		wallS.setID(bstage.getNextID());
		// The south wall covers the last row, y from h-1 to h, across the full width.
		wallS.getPosition().set(w/2f, h-0.5f);
		wallS.getShape().setType(BShape.RECTANGLE);
		wallS.getShape().getRectangle().set(-w/2f, w/2f, -0.5f, 0.5f);
		bstage.addBody(wallS);

		Body wallW = createBodyInstance(TYPE_WALL1);
		wallW.setID(bstage.getNextID());
		// The west wall covers x 0..1 over the full height; the east wall below covers x w-1..w.
		wallW.getPosition().set(0.5f, h/2f);
		wallW.getShape().setType(BShape.RECTANGLE);
		wallW.getShape().getRectangle().set(-0.5f, 0.5f, -h/2f, h/2f);
		bstage.addBody(wallW);

		Body wallE = createBodyInstance(TYPE_WALL1);
		wallE.setID(bstage.getNextID());
		wallE.getPosition().set(w-0.5f, h/2f);
		wallE.getShape().setType(BShape.RECTANGLE);
		wallE.getShape().getRectangle().set(-0.5f, 0.5f, -h/2f, h/2f);
		bstage.addBody(wallE);

		// Lists become arrays here; a colour with no marked cells yields an empty array, which
		// getSpawnPoint treats as missing.
		BVector2f[] sps = defSpawnPoints.toArray(new BVector2f[defSpawnPoints.size()]);
		BVector2f[] rsps = redSpawnPoints.toArray(new BVector2f[redSpawnPoints.size()]);
		BVector2f[] bsps = blueSpawnPoints.toArray(new BVector2f[blueSpawnPoints.size()]);
		BVector2f[] fps = freePoints.toArray(new BVector2f[freePoints.size()]);
		bstage.setSpawnPoint(sps);
		teamSpawnPoints.put(0, rsps);
		teamSpawnPoints.put(1, bsps);
		bstage.setFreePoint(fps);
	}

	/**
	 * Picks from getSpawnPoint(team), which needs at least one point. The index lands in
	 * 0..length-1.
	 */
	public BVector2f getRandomeSpawnPoint(int team){
		BVector2f[] sps = getSpawnPoint(team);
		return sps[(int)(Math.random()*sps.length)];
	}

	/**
	 * Teams without their own points fall back to the default spawn points.
	 */
	public BVector2f[] getSpawnPoint(int team){
		// Team ids other than 0 and 1, or any team before the first load, find no entry and fall
		// back to the default points.
		BVector2f[] vs = teamSpawnPoints.get(team);
		if(vs != null && vs.length > 0)return vs;
		return getSpawnPoint();
	}

	public void drawRadar(Graphics bg, long currenttime, Dimension size, Body myBody, BVector2f center){

		Body[] bs = getBodys();

		BVector2f radarCenter;

		// The radar follows the viewer's body when there is one, otherwise the supplied centre.
		if(myBody != null)radarCenter = myBody.getPosition();
		else radarCenter = center;

		// The radar reaches radius world units around its centre, drawn at 3 pixels per unit, so r
		// is its pixel radius.
		float radius = DataManager.DEFAULT_HEIGHT*2f;
		float scale = 3f;
		BShape radarShape = new BShape(radius);

		Color backColor = new Color(127,127,127);
		Color myBodyColor = new Color(0,127,0);
		Color playerColor = new Color(0,0,255);
		Color bomColor = new Color(255,0,0);
		Color softWallColor = new Color(255,255,255);
		Color wallColor = new Color(255,255,255);
		Color itemColor = new Color(255,255,0);
		Color flagColor = new Color(255,0,255);

		int r = (int)(radius*3f);
		// The radar sits in the bottom-right corner, one block from the right edge and two from
		// the bottom.
		int cx = size.width-r-DataManager.BLOCKSIZE;
		int cy = size.height-r-DataManager.BLOCKSIZE*2;

		// After this translate, (0,0) is the radar centre; the matching translate at the end
		// restores the caller's origin.
		bg.translate(cx, cy);

		Ellipse2D clipShape = new Ellipse2D.Float(-r,-r,r*2,r*2);

		bg.setColor(backColor);
		bg.drawOval(-r,-r,r*2,r*2);
		bg.drawOval(-r/2,-r/2,r,r);

		// Both rings are drawn before clipping; bodies drawn after this are cut off at the outer
		// circle.
		bg.setClip(clipShape);

		BVector2f vec = new BVector2f();

		for(int i=0; i<bs.length; i++){
			// Marker size in pixels for circle shapes: 8 for players, walls and flags, 4 for items
			// and soft walls, 6 for any other type.
			int ms = 8;
			Body body = bs[i];
			switch(body.getType()){
			case TYPE_PLAYER1:
				if(myBody!=null && body ==myBody)
					bg.setColor(myBodyColor);
				else
					bg.setColor(playerColor);
				break;
			case TYPE_ITEM:
				ms = 4;
				bg.setColor(itemColor);break;
			case TYPE_WALL1:                   bg.setColor(wallColor);break;
			case TYPE_SOFTWALL:
				ms = 4;
				bg.setColor(softWallColor);break;
			case TYPE_FLAG:                    bg.setColor(flagColor);break;
			default:
				ms=6;
				bg.setColor(bomColor);break;
			}
			// Only bodies whose shape overlaps the radar circle are drawn.
			if(BMath.isIntersect(radarCenter, radarShape, body.getPosition(), body.getShape())){
				vec.set(body.getPosition());
				vec.sub(radarCenter);
				BShape shape = body.getShape();

				// The offset from the radar centre is scaled by 3; a body 2 units right and 1 unit
				// below the centre lands at (6, 3).
				int x = (int)(vec.x*scale);
				int y = (int)(vec.y*scale);

				// Circles are drawn as fixed-size markers; lines and rectangles use their own
				// scaled geometry.
				if(shape.getType()==BShape.CIRCLE){
					bg.fillOval(x-ms/2, y-ms/2, ms, ms);
				}else if(shape.getType() ==BShape.LINE){
					int px1 = x + (int)(shape.getPoint1().x*scale);
					int py1 = y + (int)(shape.getPoint1().y*scale);
					int px2 = x + (int)(shape.getPoint2().x*scale);
					int py2 = y + (int)(shape.getPoint2().y*scale);

					bg.drawLine(px1, py1, px2, py2);
				}else if(shape.getType()==BShape.RECTANGLE){
					// The rectangle's a..b span is horizontal and c..d vertical, the same layout
					// used for the boundary walls.
					BVector4f rec = shape.getRectangle();
					int x1 = x + (int)(rec.a*scale);
					int y1 = y + (int)(rec.c*scale);
					int w = (int)((rec.b-rec.a)*scale);
					int h = (int)((rec.d-rec.c)*scale);

					bg.fillRect(x1, y1, w, h);
				}
			}
		}
		// Clearing the clip before the translate is undone keeps later drawing from being cut to
		// the radar circle.
		bg.setClip(null);

		bg.translate(-cx, -cy);
	}

	public void drawScore(Graphics bg, long currenttime, Dimension size, Body myBody){

		Font teamFont = new Font("Serif", Font.BOLD, 30);
		Font scoreFont = new Font("Serif", Font.BOLD, 20);

		Body[] bodys = getBodysByType(TYPE_PLAYER1);
		Body[] flags = getBodysByType(TYPE_FLAG);

		// Team 0 is listed in a column 4 blocks from the left and team 1 in one 12 blocks from the
		// left, both starting 3 blocks down; each score sits 7 blocks right of its name.
		int x1 = DataManager.BLOCKSIZE*4;
		int y1 = DataManager.BLOCKSIZE*3;

		int x2 = DataManager.BLOCKSIZE*12;
		int y2 = DataManager.BLOCKSIZE*3;

		bg.setFont(teamFont);

		// Flag rows come first in the larger font, so each team's flag score heads its column; if
		// the top line is at y = 3 blocks, the first player line is 30 pixels lower.
		for(int i=0; i<flags.length; i++){
			Body flag = flags[i];

			// option 5 of a player holds its team
			if(myBody != null && myBody.getOption(BodyCTFPlayer.OPTION_TEAM)==flag.getOption(BodyFlag.OPTION_TEAM))
				bg.setColor(Color.YELLOW);
			else
				bg.setColor(Color.WHITE);

			// A flag whose team option is neither 0 nor 1 is not listed.
			if(flag.getOption(BodyFlag.OPTION_TEAM)==0){
				bg.drawString(flag.getName(), x1, y1);

				bg.drawString(String.valueOf(flag.getScore()), x1+DataManager.BLOCKSIZE*7, y1);

				y1+=bg.getFont().getSize();
			}else

			if(flag.getOption(BodyFlag.OPTION_TEAM)==1){
				bg.drawString(flag.getName(), x2, y2);

				bg.drawString(String.valueOf(flag.getScore()), x2+DataManager.BLOCKSIZE*7, y2);

				y2+=bg.getFont().getSize();
			}
		}

		bg.setFont(scoreFont);

		// Player rows use the smaller font; only the viewer's own row is yellow, and players with
		// a team option other than 0 or 1 are skipped.
		for(int i=0; i<bodys.length; i++){
			Body body = bodys[i];

			if(bodys[i] == myBody)
				bg.setColor(Color.YELLOW);
			else
				bg.setColor(Color.WHITE);

			if(body.getOption(BodyCTFPlayer.OPTION_TEAM)==0){
				bg.drawString(bodys[i].getName(), x1, y1);

				bg.drawString(String.valueOf(body.getScore()), x1+DataManager.BLOCKSIZE*7, y1);

				y1+=bg.getFont().getSize();
			}else

			if(body.getOption(BodyCTFPlayer.OPTION_TEAM)==1){
				bg.drawString(bodys[i].getName(), x2, y2);

				bg.drawString(String.valueOf(body.getScore()), x2+DataManager.BLOCKSIZE*7, y2);

				y2+=bg.getFont().getSize();
			}
		}
	}
}
