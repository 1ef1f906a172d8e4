/*
 * Defines how a character's frame sets are stored and chosen. Integer state codes index arrays of
 * frames. The methods fetch a whole array by code, pick one frame from a Body's state and a frame
 * counter, report the frame size, and release the images. Callers fetch frames through
 * getImages(Body, int) on each draw, passing the frame count, and call dispose last.
 */
package obvifen.common.graphics;

import obvifen.common.Body;

import java.awt.Image;

/**
 * CharacterImageは、キャラクタの描画に使う画像セットを保持するインターフェースです。
 *
 */
public interface CharacterImage {
    
    /**
     * Values are used directly as indices into each implementation's image table. CharacterImageED
     * fills all of 0 to 35, CharacterImageFD holds only 0 to 11, and CharacterImageND holds only
     * rows 0 to 5.
     */
    public static final int WIN = 0;                  // プレイヤー勝利
    public static final int WINSTOP = 1;              // 勝利
    public static final int DEAD = 2;                 // 死亡中
    public static final int DEADSTOP = 3;             // 死亡
    public static final int RIGHT = 4;                // 向き
    public static final int UP = 5;                   
    public static final int LEFT = 6;                 
    public static final int DOWN = 7;                 
    /**
     * Each straight moving code is its facing code plus 4, so RIGHT 4 gives MOVERIGHT 8.
     */
    public static final int MOVERIGHT = 8;            // 移動中
    public static final int MOVEUP = 9;               
    public static final int MOVELEFT = 10;            
    public static final int MOVEDOWN = 11;            
    public static final int UPRIGHT = 12;             
    public static final int UPLEFT = 13;              
    public static final int DOWNLEFT = 14;            
    public static final int DOWNRIGHT = 15;           
    /**
     * Diagonal codes follow the same rule, so UPRIGHT 12 gives MOVEUPRIGHT 16; CharacterImageED
     * fills these slots as UPRIGHT + 4 and so on.
     */
    public static final int MOVEUPRIGHT = 16;         
    public static final int MOVEUPLEFT = 17;          
    public static final int MOVEDOWNLEFT = 18;        
    public static final int MOVEDOWNRIGHT = 19;       
    public static final int DEADRIGHT = 20;           // 死亡時の向き
    public static final int DEADUP = 21;              
    public static final int DEADLEFT = 22;            
    public static final int DEADDOWN = 23;            
    /**
     * The lying codes for the four straight facings sit at 32 to 35, after the diagonal death
     * codes at 24 to 31. So DEADRIGHT 20 pairs with 32, while DEADUPRIGHT 24 pairs with 28.
     */
    public static final int DEADRIGHTSTOP = 32;       
    public static final int DEADUPSTOP = 33;          
    public static final int DEADLEFTSTOP = 34;        
    public static final int DEADDOWNSTOP = 35;        
    public static final int DEADUPRIGHT = 24;         
    public static final int DEADUPLEFT = 25;          
    public static final int DEADDOWNLEFT = 26;        
    public static final int DEADDOWNRIGHT = 27;       
    public static final int DEADUPRIGHTSTOP = 28;     
    public static final int DEADUPLEFTSTOP = 29;      
    public static final int DEADDOWNLEFTSTOP = 30;    
    public static final int DEADDOWNRIGHTSTOP = 31;   

    // 上で宣言されている状況に対応する画像の配列を返します。
    Image[] getImages(int state);
    // 現在のキャラクタの状態から画像を選択して返します。
    Image getImages(Body myBody, int count);
    // 画像の高さを返します。
    int getHeight();
    // 画像の幅を返します。
    int getWidth();
    // メモリの解放のための処理を行います。
    void dispose();
}
