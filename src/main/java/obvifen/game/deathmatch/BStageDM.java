/*
 * Builds and presents the deathmatch stage. It maps byte type codes to body classes, and loads the
 * images, sound effects and MIDI tracks those codes and sound ids key into. It draws the score
 * list, the bottom status bar and a circular radar, and builds the stage from a text map whose
 * characters become walls, items, spawn points and free cells. loadBStageFile fills freePoint,
 * which getRandomeFreePoint then reads, so the map must be loaded first. The sorter set is reused
 * across calls to getSortedBodys. Sound and music ids are list positions, so their order matters.
 */
package obvifen.game.deathmatch;

import obvifen.common.BStage;
import obvifen.common.BUserInterface;
import obvifen.common.Body;
import obvifen.common.ClientBody;
import obvifen.common.DataManager;
import obvifen.common.ai.AIInterface;
import obvifen.common.graphics.CharacterImage;
import obvifen.common.graphics.CharacterImageBundle;
import obvifen.common.graphics.CharacterImageFD;
import obvifen.common.graphics.CharacterImageND;
import obvifen.common.math.BMath;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;
import obvifen.common.math.BVector4f;
import obvifen.common.util.BGMBundle;
import obvifen.common.util.BSound;
import obvifen.common.util.SEBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.geom.Ellipse2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

/**
 * 対戦モードロジック
 *
 */
public class BStageDM extends BStage {

  /**
   * One set shared by every getSortedBodys call and cleared at its start. Because a TreeSet keeps
   * only one of any bodies its comparator ranks as equal, such bodies appear once in the result.
   */
  private TreeSet<Body> sorter = new TreeSet<Body>(new BodyComparator());

  public String getGameName() {
    return "DM";
  }

  /**
   * Lists exactly the codes createBodyInstance accepts, one per branch. TYPE_UNKNOWN and
   * TYPE_EFFECT are left out, since neither has a body class here. A new array is built on every
   * call.
   */
  public byte[] getBodyTypeArray(){
    byte[] array = {
      TYPE_WALL1,
      TYPE_PLAYER1,
      TYPE_MISSILE1,
      TYPE_FIRE1,
      TYPE_ITEM,
      TYPE_SOFTWALL,
      TYPE_BOMB1,
      TYPE_SLUG1,
      TYPE_HOMING1,
      TYPE_CLUSTERBOMB
      };
    return array;
  }

  public AIInterface createDefaultAIInterface(){
    return new AIAlgorismicVer2();
  }

  /**
   * TYPEからBodyのインスタンスを生成する
   * @param bodyType byte
   * @return Body
   */
  public  Body createBodyInstance(byte bodyType){
    Body body;
    // Chooses the class by comparing the code against each constant in turn. Any code not matched,
    // including TYPE_UNKNOWN and TYPE_EFFECT, ends in a RuntimeException, so callers must pass
    // only codes from getBodyTypeArray.
    if (bodyType == TYPE_WALL1) {
      body = new BodyWall();
    } else if (bodyType == TYPE_PLAYER1) {
      body = new BodyPlayer();
    } else if (bodyType == TYPE_MISSILE1) {
      body = new BodyMissile();
    } else if (bodyType == TYPE_FIRE1) {
      body = new BodyFire();
    } else if (bodyType == TYPE_ITEM) {
      body = new BodyItem();
    } else if (bodyType == TYPE_SOFTWALL) {
      body = new BodySoftWall();
    } else if (bodyType == TYPE_BOMB1) {
      body = new BodyBomb();
    } else if (bodyType == TYPE_SLUG1) {
      body = new BodySlug();
    } else if (bodyType == TYPE_HOMING1) {
      body = new BodyHoming();
    } else if (bodyType == TYPE_CLUSTERBOMB) {
      body = new BodyClusterBomb();
    } else {
      throw new RuntimeException("Unknown Body type :" + bodyType);
    }
    return body;
  }

  /**
   * These codes are the keys shared by createBodyInstance, getBodyTypeArray, the image bundle and
   * the radar switch. The value 6 is not assigned to any constant here.
   */
  public static final byte TYPE_UNKNOWN = 0;

