/*
 * Cuts a sprite sheet into twelve rows of two 32 by 32 frames, one row per state code from WIN to
 * MOVEDOWN, and picks a frame for four facings. The constructor stores the requested transparency
 * before calling createImage, because createImage passes it to createCompatibleImage.
 * getImages(Body, int) checks win, then death, then a zero direction. Otherwise it sorts the
 * direction into right, up, left or down with getDirNum.
 */
package obvifen.common.graphics;

import obvifen.common.Body;
import obvifen.common.math.BVector2f;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * CharacterImageFDは、キャラクタの描画に使う画像セットを保持します。
 *
 */
public class CharacterImageFD implements CharacterImage{
    
    private BufferedImage[][] imgs;        // 各状況、各状態に対応した画像セットです。
    private int width = 32;    // 一つの画像の幅
    private int height = 32;   // 一つの画像の高さ
    /**
     * One of the Transparency constants, used only when a GraphicsConfiguration is given.
     */
    private int transparency;
    
    /**
     * @param transparency [Transparency.OPAQUE, Transparency.BITMASK, Transparency.TRANSLUCENT]
     */
    public CharacterImageFD(GraphicsConfiguration gc, int transparency, InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        this.transparency = transparency;
        createImage(gc, img);
    }
    
    /**
    * imgの画像を元に、ボンバーマンの画像データを生成します。
    */
    private void createImage(GraphicsConfiguration gc, BufferedImage img){
        // 背景色を取得します。
        Color backgroundColor =  new Color(img.getRGB(0, 0));
        // 初めに画像セットを作ります。
        imgs = new BufferedImage[12][2];
        
        // Row i of the sheet becomes state i directly, so the rows must follow codes 0 to 11, from
        // y = 0 to y = 352.
        for(int i = 0; i < 12; i++){
            int y = i * height;
            
            // 画像を切り取ります。
            for(int j = 0; j < 2; j++){
                int x = j * width;
                
                if (gc != null) {
                    imgs[i][j] = gc.createCompatibleImage(width, height, transparency); 
                } else {
                    imgs[i][j] = new BufferedImage(width,
                                                   height,
                                                   BufferedImage.TYPE_INT_ARGB_PRE);
                }
                Graphics g = imgs[i][j].getGraphics();
                g.drawImage(img, 0, 0, width, height,
                            x, y, x+width, y+height, null);
                g.dispose();
            }
        }
    }
    
    
    /**
     * Returns the stored row itself, so only codes 0 to 11 index it.
     */
    public Image[] getImages(int state){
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
            if (count < imgs[WIN].length) {
                return imgs[WIN][count];
            } else {
                return imgs[WINSTOP][count % imgs[WINSTOP].length];
            }
        }
        
        // 死亡時の画像を返す。
        if (body.isState(Body.STATE_DEAD)) {
            // The death frames play once, then DEADSTOP loops; count 4 gives DEADSTOP[0].
            if (count < imgs[DEAD].length) {
                return imgs[DEAD][count];
            } else {
                return imgs[DEADSTOP][count % imgs[DEADSTOP].length];
            }
        }
        
        int imageMode; // どの画像セットを使用するかを指します
        BVector2f vec = body.getDirection();
        if (vec.isZeroVector()) {// 向きが未設定なら
            // A body with no direction is drawn with the win row, looping its two frames.
            imageMode = WIN;
        } else if (!body.getVelocity().isZeroVector()) {// 移動中なら
            // キャラの向きが添字として現れる、モーション番号を指定する。
            int dir = getDirNum(vec);
            switch (dir) {
                case 0: imageMode = MOVERIGHT; break;
                // Here dir 1 is up and 3 is down, which differs from the eight-way numbering in
                // CharacterImageED.
                case 1: imageMode = MOVEUP; break;
                case 2: imageMode = MOVELEFT; break;
                case 3: imageMode = MOVEDOWN; break;
                default: imageMode = WIN; break;
            }
        } else {// 静止中なら
            // キャラの向きが添字として現れる、モーション番号を指定する。
            int dir = getDirNum(vec);
            switch (dir) {
                case 0: imageMode = RIGHT; break;
                case 1: imageMode = UP; break;
                case 2: imageMode = LEFT; break;
                case 3: imageMode = DOWN; break;
                default: imageMode = WIN; break;
            }
        }
        // Same looping as the win and death sets: count 5 gives frame 1.
        return imgs[imageMode][count % imgs[imageMode].length];// ループする
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getWidth() {
        return width;
    }
    
    /**
     * 方向ベクトルを4方向に分類する関数です。
     * @param direction 調べる方向ベクトル
     * @return 方向ベクトルの向きの番号
     */
    private int getDirNum(BVector2f direction) {
        BVector2f v = new BVector2f(direction);
        if (v.isZeroVector()) {
            return 0; // 自分がゼロベクトルなら
        }
        v.normalize();
        float l = v.getLength();
        if (l == 0.0f) {
            return 3; // 下方向を示す
        }
        // 右方向を指す単位ベクトルとの内積から、
        // 逆コサインで角度を求めます。
        double rad = Math.acos(v.x / l);
        // 画面座標ではyが下向きなので、y > 0 のときは角度を反転します。
        if (v.y > 0.0f) {
            // A downward vector (0, 1) ends at 1.5π. After the π/4 shift, 1.75π / 2π * 4 = 3.5
            // truncates to 3, down.
            rad = Math.PI * 2 - rad;
        }
        
        // 4分の1の半分だけずらしてから分類します。
        rad += Math.PI / 4;
        int n  = (int)(rad / (Math.PI * 2) * 4);
        // Vectors slightly below the right axis pass 2π after the shift and give 4, which is
        // folded to 0.
        if (n > 3) {
            n = 0;
        }
        return n;
    }
    
    /**
     * dispose は、不要になったCharacterImageFDのリソースを解放するのに使用されます。
     * これを呼び出した CharacterImageFD オブジェクトを使用しないでください。
     */
    public void dispose() {
        for (int i = 0; i < imgs.length; i++) {
            for (int j = 0; j < imgs[i].length; j++) {
                imgs[i][j].flush();
            }
        }
    }
}
