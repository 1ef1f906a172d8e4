/*
 * Holds three public float components and has no methods of its own.
 */
package obvifen.common.math;

/**
 * 3次元ベクトル. 直線の式や二次方程式の係数に使う.
 */
public class BVector3f {
	public float x;
	public float y;
	public float z;
}