  // 壁BodyのTYPE
  public static final byte TYPE_WALL1 = 1;
  // プレイヤーのBodyのTYPE
  public static final byte TYPE_PLAYER1 = 2;
  // ミサイルのBodyのTYPE
  public static final byte TYPE_MISSILE1 = 3;
  // FireのBodyのTYPE
  public static final byte TYPE_FIRE1 = 4;
  // アイテムのBodyのTYPE
  public static final byte TYPE_ITEM = 5;
  // 破壊できる壁のBodyのTYPE
  public static final byte TYPE_SOFTWALL = 7;
  // 爆弾のBodyのTYPE
  public static final byte TYPE_BOMB1 = 8;
  // スラッグのBodyのTYPE
  public static final byte TYPE_SLUG1 = 9;
  // ホーミングのBodyのTYPE
  public static final byte TYPE_HOMING1 = 10;
  // クラスターボムのBodyのTYPE
  public static final byte TYPE_CLUSTERBOMB = 11;

  // エフェクトのTYPE
  public static final byte TYPE_EFFECT = 32;


  /**
   * Loads one image per type code from classpath resources and registers it in a bundle keyed by
   * those codes; the draw code then looks images up by a body's type.
   */
  public  CharacterImageBundle createCharacterImageBundle(GraphicsConfiguration gc){
    CharacterImageBundle cimgb = new CharacterImageBundle();
  // Any IOException from a single image aborts the whole bundle with a RuntimeException, so no
  // partial bundle is ever returned.
  try {
    CharacterImage img_wall1 = new CharacterImageFD(gc, 2, this.getClass().getClassLoader().getResourceAsStream("image/wall1.png"));
    CharacterImage img_player1 = new CharacterImageND(gc, this.getClass().getClassLoader().getResourceAsStream("image/tank1.png"));
    CharacterImage img_missile1 = new CharacterImageND(gc, this.getClass().getClassLoader().getResourceAsStream("image/missile1.png"));
    CharacterImage img_bom1 = new CharacterImageND(gc, this.getClass().getClassLoader().getResourceAsStream("image/bom1.png"));
    CharacterImage img_fire1 = new CharacterImageND(gc, this.getClass().getClassLoader().getResourceAsStream("image/fire.png"));
    CharacterImage img_item = new CharacterImageFD(gc, 2, this.getClass().getClassLoader().getResourceAsStream("image/item_fire.png"));
    CharacterImage img_soft_wall = new CharacterImageFD(gc, 2, this.getClass().getClassLoader().getResourceAsStream("image/wall2.png"));
    CharacterImage img_slug1 = new CharacterImageND(gc, this.getClass().getClassLoader().getResourceAsStream("image/slug1.png"));
    CharacterImage img_homing1 = new CharacterImageND(gc, this.getClass().getClassLoader().getResourceAsStream("image/homing1.png"));
    CharacterImage img_effect = new CharacterImageFD(gc, 3, this.getClass().getClassLoader().getResourceAsStream("image/effect.png"));

    cimgb.putCharacterImage(TYPE_WALL1, img_wall1);
    cimgb.putCharacterImage(TYPE_PLAYER1, img_player1);
    cimgb.putCharacterImage(TYPE_MISSILE1, img_missile1);
    cimgb.putCharacterImage(TYPE_FIRE1, img_fire1);
    cimgb.putCharacterImage(TYPE_ITEM, img_item);
    cimgb.putCharacterImage(TYPE_SOFTWALL, img_soft_wall);
    cimgb.putCharacterImage(TYPE_BOMB1, img_bom1);
    cimgb.putCharacterImage(TYPE_SLUG1, img_slug1);
    cimgb.putCharacterImage(TYPE_HOMING1, img_homing1);
    // The effect code gets an image even though createBodyInstance cannot build a body of that
    // type.
    cimgb.putCharacterImage(TYPE_EFFECT, img_effect);
    // The cluster bomb reuses the same image object as the ordinary bomb, so the two look alike on
    // screen.
    cimgb.putCharacterImage(TYPE_CLUSTERBOMB, img_bom1);
  } catch (IOException e) {
    e.printStackTrace();
    throw new RuntimeException("Can't load CharacterImages");
  }
    return cimgb;
  }

