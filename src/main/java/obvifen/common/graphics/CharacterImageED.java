/*
 * Cuts a character sprite sheet into 32 by 32 frames for eight facings and picks the frame to
 * draw. The constructor reads the sheet with ImageIO, and createImage fills imgs once.
 * getImages(Body, int) sorts the body's direction into one of eight sectors with getDirNum. It
 * then chooses a frame set from the win, death, moving or standing state and indexes it with the
 * frame count. imgs is shared by every method and holds usable frames only until dispose flushes
 * them.
 */
package obvifen.common.graphics;

import obvifen.common.Body;
import obvifen.common.math.BVector2f;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * CharacterImageEDは、キャラクタの描画に使う画像セットを保持します。
 * 8方向の向きに対応した画像を扱います。
 *
 */
public class CharacterImageED implements CharacterImage{
    
    /**
     * Indexed by the CharacterImage state codes; each entry holds two frames, and some entries
     * share one array.
     */
    private Image[][] imgs;                      // 各状況、各状態に対応した画像セットです。
    private int width = 32;    // 一つの画像の幅
    private int height = 32;   // 一つの画像の高さ
    
    /**
    * 画像を読み込み、各状態に対応した画像を配置します。
    */
    public CharacterImageED(GraphicsConfiguration gc, InputStream in) throws IOException{
        // The sheet is read as 17 rows of four 32 by 32 frames, 128 by 544 pixels in all.
        // ImageIO.read returns null when no reader fits the stream, and createImage then throws at
        // its first getRGB call.
        BufferedImage img = ImageIO.read(in);
        createImage(gc, img);
    }
    
    /**
    * imgの画像を元に、ボンバーマンの画像データを生成します。
    */
    private void createImage(GraphicsConfiguration gc, BufferedImage img){
        // 背景色を取得します。
        Color backgroundColor =  new Color(img.getRGB(0, 0));

        // 状態番号 0 から 35 までの画像セットを用意します。
        imgs = new Image[36][];

        // 17行の画像を読み、各行の左2コマをtmp1、右2コマをtmp2とします。
        for(int i = 0; i < 17; i++){
            // Row i of the sheet starts at y = i * 32, so row 16 starts at 512.
            int y = i * height;
            Image[] tmp1 = new Image[2];
            Image[] tmp2 = new Image[2];
            
            // 画像を切り取ります。
            for(int j = 0; j < 2; j++){
                int x = j * width;
                
                // With a GraphicsConfiguration each frame is a device-compatible image with
                // bitmask transparency; without one it is an ARGB image with premultiplied alpha.
                if (gc != null) {
                    tmp1[j] = gc.createCompatibleImage(width, height, Transparency.BITMASK); 
                } else {
                    tmp1[j] = new BufferedImage(width,
                                                height,
                                                BufferedImage.TYPE_INT_ARGB_PRE);
                }
                Graphics g = tmp1[j].getGraphics();
                // Copies the 32 by 32 source rectangle at (x, y) of the sheet into the whole frame
                // without scaling.
                g.drawImage(img,
                            0, 0, width, height,
                            x, y, x + width, y + height, null);
                g.dispose();
            }
            for(int j = 0; j < 2; j++){
                // Columns 2 and 3, at x = 64 and 96, give the row's second frame set.
                int x = (j+2) * width;
                
                if (gc != null) {
                    tmp2[j] = gc.createCompatibleImage(width, height, Transparency.BITMASK); 
                } else {
                    tmp2[j] = new BufferedImage(width,
                                                height,
                                                BufferedImage.TYPE_INT_ARGB_PRE);
                }
                Graphics g = tmp2[j].getGraphics();
                g.drawImage(img,
                            0, 0, width, height,
                            x, y, x + width, y + height, null);
                g.dispose();
            }

            // Together the 17 rows assign every slot 0 to 35, so no entry of imgs stays null.
            // dispose depends on that.
            switch (i) {
                case 0:
                    // 勝利
                    imgs[WIN] = tmp1;
                    imgs[WINSTOP] = tmp2;
                    break;
                case 1:
                    // 右向き死亡
                    imgs[DEADRIGHT] = tmp1;
                    imgs[DEADRIGHTSTOP] = tmp2;
                    break;
                case 2:
                    // 上向き死亡
                    imgs[DEADUP] = tmp1;
                    imgs[DEADUPSTOP] = tmp2;
                    break;
                case 3:
                    // 左向き死亡
                    imgs[DEADLEFT] = tmp1;
                    imgs[DEADLEFTSTOP] = tmp2;
                    break;
                case 4:
                    // 下向き死亡
                    imgs[DEADDOWN] = tmp1;
                    imgs[DEADDOWNSTOP] = tmp2;
                    // DEAD and DEADSTOP get the very same arrays as the downward death sets, so a
                    // change made through one code shows under the other.
                    imgs[DEAD] = tmp1;
                    imgs[DEADSTOP] = tmp2;
                    break;
                case 5:
                    // 右上向き死亡
                    imgs[DEADUPRIGHT] = tmp1;
                    imgs[DEADUPRIGHTSTOP] = tmp2;
                    break;
                case 6:
                    // 左上向き死亡
                    imgs[DEADUPLEFT] = tmp1;
                    imgs[DEADUPLEFTSTOP] = tmp2;
                    break;
                case 7:
                    // 左下向き死亡
                    imgs[DEADDOWNLEFT] = tmp1;
                    imgs[DEADDOWNLEFTSTOP] = tmp2;
                    break;
                case 8:
                    // 右下向き死亡
                    imgs[DEADDOWNRIGHT] = tmp1;
                    imgs[DEADDOWNRIGHTSTOP] = tmp2;
                    break;
                case 9:
                    // 右向きと右向き移動
                    imgs[RIGHT] = tmp1;
                    imgs[MOVERIGHT] = tmp2;
                    break;
                case 10:
                    imgs[UP] = tmp1;
                    imgs[MOVEUP] = tmp2;
                    break;
                case 11:
                    imgs[LEFT] = tmp1;
                    imgs[MOVELEFT] = tmp2;
                    break;
                case 12:
                    imgs[DOWN] = tmp1;
                    imgs[MOVEDOWN] = tmp2;
                    break;
                case 13:
                    imgs[UPRIGHT] = tmp1;
                    // UPRIGHT + 4 is MOVEUPRIGHT; rows 13 to 16 give each diagonal's standing and
                    // moving sets this way.
                    imgs[UPRIGHT + 4] = tmp2;
                    break;
                case 14:
                    imgs[UPLEFT] = tmp1;
                    imgs[UPLEFT + 4] = tmp2;
                    break;
                case 15:
                    imgs[DOWNLEFT] = tmp1;
                    imgs[DOWNLEFT + 4] = tmp2;
                    break;
                case 16:
                    imgs[DOWNRIGHT] = tmp1;
                    imgs[DOWNRIGHT + 4] = tmp2;
                    break;
                default:
                    break;
            }
        }
    }

