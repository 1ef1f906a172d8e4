package obvifen.common.graphics;

import obvifen.common.BStage;
import obvifen.common.Body;
import obvifen.common.DataManager;
import obvifen.common.math.BVector2f;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.TreeSet;

public class EffectBundle {
    /**
     * The sets are ordered by y, so effects are drawn from smallest to largest y, and those lower
     * on the screen end up on top.
     */
    private TreeSet<EffectDrawer> preEffectSet = new TreeSet<EffectDrawer>(new EffectComparator());
    private TreeSet<EffectDrawer> postEffectSet = new TreeSet<EffectDrawer>(new EffectComparator());
    private int effectLevel = 0;

    public void putPreEffect(EffectDrawer effect) {
        preEffectSet.add(effect);
    }

    public void putPostEffect(EffectDrawer effect) {
        postEffectSet.add(effect);
    }

    /**
     * 予めセットされたエフェクトを描画します。
     * @param bg グラフィックス・コンテキスト
     * @param currenttime 現在の時間。（ミリ秒）
     * @param size 画面サイズ
     * @param bstage 描画範囲を持つステージ
     * @param myBody 自分のキャラクタ（Body）
     * @param myBodyGhost 自分のゴースト（Body）
     */
    public void drawPreEffect(Graphics bg, long currenttime,
                              Dimension size, BStage bstage, Body myBody, Body myBodyGhost) {

        // Iterates over a copy so finished effects can be removed from the set inside the loop
        // without breaking the iteration.
        EffectDrawer[] eds = new EffectDrawer[preEffectSet.size()];
        preEffectSet.toArray(eds);
        for (int i = 0; i < eds.length; i++) {
            EffectDrawer ed = eds[i];

            // ゴーストの制御
            Body target = ed.getTarget();
            // An effect that follows the own body follows its ghost during update and drawing. The
            // original target is put back afterwards, whether the effect was drawn or not.
            if ((target != null) && (target == myBody)) {
                ed.setTarget(myBodyGhost);
            }
            
            // エフェクトの更新
            ed.update(currenttime);
           
            // エフェクトの終了動作
            if (ed.isFinish(currenttime)) {
                preEffectSet.remove(ed);
            } else {
                // エフェクトの描画
                if (ed.isInSite(bstage.getBufferCenter(), bstage.getDrawMask())) {
                    BVector2f pos = ed.getPosition();
                    // Positions are in blocks. E.g. x 2.5 becomes 2.5 × BLOCKSIZE pixels,
                    // truncated toward zero.
                    int x = (int) (pos.x * DataManager.BLOCKSIZE);
                    int y = (int) (pos.y * DataManager.BLOCKSIZE);
                    // drawCharacter draws around the origin. The translation is undone so the next
                    // effect starts from the same origin.
                    bg.translate(x, y);
                    ed.drawCharacter(bg, currenttime, effectLevel);
                    bg.translate(-x, -y);
                }
                
                // ゴーストの制御
                if (target != null) {
                    ed.setTarget(target);
                }
            }
        }
    }

    /**
     * あとでセットされたエフェクトを描画します。
     * @param bg グラフィックス・コンテキスト
     * @param currenttime 現在の時間。（ミリ秒）
     * @param size 画面サイズ
     * @param bstage 描画範囲を持つステージ
     * @param myBody 自分のキャラクタ（Body）
     * @param myBodyGhost 自分のゴースト（Body）
     */
    public void drawPostEffect(Graphics bg, long currenttime,
                               Dimension size, BStage bstage, Body myBody, Body myBodyGhost) {

        // Same steps as drawPreEffect, applied to the post set.
        EffectDrawer[] eds = new EffectDrawer[postEffectSet.size()];
        postEffectSet.toArray(eds);
        for (int i = 0; i < eds.length; i++) {
            EffectDrawer ed = eds[i];

            // ゴーストの制御
            Body target = ed.getTarget();
            if ((target != null) && (target == myBody)) {
                ed.setTarget(myBodyGhost);
            }

            // エフェクトの更新
            ed.update(currenttime);

            // エフェクトの終了動作
            if (ed.isFinish(currenttime)) {
                postEffectSet.remove(ed);
            } else {
                // エフェクトの描画
                if (ed.isInSite(bstage.getBufferCenter(), bstage.getDrawMask())) {
                    BVector2f pos = ed.getPosition();
                    int x = (int) (pos.x * DataManager.BLOCKSIZE);
                    int y = (int) (pos.y * DataManager.BLOCKSIZE);
                    bg.translate(x, y);
                    ed.drawCharacter(bg, currenttime, effectLevel);
                    bg.translate(-x, -y);
                }
                
                // ゴーストの制御
                if (target != null) {
                    ed.setTarget(target);
                }
            }
        }
    }

    /**
     * エフェクトのクォリティーレベルを返します。
     * 0から5までの値をとります。
     * @return エフェクトのクォリティーレベル
     * @see #setEffectLevel(int)
     */
    public int getEffectLevel() {
        return effectLevel;
    }

    /**
     * エフェクトのクォリティーレベルを設定します。
     * 0から5までの範囲に収められます。
     * @param effectLevel 設定したいクォリティーレベル
     * @see #getEffectLevel()
     */
    public void setEffectLevel(int effectLevel) {
        // Clamped to 0 to 5, e.g. 7 becomes 5 and -1 becomes 0.
        this.effectLevel = effectLevel;
        if (this.effectLevel < 0) {
            this.effectLevel = 0;
        }
        if (this.effectLevel > 5) {
            this.effectLevel = 5;
        }
    }
}