  /** 効果音のID */
  public static final byte SOUND_LOGIN = 0;
  /**
   * Each id equals the position of its file in createSEBundle's list: login is added first as 0,
   * fierceattack last as 14. A new sound must be appended at the position matching its id.
   */
  public static final byte SOUND_LOGOUT = 1;
  public static final byte SOUND_CHAT = 2;
  public static final byte SOUND_DOWN = 3;
  public static final byte SOUND_ITEM = 4;
  public static final byte SOUND_FIRE = 5;
  public static final byte SOUND_MISSILE = 6;
  public static final byte SOUND_BOMB = 7;
  public static final byte SOUND_SLUG = 8;
  public static final byte SOUND_HOMING = 9;
  public static final byte SOUND_BARRAGE = 10;
  public static final byte SOUND_CLUSTERBOMB = 11;
  public static final byte SOUND_PHALANX = 12;
  public static final byte SOUND_AVENGER = 13;
  public static final byte SOUND_FIERCEATTACK = 14;

  public  SEBundle createSEBundle(){
    ArrayList<URL> al = new ArrayList<URL>();
    al.add(this.getClass().getClassLoader().getResource("sound/login.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/logout.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/chat.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/down.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/item.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/fire.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/missile.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/bomb.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/slug.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/homing.wav"));
    
    al.add(this.getClass().getClassLoader().getResource("sound/barrage.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/clusterbomb.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/phalanx.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/avenger.wav"));
    al.add(this.getClass().getClassLoader().getResource("sound/fierceattack.wav"));
  
    SEBundle seb = new SEBundle();
    // The byte counter doubles as the sound id. It covers the 15 entries here, but a list of more
    // than 127 would overflow it.
    for (byte i = 0; i < al.size(); i++) {
      URL url = al.get(i);
      // A resource that is not found gives a null URL and is skipped. That id then has no audio,
      // while later ids keep their positions because i still advances.
      if (url != null) {
        seb.putAudioData(i, BSound.loadAudioFile(url));
      }
    }
    return seb;
  }

  /**
   * Loads 22 MIDI tracks keyed 0 to 21 by their order in the list.
   */
  public BGMBundle createBGMBundle() {
    BGMBundle bgmb = new BGMBundle();

    ArrayList<URL> al = new ArrayList<URL>();
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle06.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle08.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle11.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle14.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle15.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle17.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle18.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle21.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle22.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle25.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle27.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-battle28.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-boss01.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-boss03.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock01.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock03.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock06.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock08.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock09.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock14.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock17.mid"));
    al.add(this.getClass().getClassLoader().getResource("midi/maoutamsi-syber01.mid"));

    for (byte i = 0; i < al.size(); i++) {
      URL bgmfileurl = al.get(i);
      // A file that fails to read or parse is silently left out, leaving its key empty while later
      // tracks keep their own keys.
      try {

        InputStream in = bgmfileurl.openStream();
        Sequence sequence = MidiSystem.getSequence(in);
        in.close();
        bgmb.putBGM(i, sequence);
      } catch (InvalidMidiDataException ex) {
      } catch (IOException ex) {
      }
    }
    return bgmb;
  }

  /**
   * Remote clients are always represented by the player body type, the same code
   * isRemoteClientBody tests and getBodysHasScore collects.
   */
  public  byte getRemoteClientBodyType(){
    return TYPE_PLAYER1;
  }

  public  ClientBody createClientBody(){
    // drawStatus casts the body it is given to BodyPlayer, which holds for bodies created here.
    return new BodyPlayer();
  }

  public Body[] getBodysHasScore(){
    return this.getBodysByType(TYPE_PLAYER1);
  }

  public boolean isRemoteClientBody(byte type){
    return (type == TYPE_PLAYER1);
  }

  /** Widthを設定 */
  public static final float WALL_WIDTH = 0.5f;
  public static final float PLAYER_WIDTH = 0.3f;
  public static final float MISSILE_WIDTH = 0.2f;
  public static final float BOM_WIDTH = 0.5f;
  public static final float SLUG_WIDTH = 0.5f;
  public static final float HOMING_WIDTH = 0.3f;
  public static final float ITEM_WIDTH = 0.5f;
  public static final float FIRE_WIDTH = 0.5f;
  public static final float FIRE_WIDTH_INC = 0.1f;
  public static final float CLUSTERBOM_WIDTH = 0.4f;

  public static final long ITEM_SPAWN_INTERVAL = 10000;
  public static final long WALL_SPAWN_INTERVAL = 120000;

  public static final float ITEM_SPAWN_RATE = 0.25f;