    public Image[] getImages(int state){
        // state must be 0 to 35. The stored array itself is returned, so writing into it changes
        // the frames.
        return imgs[state];
    }

    /**
     * このメソッドは、現在の状態に対応する画像を選択して返します。
     * @param body 現在表示の必要なキャラクタのオブジェクト
     * @param count 何フレーム目か
     * @return 選択された画像を返します。
     */
    public Image getImages(Body body, int count) {
        // 勝利時の画像を返す。
        if (body.isState(Body.STATE_WIN)) {
            // The win check runs before the death check, so a body for which isState reports both
            // shows win frames. Win frames play once, then the stop frames loop: count 0 and 1
            // give WIN[0] and WIN[1], and count 5 gives WINSTOP[5 % 2 = 1].
            if (count < imgs[WIN].length) {
                return imgs[WIN][count];
            } else {
                return imgs[WINSTOP][count % imgs[WINSTOP].length];
            }
        }
    
        // 現在のキャラの向きを調べる。
        int dir = getDirNum(body.getDirection());
    
        // 死亡時の画像を返す。
        if (body.isState(Body.STATE_DEAD)) {
            // dir runs 0 to 7 counterclockwise from right as seen on screen: 0 right, 1 up-right,
            // 2 up, and so on to 7 down-right.
            Image[] tmp;
            // 初めに死亡時モーションを描画します。
            switch (dir) {
                case 0: tmp = imgs[DEADRIGHT]; break;
                case 1: tmp = imgs[DEADUPRIGHT]; break;
                case 2: tmp = imgs[DEADUP]; break;
                case 3: tmp = imgs[DEADUPLEFT]; break;
                case 4: tmp = imgs[DEADLEFT]; break;
                case 5: tmp = imgs[DEADDOWNLEFT]; break;
                case 6: tmp = imgs[DEADDOWN]; break;
                case 7: tmp = imgs[DEADDOWNRIGHT]; break;
                default: 
                    tmp = imgs[DEAD]; break;
            }
            // The fall plays once over the first frames of the chosen set. After that, count picks
            // a looping lying frame of the same facing, so count 3 gives the stop set's frame 1.
            if (count < tmp.length) {
                return tmp[count];
            } else {
                // その後、倒れたまま描画します。
                switch (dir) {
                    case 0: tmp = imgs[DEADRIGHTSTOP]; break;
                    case 1: tmp = imgs[DEADUPRIGHTSTOP]; break;
                    case 2: tmp = imgs[DEADUPSTOP]; break;
                    case 3: tmp = imgs[DEADUPLEFTSTOP]; break;
                    case 4: tmp = imgs[DEADLEFTSTOP]; break;
                    case 5: tmp = imgs[DEADDOWNLEFTSTOP]; break;
                    case 6: tmp = imgs[DEADDOWNSTOP]; break;
                    case 7: tmp = imgs[DEADDOWNRIGHTSTOP]; break;
                    default: 
                        tmp = imgs[DEADSTOP]; break;
                }
                return tmp[count % tmp.length]; // ループする
            }
        }
        
        int imageMode; // どの画像セットを使用するかを指します
        // A non-zero velocity selects the walking set for the facing and a zero velocity the
        // standing set. A zero direction is drawn facing right, because getDirNum returns 0 for
        // it.
        if (!body.getVelocity().isZeroVector()) {// 移動中なら
            // キャラの向きが添字として現れる、モーション番号を指定する。
            switch (dir) {
                case 0: imageMode = MOVERIGHT; break;
                case 1: imageMode = MOVEUPRIGHT; break;
                case 2: imageMode = MOVEUP; break;
                case 3: imageMode = MOVEUPLEFT; break;
                case 4: imageMode = MOVELEFT; break;
                case 5: imageMode = MOVEDOWNLEFT; break;
                case 6: imageMode = MOVEDOWN; break;
                case 7: imageMode = MOVEDOWNRIGHT; break;
                default:
                    imageMode = MOVEDOWN; break;
            }
        } else {// 静止中なら
            // キャラの向きが添字として現れる、モーション番号を指定する。
            switch (dir) {
                case 0: imageMode = RIGHT; break;
                case 1: imageMode = UPRIGHT; break;
                case 2: imageMode = UP; break;
                case 3: imageMode = UPLEFT; break;
                case 4: imageMode = LEFT; break;
                case 5: imageMode = DOWNLEFT; break;
                case 6: imageMode = DOWN; break;
                case 7: imageMode = DOWNRIGHT; break;
                default: imageMode = DOWN; break;
            }
        }
        // count is expected to be 0 or more, because its remainder is used as an index; the frame
        // pair repeats every two counts.
        return imgs[imageMode][count % imgs[imageMode].length];// ループする
    }

