package obvifen.common.graphics;

import java.util.Comparator;

/**
 * EffectComparatorクラスは、
 * EffectDrawerクラスをy座標に基づいて比較する比較器です。
 *
 * @see EffectDrawer
 */
public class EffectComparator implements Comparator<EffectDrawer> {

    /**
     * 与えられた二つのEffectDrawerオブジェクトのy座標を比較します。
     * y座標が大きい方が大きいと判定されます。
     * yが同じ場合は、それぞれのオブジェクトの ハッシュ値の差を返します。
     * b1 と b2 が等しいなら 0 が返されます。
     * @return この Comparator で 2つの引数が比較された結果
     */
    public int compare(EffectDrawer b1, EffectDrawer b2) {
        // Equal effects compare as 0, so a TreeSet keeps one of them.
        if (b1.equals(b2)) {
            return 0;
        }
        if (b1.getPosition().y > b2.getPosition().y) {
            return 1;
        } else if (b1.getPosition().y < b2.getPosition().y) {
            return -1;
        } else {
            // Distinct effects with equal y and equal hash codes also compare as 0, so a TreeSet
            // keeps only one.
            return b1.hashCode() - b2.hashCode();
        }
    }
}