  /**
   * Draws one row per player, with the name starting 4 blocks in from the left and the score 7
   * blocks further right. Rows start 3 blocks down and step by the font size, 20. With 3 players
   * the rows sit at 3 blocks, plus 20, and plus 40. The caller's own body is highlighted in
   * yellow, the rest in white.
   */
  public void drawScore(Graphics bg, long currenttime, Dimension size, Body myBody){
    Font scoreFont = new Font("Serif", Font.BOLD, 20);
    bg.setFont(scoreFont);

    Body[] bodys = getBodysHasScore();
    int x = DataManager.BLOCKSIZE * 4;
    int y = DataManager.BLOCKSIZE * 3;
    for (int i = 0; i < bodys.length; i++) {
      if (bodys[i] == myBody) {
        bg.setColor(Color.YELLOW);
      } else {
        bg.setColor(Color.WHITE);
      }
      bg.drawString(bodys[i].getName(), x, y);
      bg.drawString(String.valueOf(bodys[i].getScore()), x + DataManager.BLOCKSIZE * 7, y);
      y += bg.getFont().getSize();
    }
  }

  /**
   * Lays out the status bar along the bottom edge, left to right: fire, charge, speed, armor,
   * energy, weapon, morale. The column start x advances 3, 3, 4, 3, 4 and 4 blocks. Each column
   * shows its translated label on the baseline y and its value half a block above, both centered
   * in a 3-block cell.
   */
  public void drawStatus(Graphics bg, long currenttime, Dimension size, ClientBody myBody, BUserInterface ui) {
    int blockSize = DataManager.BLOCKSIZE;
    Font smallFont = new Font("Serif", Font.BOLD, blockSize / 2);

    Color gaugeColor = new Color(1.0f, 1.0f, 1.0f, 0.25f);

    int fire = myBody.getOption(BodyPlayer.OPTION_FIRE);
    int charge = myBody.getOption(BodyPlayer.OPTION_CHARGE);
    int speed = myBody.getOption(BodyPlayer.OPTION_SPEED);
    int armor = myBody.getArmor();
    int x = 0;
    int y = size.height - blockSize / 4;
    int offset = 0;
    float energy = myBody.getEnergy();
    // This cast throws ClassCastException unless myBody is a BodyPlayer; it is needed to read the
    // showEnergyEmpty and showMoraleEmpty times.
    BodyPlayer player = (BodyPlayer) myBody;
    String str = "";

    bg.setFont(smallFont);
    // A stat at or above its maximum turns yellow to show it cannot grow further.
    if (fire >= BodyPlayer.MAX_FIRE) {
      bg.setColor(Color.YELLOW);
    } else {
      bg.setColor(Color.WHITE);
    }
    str = ui.translate("fire");
    // Centers text within a 3-block cell. With a blockSize of 32 the cell is 96 px wide, so a 40
    // px string gets an offset of 28.
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y);
    str = String.valueOf(fire);
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y - blockSize / 2);

    x += blockSize * 3;
    if (charge >= BodyPlayer.MAX_CHARGE) {
      bg.setColor(Color.YELLOW);
    } else {
      bg.setColor(Color.WHITE);
    }
    str = ui.translate("charge");
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y);
    str = String.valueOf(charge);
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y - blockSize / 2);

    x += blockSize * 3;
    if (speed >= BodyPlayer.MAX_SPEED) {
      bg.setColor(Color.YELLOW);
    } else {
      bg.setColor(Color.WHITE);
    }
    str = ui.translate("speed");
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y);
    str = String.valueOf(speed);
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y - blockSize / 2);

    x += blockSize * 4;
    bg.setFont(smallFont);
    bg.setColor(gaugeColor);
    // The gauge treats armor as a percentage of 2 blocks. With a blockSize of 32, armor 50 fills
    // 32 px of the 64 px track. A value above 100 draws past the track.
    int width_armor = (int) (((float) (blockSize * 2) * (float)armor) / 100.0f);
    bg.fillRect(x + blockSize / 2, y - blockSize, width_armor, blockSize / 2);

    // The colour bands are above 70 green, above 30 yellow, and red otherwise.
    if (armor > 70) {
      bg.setColor(Color.GREEN);
    } else if (armor > 30) {
      bg.setColor(Color.YELLOW);
    } else {
      bg.setColor(Color.RED);
    }
    str = String.valueOf(armor);
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y - blockSize / 2);

    bg.setColor(Color.WHITE);
    str = ui.translate("armor");
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y);

    x += blockSize * 3;
    bg.setFont(smallFont);
    bg.setColor(gaugeColor);
    // Unlike armor, the bar width is scaled by getMaxEnergy. The colour test below still compares
    // the raw energy against 70 and 30, not the fraction of the maximum.
    int width_energy = (int) (((float) (blockSize * 2) * energy) / ((float)myBody.getMaxEnergy()));
    bg.fillRect(x + blockSize / 2, y - blockSize, width_energy, blockSize / 2);

    if (energy > 70) {
      bg.setColor(Color.GREEN);
    } else if (energy > 30) {
      bg.setColor(Color.YELLOW);
    } else {
      bg.setColor(Color.RED);
    }
    int int_energy = (int) energy;
    str = String.valueOf(int_energy);
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y - blockSize / 2);
    bg.setColor(Color.WHITE);
    str = ui.translate("energy");
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y);

    // showEnergyEmpty holds a time. While it is still ahead of currenttime, a red cross is drawn
    // over the energy column, centered 1.5 blocks in and two thirds of a block above the baseline.
    if (player.showEnergyEmpty > currenttime){
      int ps[][] = createXPolygon(x + blockSize * 3 / 2, y - blockSize * 2 / 3);
      bg.setColor(Color.RED);
      bg.fillPolygon(ps[0], ps[1], ps[0].length);

    }

    x += blockSize * 4;
    bg.setColor(Color.WHITE);
    bg.setFont(smallFont);
    str = ui.translate("weapon");
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y);
    // Maps the action mode to its translated weapon name. A mode matching none of these branches
    // leaves str holding the translated energy label set above.
    byte actionMode = myBody.getActionMode();
    if (actionMode == BodyPlayer.ACTION_MISSILE) {
      str = ui.translate("missile");
    } else
    if (actionMode == BodyPlayer.ACTION_BOMB) {
      str = ui.translate("bomb");
    } else
    if (actionMode == BodyPlayer.ACTION_SLUG) {
      str = ui.translate("slug");
    } else
    if (actionMode == BodyPlayer.ACTION_HOMING) {
      str = ui.translate("homing");
    } else
    if (actionMode == BodyPlayer.ACTION_FIERCEATTACK) {
      str = ui.translate("fierceattack");
    } else
    if (actionMode == BodyPlayer.ACTION_BARRAGE) {
      str = ui.translate("barrage");
    } else
      if (actionMode == BodyPlayer.ACTION_CLUSTERBOMB) {
        str = ui.translate("clusterbomb");
      } else
        if (actionMode == BodyPlayer.ACTION_PHALANX) {
          str = ui.translate("phalanx");
        } else
          if (actionMode == BodyPlayer.ACTION_AVENGER) {
            str = ui.translate("avenger");
    }

    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y - blockSize / 2);

    x += blockSize * 4;
    bg.setFont(smallFont);
    bg.setColor(gaugeColor);
    // Morale counts in units of 100. The number shown is the whole hundreds, and the gauge shows
    // the remainder. For 250, the number is 2 and the remainder 50 fills one block. Because any
    // morale of at least 100 first gets a full translucent bar, the partial bar overlaps it and
    // looks denser.
    int morale = myBody.getOption(BodyPlayer.OPTION_MORALE);
    int morale_mod = morale % 100;
    int morale_num = morale / 100;
    int width_morale = (int) (((float) (blockSize * 2) * (float)morale_mod) / 100.0f);
    if (morale >= 100){
      bg.fillRect(x + blockSize / 2, y - blockSize, blockSize * 2, blockSize / 2);
    }
    bg.fillRect(x + blockSize / 2, y - blockSize, width_morale, blockSize / 2);

    if (morale >= 100) {
      bg.setColor(Color.BLUE);
    } else {
      bg.setColor(Color.YELLOW);
    }
    str = String.valueOf(morale_num);
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y - blockSize / 2);

    bg.setColor(Color.WHITE);
    str = ui.translate("morale");
    offset = (blockSize * 3 - bg.getFontMetrics().stringWidth(str)) / 2;
    bg.drawString(str, x + offset, y);

    // Same timed red cross as for energy, placed over the morale column.
    if (player.showMoraleEmpty > currenttime) {
      int ps[][] = createXPolygon(x + blockSize * 3 / 2, y - blockSize * 2 / 3);
      bg.setColor(Color.RED);
      bg.fillPolygon(ps[0], ps[1], ps[0].length);
    }
    x += blockSize * 4;

  }

  // (px, py) を中心とする×印の多角形の頂点座標 {xs, ys}
  private int[][] createXPolygon(int px, int py){
    // Returns {xs, ys} with 12 vertices for fillPolygon, tracing an X of two crossed bars. The X
    // spans one block either side of px and a quarter block either side of py. Bar thickness comes
    // from w, 4 px. Going round, the vertices are two points at the upper-left tip, the left notch
    // at (px-4, py), the lower-left tip, the bottom notch, the lower-right tip, the right notch,
    // the upper-right tip, and the top notch.
    int blocksize = DataManager.BLOCKSIZE;
    int ps[][] = new int[2][12];
    int w = 4;
    ps[0][0] = px -blocksize + w;  ps[1][0] = py - blocksize / 4;
    ps[0][1] = px -blocksize;  ps[1][1] = py - blocksize / 4 + w;
    ps[0][2] = px -w;          ps[1][2] = py;
    ps[0][3] = px -blocksize;  ps[1][3] = py + blocksize / 4 - w;
    ps[0][4] = px -blocksize + w;  ps[1][4] = py + blocksize / 4;
    ps[0][5] = px;             ps[1][5] = py + w;
    ps[0][6] = px + blocksize - w;  ps[1][6] = py + blocksize / 4;
    ps[0][7] = px + blocksize;  ps[1][7] = py + blocksize / 4 - w;
    ps[0][8] = px + w;          ps[1][8] = py;
    ps[0][9] = px + blocksize;  ps[1][9] = py - blocksize / 4 + w;
    ps[0][10] = px + blocksize - w;  ps[1][10] = py - blocksize / 4;
    ps[0][11] = px;             ps[1][11] = py - w;
    return ps;
  }

  /**
   * Draws a circular radar in the lower-right corner. It is centered on myBody when present, else
   * on center. The range is DEFAULT_HEIGHT * 2 world units, drawn at 3 px per unit, so the screen
   * radius r is that range times 3.
   */
  public void drawRadar(Graphics bg, long currenttime, Dimension size, Body myBody, BVector2f center){
    // レーダーの描写
    Body bs[] = getBodys();
    BVector2f radarCenter;
    if (myBody != null){
      radarCenter = myBody.getPosition();
    } else {
      radarCenter = center;
    }

    float radius = DataManager.DEFAULT_HEIGHT * 2.0f ;
    float scale = 3.0f;
    BShape radarShape = new BShape(radius);
    Color backColor = new Color(127, 127, 127);
    Color myBodyColor = new Color(0, 127, 0);
    Color playerColor = new Color(0, 0, 255);
    Color bomColor = new Color(255, 0, 0);
    Color softWallColor = new Color(255, 255, 255);
    Color wallColor = new Color(255, 255, 255);
    Color itemColor = new Color(255, 255, 0);
    int r = (int) (radius * 3.0f);
    int cx = size.width - r - DataManager.BLOCKSIZE;
    int cy = size.height - r - DataManager.BLOCKSIZE * 2;
    // Translating first puts the clip ellipse and every marker in coordinates relative to the
    // radar center. The clip is cleared and the translation undone at the end; setClip(null) also
    // drops any clip the caller had set.
    bg.translate(cx, cy);
    Ellipse2D clipShape = new Ellipse2D.Float(
        - r,
        - r,
        r * 2,
        r * 2);
    bg.setColor(backColor);
    bg.drawOval(- r, - r, r * 2, r * 2);
    // Inner guide ring at half the radar radius.
    bg.drawOval( - r / 2, - r / 2, r, r);
    bg.setClip(clipShape);
    BVector2f vec = new BVector2f();
    for (int i = 0; i < bs.length; i++) {
      int ms = 8;
      Body body = bs[i];
      // Picks colour and dot size by type. Walls and players use 8 px, soft walls and items 4 px,
      // and all other types, such as shots and bombs, 6 px in red. The caller's own player is
      // green, other players blue.
      switch (body.getType()) {
        case TYPE_WALL1:
          bg.setColor(wallColor);
          break;
        case TYPE_PLAYER1:
          if (myBody == null || body != myBody) {
            bg.setColor(playerColor);
          } else {
            bg.setColor(myBodyColor);
          }
          break;
        case TYPE_SOFTWALL:
          ms = 4;
          bg.setColor(softWallColor);
          break;
        case TYPE_ITEM:
          ms = 4;
          bg.setColor(itemColor); break;
        default : ms = 6; bg.setColor(bomColor); break;
      }
      // Only bodies whose shape touches the radar circle are drawn; the clip then trims any that
      // extend past its edge.
      if (BMath.isIntersect(radarCenter, radarShape, body.getPosition(), body.getShape())){
        vec.set(body.getPosition());
        vec.sub(radarCenter);
        BShape shape = body.getShape();
        int x = (int) (vec.x * scale);
        int y = (int) (vec.y * scale);
        // 0: 円, 1: 線分, 2: 矩形
        if (shape.getType() == BShape.CIRCLE){
          bg.fillOval(x - ms / 2, y - ms / 2, ms, ms);
        } else
        if (shape.getType() == BShape.LINE){
          int px1 = x + ((int) (shape.getPoint1().x * scale));
          int py1 = y + ((int) (shape.getPoint1().y * scale));
          int px2 = x + ((int) (shape.getPoint2().x * scale));
          int py2 = y + ((int) (shape.getPoint2().y * scale));
          bg.drawLine(px1, py1, px2, py2);
        } else
        if (shape.getType() == BShape.RECTANGLE){
          // The rectangle holds x from a to b and y from c to d, relative to the body position.
          // The north outer wall of a 20-wide map, a = -10 and b = 10, becomes a 60 px wide strip.
          BVector4f rec = shape.getRectangle();
          int x1 = x + ((int) (rec.a * scale));
          int y1 = y + ((int) (rec.c * scale));
          int w = ((int) ((rec.b - rec.a) * scale));
          int h = ((int) ((rec.d - rec.c) * scale));
          bg.fillRect(
              x1,
              y1,
              w,
              h
              );
        }
      }
    }
    bg.setClip(null);
    bg.translate( - cx, - cy);

  }

  /**
   * Rebuilds the ordering on each call from the current bodies and returns a fresh array, so
   * callers may keep it while the set is reused.
   */
  public Body[] getSortedBodys(){
    sorter.clear();
    Iterator<Body> ite = getBodysIterator();
    while (ite.hasNext()) {
      sorter.add(ite.next());
    }
    return sorter.toArray(new Body[sorter.size()]);
  }

  /**
   * Each text line is a row i (y) and each character a column j (x). The height is the line count
   * and the width the longest line. A cell maps to its center (j + 0.5, i + 0.5), so column 3 of
   * row 2 sits at (3.5, 2.5).
   */
  public void loadBStageFile(URL url) throws IOException {
    char[][] data = getChars(url);
    float h = data.length;
    float w = 0;
    for (int i = 0; i < h; i++) {
      if (w < data[i].length){
        w = data[i].length;
      }
    }

    this.setSize(new BVector2f(w, h));
    BStageDM bstage = this;
    ArrayList<BVector2f> spawnPoints = new ArrayList<BVector2f>();
    ArrayList<BVector2f> freePoints = new ArrayList<BVector2f>();

    // The first and last rows, and each row's first and last character, are skipped; the four
    // outer walls below replace them. Because the column range uses each row's own length, a
    // shorter row loses its own last character instead.
    for (int i = 1; i < data.length - 1; i++) {
      for (int j = 1; j < data[i].length - 1; j++) {
        if (data[i][j] == ' ') {
          BVector2f pos = new BVector2f();
          pos.x = j + 0.5f;
          pos.y = i + 0.5f;
          freePoints.add(pos);
        } else if (data[i][j] == 'W') {
          Body body = this.createBodyInstance(TYPE_WALL1);
          body.setID(bstage.getNextID());
          body.getPosition().x = j + 0.5f;
          body.getPosition().y = i + 0.5f;
          bstage.addBody(body);
        } else if (data[i][j] == 'S') {
          Body body = createBodyInstance(TYPE_SOFTWALL);
          body.setID(bstage.getNextID());
          body.getPosition().x = j + 0.5f;
          body.getPosition().y = i + 0.5f;
          bstage.addBody(body);
          BVector2f pos = new BVector2f();
          pos.x = j + 0.5f;
          pos.y = i + 0.5f;
          freePoints.add(pos);
        } else if (data[i][j] == 's') {
          BVector2f pos = new BVector2f();
          pos.x = j + 0.5f;
          pos.y = i + 0.5f;
          spawnPoints.add(pos);
        } else if (data[i][j] == 'I') {
          BodyItem body = (BodyItem) createBodyInstance(TYPE_ITEM);
          body.setID(bstage.getNextID());
          body.selectRundom();
          body.getPosition().x = j + 0.5f;
          body.getPosition().y = i + 0.5f;
          body.setRespawnable(true);
          bstage.addBody(body);
        }
      }
    }

    // 外周の壁 (北, 南, 西, 東)
    Body wallN = createBodyInstance(TYPE_WALL1);
    wallN.setID(bstage.getNextID());
    wallN.getPosition().set(w / 2, 0.5f);
    wallN.getShape().setType(BShape.RECTANGLE);
    wallN.getShape().getRectangle().set(- w / 2, w / 2 , - 0.5f, 0.5f);
    bstage.addBody(wallN);

    Body wallS = createBodyInstance(TYPE_WALL1);
    wallS.setID(bstage.getNextID());
    wallS.getPosition().set(w / 2, h - 0.5f);
    wallS.getShape().setType(BShape.RECTANGLE);
    wallS.getShape().getRectangle().set(- w / 2, w / 2 , - 0.5f, 0.5f);
    bstage.addBody(wallS);

    Body wallW = createBodyInstance(TYPE_WALL1);
    wallW.setID(bstage.getNextID());
    wallW.getPosition().set(0.5f, h / 2);
    wallW.getShape().setType(BShape.RECTANGLE);
    wallW.getShape().getRectangle().set(- 0.5f, 0.5f , - h / 2, h / 2);
    bstage.addBody(wallW);

    Body wallE = createBodyInstance(TYPE_WALL1);
    wallE.setID(bstage.getNextID());
    wallE.getPosition().set(w - 0.5f, h / 2);
    wallE.getShape().setType(BShape.RECTANGLE);
    wallE.getShape().getRectangle().set(- 0.5f, 0.5f , - h / 2, h / 2);
    bstage.addBody(wallE);

    // The spawn and free point arrays keep the row-by-row, left-to-right scan order and replace
    // whatever a previous load set.
    BVector2f[] sps = new BVector2f[spawnPoints.size()];
    System.arraycopy(spawnPoints.toArray(), 0, sps, 0, sps.length);
    bstage.setSpawnPoint(sps);

    BVector2f[] fps = new BVector2f[freePoints.size()];
    System.arraycopy(freePoints.toArray(), 0, fps, 0, fps.length);
    bstage.setFreePoint(fps);

  }

  /**
   * Reads the map as lines with the platform default charset and line terminators removed. An
   * empty line becomes a zero-length row that still counts toward the height. Rows may differ in
   * length.
   */
  private static char[][] getChars(URL mapfile) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(mapfile.openStream()));
    ArrayList<char[]> al = new ArrayList<char[]>();
    String tmp;
    while ((tmp = in.readLine()) != null) {

      al.add(tmp.toCharArray());
    }
    in.close();
    char[][] css = new char[al.size()][];
    for (int i = 0; i < css.length; i++) {
      css[i] = al.get(i);
    }
    return css;
  }


  public BVector2f getRandomeFreePoint(){
    // Math.random() lies in [0, 1), so the index runs from 0 to length - 1; with 10 points, 0.73
    // selects index 7. The call fails if no map has been loaded (freePoint is null) or the map had
    // no free cells.
    return getFreePoint()[(int) (Math.random() * getFreePoint().length)];
  }

  /**
   * Set by loadBStageFile from the map's space and S cells, and read by getRandomeFreePoint.
   */
  private BVector2f[] freePoint;

  public BVector2f[] getFreePoint() {
    return freePoint;
  }

  public void setFreePoint(BVector2f[] freePoint) {
    this.freePoint = freePoint;
  }

  /**
   * クライアント側のフック。状態65536でなければ、アクション5～8を4に置き換える
   */
  public int getClientActionHook(Body myBody, int action){
    // Any of the four special actions is downgraded to the fierce attack action unless the body is
    // already in the fierce attack state. Outside that state, only the fierce attack itself
    // reaches the stage. All other actions pass through unchanged.
    if(
        (action == BodyPlayer.ACTION_BARRAGE
        || action == BodyPlayer.ACTION_CLUSTERBOMB
        || action == BodyPlayer.ACTION_PHALANX
        || action == BodyPlayer.ACTION_AVENGER)
        && !myBody.isState(BodyPlayer.STATE_FIERCEATTACK)){
      action = BodyPlayer.ACTION_FIERCEATTACK;
    }
    return action;
  }

}
