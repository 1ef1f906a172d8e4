package obvifen.common.graphics;

import obvifen.common.Body;
import obvifen.common.math.BMath;
import obvifen.common.math.BShape;
import obvifen.common.math.BVector2f;

import java.awt.Graphics;

/**
 * EffectDrawerクラスは、エフェクトの位置を管理し描画する抽象クラスです。
 */
public abstract class EffectDrawer {
    /**
     * position and velocity belong to this effect. The setters copy values into them, but the
     * getters return the live objects, so changing a returned vector moves the effect.
     */
    private BVector2f position = new BVector2f();
    private BVector2f velocity = new BVector2f();
    private float radius = 1;
    private long lastUpdate = 0;
    private long startTime = 0;
    private Body target; // エフェクトの追従先

    /**
     * 開始時間を指定してエフェクトを生成します。
     * @param startTime エフェクトの開始時間です。
     */
    public EffectDrawer(long startTime) {
        this.startTime = startTime;
    }

    // ターゲットを与えた場合はそのターゲットに追従します。
    public EffectDrawer(long startTime, Body target) {
        this.startTime = startTime;
        this.target = target;
    }

    /**
     * 前回の更新時刻。
     *
     * @return the lastUpdate
     * @uml.property  name="lastUpdate"
     */
    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * 前回の更新時刻。
     *
     * @param lastUpdate  the lastUpdate to set
     * @uml.property  name="lastUpdate"
     */
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * エフェクトの演出半径を返します。
     *
     * @return the radius
     * @uml.property  name="radius"
     */
    public float getRadius() {
        return radius;
    }

    /**
     * エフェクトの演出半径を設定します。
     *
     * @param radius エフェクトの演出半径
     * @uml.property  name="radius"
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * エフェクトの現在位置を返します。
     *
     * @return the position
     * @uml.property  name="position"
     */
    public BVector2f getPosition() {
        return position;
    }

    /**
     * エフェクトの位置を設定します。
     *
     * @param position エフェクトの中心点
     * @uml.property  name="position"
     */
    public void setPosition(BVector2f position) {
        this.position.set(position);
    }

    /**
     * エフェクトの動きベクトルを返します。
     *
     * @return the velocity
     * @uml.property  name="velocity"
     */
    public BVector2f getVelocity() {
        return velocity;
    }

    /**
     * エフェクトの動きベクトルを設定します。
     *
     * @param velocity エフェクトの動きベクトル
     * @uml.property  name="velocity"
     */
    public void setVelocity(BVector2f velocity) {
        this.velocity.set(velocity);
    }

    /**
     * 指定された時間に保存されているエフェクトの位置データを更新します。
     * @param currenttime 現在の時刻（ミリ秒）
     */
    public void update(long currenttime) {
        if (target != null) {
            // A followed effect takes the target's position and velocity on each update and does
            // not advance lastUpdate.
            setPosition(target.getPosition());
            setVelocity(target.getVelocity());
        } else {
            // lastUpdate starts at 0, so without setLastUpdate the first free update spans the
            // whole currenttime.
            long dl = currenttime - lastUpdate;
            // Milliseconds become seconds here, since velocity is per second. E.g. 2 per second
            // over 500 ms moves 1.0.
            float d = (currenttime - lastUpdate) * 0.001f;
            lastUpdate = currenttime;
            position.x += velocity.x * d;
            position.y += velocity.y * d;
        }
    }

    /**
     * エフェクトが指定された円に触れているかを演算し返します。
     * @param pos 円の中心
     * @param shape 半径を与える形状
     * @return エフェクトが円に触れていればtrue、そうでなければfalse
     */
    public boolean isInSite(BVector2f pos, BShape shape) {
        if (target != null) {
            // A followed effect is tested at the target's position, not at its own stored one.
            return BMath.isIntersectCirclexCirle(pos, shape.getRadius(),
                                                 target.getPosition(), getRadius());
        } else {
            return BMath.isIntersectCirclexCirle(pos, shape.getRadius(),
                                                 getPosition(), getRadius());
        }
    }

    /**
     * エフェクトの生成された時間を元に描画の処理をかえます。
     * @param g グラフィックコンテキスト
     * @param currenttime 現在の時間
     * @param effectLevel 0から5までのレベル（5が最高レベル）
     */
    public abstract void drawCharacter(Graphics g, long currenttime, int effectLevel);

    /**
     * エフェクトの起動時間と渡された時間を比較し、エフェクトの終了動作に入るかを決めます。
     * @param currenttime 入れたい時間
     * @return エフェクトの終了動作に入る判断ならtrue、それ以外ならfalse
     */
    public abstract boolean isFinish(long currenttime);

    /**
     * エフェクトの生成された時点の時間を返します。
     *
     * @return the startTime
     * @uml.property  name="startTime"
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * エフェクトの生成された時点の時間を設定します。
     *
     * @param startTime the startTime to set
     * @uml.property  name="startTime"
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @return Returns the target.
     */
    public Body getTarget() {
        return target;
    }

    /**
     * @param target The target to set.
     */
    public void setTarget(Body target) {
        // EffectBundle swaps this temporarily so an effect is drawn on the ghost body.
        this.target = target;
    }
}
