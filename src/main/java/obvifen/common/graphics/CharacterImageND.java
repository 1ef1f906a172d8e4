/*
 * Cuts a sprite sheet into six rows of two 32 by 32 frames and draws the character the same way in
 * every direction. Rows 0 to 3 hold the win and death sets. Row 4 serves facing codes and a body
 * with no direction, and row 5 serves moving codes and any body with a direction. getImages(Body,
 * int) shows only the looping stop sets for win and death.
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
 * CharacterImageNDは、キャラクタの描画に使う画像セットを保持します。
 * 向きによる画像の区別はありません。
 *
 */
public class CharacterImageND implements CharacterImage{
    
    private Image[][] imgs;        // 各状況、各状態に対応した画像セットです。
    private int width = 32;    // 一つの画像の幅
    private int height = 32;   // 一つの画像の高さ
    
    public CharacterImageND(GraphicsConfiguration gc, InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        createImage(gc, img);
    }
    
    /**
    * imgの画像を元に、ボンバーマンの画像データを生成します。
    */
    private void createImage(GraphicsConfiguration gc, BufferedImage img){
        // 背景色を取得します。
        Color backgroundColor =  new Color(img.getRGB(0, 0));
        // 初めに画像セットを作ります。
        imgs = new Image[6][2];
        
        // Six rows, from y = 0 to y = 160, fill imgs, so only indices 0 to 5 exist.
        for(int i = 0; i < imgs.length; i++){
            int y = i * height;
            
            // 画像を切り取ります。
            for(int j = 0; j < 2; j++){
                int x = width * j;
                
                if (gc != null) {
                    imgs[i][j] = gc.createCompatibleImage(width, height, Transparency.BITMASK); 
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
    
    public Image[] getImages(int state){
        // Moving codes 8 to 11 and 16 to 19 all return row 5.
        if (state == MOVEDOWN
            || state == MOVEDOWNLEFT
            || state == MOVELEFT
            || state == MOVEUPLEFT
            || state == MOVEUP
            || state == MOVEUPRIGHT
            || state == MOVERIGHT
            || state == MOVEDOWNRIGHT) {
            return imgs[5];
        } else if (state == DOWN
                   || state == DOWNLEFT
                   || state == LEFT
                   || state == UPLEFT
                   || state == UP
                   || state == UPRIGHT
                   || state == RIGHT
                   || state == DOWNRIGHT) {
            // Facing codes 4 to 7 and 12 to 15 all return row 4; any other code indexes imgs as it
            // is.
            return imgs[4];
        } else {
            return imgs[state];
        }
    }
    
    /**
     * このメソッドは、現在の状態に対応する画像を選択して返します。
     */
    public Image getImages(Body body, int count) {
        // 勝利時の画像を返す。
        if (body.isState(Body.STATE_WIN)) {
            // No once-only win motion is played: WINSTOP loops from count 0, so count 3 gives
            // frame 1.
            return imgs[WINSTOP][count % imgs[WINSTOP].length];
        }
        
        // 死亡時の画像を返す。
        if (body.isState(Body.STATE_DEAD)) {
            // Death likewise shows only the looping DEADSTOP frames.
            return imgs[DEADSTOP][count % imgs[DEADSTOP].length];
        }
        
        int imageMode;
        BVector2f vec = body.getDirection();
        if (vec.isZeroVector()) {// 向きが未設定なら
            // Velocity is not consulted: a body with no direction uses row 4, and any other body
            // uses row 5.
            return imgs[4][count % imgs[4].length];
        } else {
            return imgs[5][count % imgs[5].length];
        }
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getWidth() {
        return width;
    }
    
    /**
     * dispose は、不要になったCharacterImageNDのリソースを解放するのに使用されます。
     * これを呼び出した CharacterImageND オブジェクトを使用しないでください。
     */
    public void dispose() {
        for (int i = 0; i < imgs.length; i++) {
            for (int j = 0; j < imgs[i].length; j++) {
                imgs[i][j].flush();
            }
        }
    }
}
