/*
 * Describes a 2D shape as one of four kinds chosen by type: a radius for a circle, two points for
 * a line, a normalized rectangle, or an array of child shapes. Constructors call setType first
 * because setType allocates the storage that the line setters copy into.
 */
package obvifen.common.math;

public class BShape
{
	public static final int CIRCLE = 0;

	public static final int LINE = 1;

	public static final int RECTANGLE = 2;

	public static final int COMPOSITE = 3;

	private float radius;

	private int type;

	private BVector2f p1, p2;

	private BVector4f rectangle;

	private BShape[] composite;

	public BShape()
	{
		setType(CIRCLE);
	}

	public BShape(float radius)
	{
		this.radius = radius;
		setType(CIRCLE);
	}

	public BShape(BVector2f p1, BVector2f p2)
	{
		setType(LINE);
		this.setPoint1(p1);
		this.setPoint2(p2);
	}

	public BShape(BVector4f square)
	{
		this.radius = 0f;
		setType(RECTANGLE);
		this.setRectangle(square);
	}

	public BShape(BShape[] shapes)
	{
		setType(COMPOSITE);
		this.setComposite(shapes);
	}

	public float getRadius()
	{
		return radius;
	}

	public void setRadius(float radius)
	{
		this.radius = radius;
	}

	/**
	 * Switching to CIRCLE drops both points, LINE replaces them with new vectors and RECTANGLE
	 * allocates a new rectangle; COMPOSITE changes no field, and fields of other kinds are left as
	 * they were.
	 */
	public void setType(int type)
	{
		this.type = type;

		if (type == CIRCLE)
		{
			this.p1 = null;
			this.p2 = null;

		} else if (type == LINE)
		{
			this.p1 = new BVector2f();
			this.p2 = new BVector2f();

		} else if (type == RECTANGLE)
		{
			this.rectangle = new BVector4f();
		}
	}

	public int getType()
	{
		return type;
	}

	public BVector2f getPoint1()
	{
		return p1;
	}

	/**
	 * Copies into the existing p1, so the LINE type must have been set first; for a circle p1 is
	 * null.
	 */
	public void setPoint1(BVector2f p1)
	{
		this.p1.set(p1);
	}

	public BVector2f getPoint2()
	{
		return p2;
	}

	public void setPoint2(BVector2f p2)
	{
		this.p2.set(p2);
	}

	public BVector4f getRectangle()
	{
		return rectangle;
	}

	/**
	 * Keeps the caller's object and reorders it in place so that a <= b and c <= d; for example
	 * a=5, b=2 becomes a=2, b=5, which changes the argument too.
	 */
	public void setRectangle(BVector4f sq)
	{
		this.rectangle = sq;

		// rectangle and sq are the same object, so each swap keeps the first value aside.
		if (this.rectangle.a > this.rectangle.b)
		{
			float a = sq.a;
			this.rectangle.a = sq.b;
			this.rectangle.b = a;
		}

		if (this.rectangle.c > this.rectangle.d)
		{
			float c = sq.c;
			this.rectangle.c = sq.d;
			this.rectangle.d = c;
		}
	}

	public BShape[] getComposite()
	{
		return composite;
	}

	/**
	 * Copies the array itself, so later changes to the caller's array do not affect this shape,
	 * but the child shapes are shared.
	 */
	public void setComposite(BShape[] composite)
	{
		this.composite = new BShape[composite.length];
		System.arraycopy(composite, 0, this.composite, 0, this.composite.length);
	}
}