    /**
     * 方向ベクトルを8方向に分類する関数です。
     * @param direction 調べる方向ベクトル
     * @return 方向ベクトルの向きの番号
     */
    private int getDirNum(BVector2f direction) {
        // Normalizes a new vector built from direction, so the caller's vector keeps its length.
        BVector2f v = new BVector2f(direction);
        if (v.isZeroVector()) {
            return 0; // 自分がゼロベクトルなら
        }
        v.normalize();
        float l = v.getLength();
        if (l == 0.0f) {
            return 6; // 下方向を示す
        }

        // 右方向を指す単位ベクトルとの内積から、
        // 逆コサインで角度を求めます。
        double rad = Math.acos(v.x / l);
        // 画面座標ではyが下向きなので、y > 0 のときは角度を反転します。
        if (v.y > 0.0f) {
            // rad is the angle from the right axis, from 0 to 2π, measured toward the top of the
            // screen. A downward vector (0, 1) has acos 0.5π and becomes 1.5π.
            rad = Math.PI * 2 - rad;
        }

        // 8分の1の半分だけずらしてから分類します。
        rad += Math.PI / 8;
        // The π/8 shift centres each 45-degree sector on its direction. For example, (1, -1)
        // normalizes to an angle of π/4, which shifts to 3π/8; 3π/8 / 2π * 8 = 1.5 truncates to 1,
        // up-right.
        int n  = (int)(rad / (Math.PI * 2) * 8);
        // Vectors just below the right axis pass 2π after the shift and give 8, which is folded
        // back to 0, right.
        if (n > 7) {
            n = 0;
        }
        return n;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
    
    /**
     * dispose は、不要になったCharacterImageEDのリソースを解放するのに使用されます。
     * これを呼び出した CharacterImageED オブジェクトを使用しないでください。
     */
    public void dispose() {
        // Flushes each frame of each entry; an array shared by two codes has its frames flushed
        // once for each of them.
        for (int i = 0; i < imgs.length; i++) {
            for (int j = 0; j < imgs[i].length; j++) {
                imgs[i][j].flush();
            }
        }
    }
}
