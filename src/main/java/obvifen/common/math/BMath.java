/*
 * Static 2D geometry for a physics step: line and segment crossings, swept collision times between
 * moving points, circles, segments and axis-aligned rectangles, static overlap tests, and unit
 * contact normals. Each body sits at a position, and a BShape holds its local geometry; rectangles
 * come as a BVector4f whose a..b is the x range and c..d the y range, as offsets from that
 * position. nextCollid and isIntersect dispatch on shape type and recurse into composite children.
 * The swept tests work on relative position and velocity, so the second body can be treated as
 * still. A time t means p + v*t reaches contact, and NaN means no future contact.
 */
package obvifen.common.math;

public class BMath {

	/**
	 * 2直線が線分の内部で交差しているか調べる
	 */
	public static boolean isIntersectInner(BVector2f dest, BVector2f p11, BVector2f p12, BVector2f p21, BVector2f p22) {
		// Each line is rescaled to a*x + b*y + 1 = 0 by dividing by the cross product of its two
		// points, so f is zero, and false comes back, when the points coincide or the line passes
		// through the origin.
		float f = p11.x * p12.y - p12.x * p11.y;
		if (f == 0) return false;
		float a1 = -(p12.y - p11.y) / f;
		float b1 = (p12.x - p11.x) / f;
		f = p21.x * p22.y - p22.x * p21.y;
		if (f == 0) return false;
		float a2 = -(p22.y - p21.y) / f;
		float b2 = (p22.x - p21.x) / f;
		
		// Cramer's rule on a1*x + b1*y = -1 and a2*x + b2*y = -1; a zero determinant means the
		// lines are parallel.
		f = a1*b2 - a2*b1;
		if (f == 0) return false;
		
		// dest is written before the range test, so it keeps the line crossing even when false is
		// returned.
		dest.x = -(b2-b1)/f;
		dest.y = (a2-a1)/f;

		// Inner tests exclude the endpoints, so a crossing exactly at a segment end gives false.
		return isOnLineInner(p11, p12, dest) && isOnLineInner(p21, p22, dest);
		
	}
	
	/**
	 * A negative dot product of the vectors from b to both ends means the angle at b is obtuse;
	 * for a point on the line through a1 and a2 that is the open segment, e.g. a1=(0,0), a2=(2,0),
	 * b=(1,0) gives -1. Off the line it holds anywhere inside the circle with diameter a1a2.
	 */
	public static boolean isOnLineInner(BVector2f a1, BVector2f a2, BVector2f b) {
		return (((a1.x-b.x)*(a2.x-b.x)) + ((a1.y-b.y)*(a2.y-b.y)) < 0);
	}
	/**
	 * Same test with <=, so a point at an end, where one factor is zero, counts.
	 */
	public static boolean isOnLine(BVector2f a1, BVector2f a2, BVector2f b) {
		return (((a1.x-b.x)*(a2.x-b.x)) + ((a1.y-b.y)*(a2.y-b.y)) <= 0);
	}
	/**
	 * The 3D forms add the z term and keep the same strict and inclusive rules.
	 */
	public static boolean isOnLineInner(BVector3f a1, BVector3f a2, BVector3f b) {
		return (((a1.x-b.x)*(a2.x-b.x)) + ((a1.y-b.y)*(a2.y-b.y)) + ((a1.z-b.z)*(a2.z-b.z)) < 0);
	}
	public static boolean isOnLine(BVector3f a1, BVector3f a2, BVector3f b) {
		return (((a1.x-b.x)*(a2.x-b.x)) + ((a1.y-b.y)*(a2.y-b.y)) + ((a1.z-b.z)*(a2.z-b.z)) <= 0);
	}
	/**
	 * Same solve as isIntersectInner, but the inclusive isOnLine lets a crossing at an endpoint
	 * count.
	 */
	public static boolean isIntersect(BVector2f dest, BVector2f p11, BVector2f p12, BVector2f p21, BVector2f p22) {
		float f = p11.x * p12.y - p12.x * p11.y;
		if (f == 0) return false;
		float a1 = -(p12.y - p11.y) / f;
		float b1 = (p12.x - p11.x) / f;
		f = p21.x * p22.y - p22.x * p21.y;
		if (f == 0) return false;
		float a2 = -(p22.y - p21.y) / f;
		float b2 = (p22.x - p21.x) / f;
		
		f = a1*b2 - a2*b1;
		if (f == 0) return false;
		
		dest.x = -(b2-b1)/f;
		dest.y = (a2-a1)/f;

		return isOnLine(p11, p12, dest) && isOnLine(p21, p22, dest);
		
	}
	
	/**
	 * Roots of args.x*t^2 + args.y*t + args.z = 0 go to ans[0] (with +sqrt) and ans[1] (with
	 * -sqrt), so ans needs room for two. A negative discriminant returns false and leaves ans
	 * untouched; (1, -3, 2) gives 2 and 1.
	 */
	public static boolean solveQuadEquation(float[] ans, BVector3f args) {
		float f = args.y*args.y - 4*args.x*args.z;
		if (f < 0) return false;
		f = (float)Math.sqrt(f);
		ans[0] = (-args.y + f)/(2*args.x);
		ans[1] = (-args.y - f)/(2*args.x);
		return true;
	}
	
	/**
	 * Solves both lines in the form a*x + b*y + c = 0 by Cramer's rule, and a zero determinant
	 * gives false. The point is built in a scratch vector and copied to dest only when it lies on
	 * both segments, ends included, so dest is unchanged on false.
	 */
	public static boolean getIntersection(BVector2f dest, BVector2f p11, BVector2f p12, BVector2f p21, BVector2f p22) {
		float a1 = -(p12.y - p11.y);
		float a2 = -(p22.y - p21.y);
		float b1 = p12.x - p11.x;
		float b2 = p22.x - p21.x;
		float c1 = p11.x * p12.y - p12.x * p11.y;
		float c2 = p21.x * p22.y - p22.x * p21.y;
		float c = a1 * b2 - a2 * b1;
		if (c == 0) return false;
		BVector2f v = new BVector2f();
		v.x = (b1 * c2 - b2 * c1) / (c);
		v.y = (c1 * a2 - c2 * a1) / (c);
		if (isOnLine(p11, p12, v) && isOnLine(p21, p22, v)) {
			dest.set(v);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Stores (a, b, c) of a*x + b*y + c = 0 through both points, with (a, b) a normal. For (0,0)
	 * and (1,0) it gives (0, -1, 0), the line -y = 0; identical points give all zeros.
	 */
	public static void getLineFunction(BVector3f dest, BVector2f pos1, BVector2f pos2) {
		dest.x = pos2.y  - pos1.y;
		dest.y = -(pos2.x - pos1.x);
		dest.z = pos2.x * pos1.y - pos1.x * pos2.y;
	}
	
	// 形状の種類: 0=円, 1=線分, 2=長方形, 3=複合
	public static float nextCollid(BVector2f p1, BShape shape1, BVector2f v1, BVector2f p2, BShape shape2, BVector2f v2) {
		// A composite on the first side is expanded before the second, so two composites recurse
		// over every pair of children. Only strictly positive times are kept and the smallest
		// wins; if no child gives one, the result is NaN.
		if (shape1.getType() == BShape.COMPOSITE) {
			BShape[] sps1 = shape1.getComposite();
			boolean flag = false;
			float time = Float.MAX_VALUE;
			for (int i=0; i < sps1.length; i++) {
				BShape sp1 = sps1[i];
				float t = nextCollid(p1, sp1, v1, p2, shape2, v2);
				if (!Float.isNaN(t) && t > 0 && t < time) {
					flag = true;
					time = t;
				}
			}
			if (flag) {
				return time;
			} else {
				return Float.NaN;
			}
		} else if (shape2.getType() == BShape.COMPOSITE) {
			BShape[] sps2 = shape2.getComposite();
			boolean flag = false;
			float time = Float.MAX_VALUE;
			for (int i=0; i < sps2.length; i++) {
				BShape sp2 = sps2[i];
				float t = nextCollid(p1, shape1, v1, p2, sp2, v2);
				if (!Float.isNaN(t) && t > 0 && t < time) {
					flag = true;
					time = t;
				}
			}
			if (flag) {
				return time;
			} else {
				return Float.NaN;
			}
		} else if (shape1.getType() == BShape.CIRCLE) {
			if (shape2.getType() == BShape.CIRCLE) {
				return nextCollidCirclexCircle(p1, shape1.getRadius(), v1, p2, shape2.getRadius(), v2);
			} else if (shape2.getType() == BShape.RECTANGLE) {
				return nextCollidCirclexRectangle(p1, shape1.getRadius(), v1, p2, shape2.getRectangle(), v2);
			} else if (shape2.getType() == BShape.LINE) {
				return nextCollidCirclexLine(p1, shape1.getRadius(), v1, p2, shape2.getPoint1(), shape2.getPoint2(), v2);
			} else {
				return Float.NaN;
			}
		} else if (shape1.getType() == BShape.LINE) {
			// A line or rectangle against a circle is mirrored so the circle comes first, with the
			// velocities swapped too; every other pairing gives NaN.
			if (shape2.getType() == BShape.CIRCLE) {
				return nextCollidCirclexLine(p2, shape2.getRadius(), v2, p1, shape1.getPoint1(), shape1.getPoint2(), v1);
			} else {
				return Float.NaN;
			}
		} else if (shape1.getType() == BShape.RECTANGLE) {
			if (shape2.getType() == BShape.CIRCLE) {
				return nextCollidCirclexRectangle(p2, shape2.getRadius(), v2, p1, shape1.getRectangle(), v1);
			} else {
				return Float.NaN;
			}
		} else {
			return Float.NaN;
		}
	}
	
	
	/**
	 * Earliest positive t at which p1 + v1*t is radius2 from p2 + v2*t. With d = p1 - p2 and w =
	 * v1 - v2 it solves |d + w*t|^2 = radius2^2, so a = |w|^2, b = 2*d.w, c = |d|^2 - radius2^2.
	 */
	public static float nextCollidPointxCircle(BVector2f p1, BVector2f v1, BVector2f p2,
			float radius2, BVector2f v2) {
		// Bodies already moving apart give NaN without solving.
		if (isOff(p1,v1,p2,v2)) {
			return Float.NaN;
		} else {
			float t1 = v1.x - v2.x;
			float t2 = v1.y - v2.y;
			float t3 = p1.x - p2.x;
			float t4 = p1.y - p2.y;
			float a = t1*t1 + t2*t2;
			float b = 2*(t1*t3 + t2*t4);
			float c = t3*t3 + t4*t4 - radius2*radius2;
			float pm = b*b - 4*a*c;
			if (pm < 0) return Float.NaN;
			pm = (float) Math.sqrt(pm);
			// With a > 0, time1 is the entry and time2 the exit; if the entry is not in the future
			// the exit is used, so a point already inside returns when it leaves. Equal velocities
			// make a zero, and both times become NaN.
			float time1 = (-b - pm) / (2*a);
			float time2 = (-b + pm) / (2*a);
			if ((time1 <= 0)) {
				if (time2 <= 0) {
					return Float.NaN;
				} else {
					time1 = time2;
				}
			}
			return time1;
		}
	}
	
	/**
	 * A circle against a circle reduces to a center point against a circle of the summed radii.
	 * For p1=(-5,0), v1=(1,0), p2=(5,0), v2=(-1,0) and radii 1 and 2: a=4, b=-40, c=91, roots 3.5
	 * and 6.5, so 3.5, when the gap of 7 closes at speed 2.
	 */
	public static float nextCollidCirclexCircle(BVector2f p1, float radius1, BVector2f v1, BVector2f p2,
			float radius2, BVector2f v2) {
		return nextCollidPointxCircle(p1, v1, p2, radius1+radius2, v2);
	}
	
	/**
	 * Time at which point p1 moving at v1 crosses the segment p21-p22, whose ends are offsets
	 * moved to world space by adding p2. The crossing is found on the segment's infinite line and
	 * then checked against its ends.
	 */
	public static float nextCollidPointxLine(BVector2f p1, BVector2f v1, BVector2f p2,
			BVector2f p21, BVector2f p22, BVector2f v2) {
		BVector2f p21d = new BVector2f(p21);
		BVector2f p22d = new BVector2f(p22);
		BVector2f pc = new BVector2f(0,0);
		p21d.add(p2);
		p22d.add(p2);
		pc.scaleAdd(0.5f, p21d);
		pc.scaleAdd(0.5f, p22d);
		BVector3f line = new BVector3f();
		BMath.getLineFunction(line, p21d, p22d);
		
		BVector2f vd = new BVector2f(v1);
		vd.sub(v2);
		BVector2f n = new BVector2f(line.x, line.y);
		n.normalize();
		// dist is the signed distance from p1 to the line along the unit normal n, and vel is the
		// closing speed along n. A product at or below zero means moving away, moving parallel or
		// already on the line, and gives NaN.
		double dist = -line.z/Math.sqrt(line.x*line.x+line.y*line.y) - BVector2f.getDot(n, p1);
		double vel = BVector2f.getDot(n, vd);
		if (dist * vel <= 0) {
			return Float.NaN;
		}
	
		// Positive because dist and vel share a sign by the check above.
		float t = (float)(dist / vel);
		// The point moves by the relative velocity, so the segment can stay where it starts.
		pc.set(p1);
		pc.scaleAdd(t, vd);
		// A crossing exactly at an end counts.
		if (isOnLine(p21d, p22d, pc)) {
			return t;
		}
		return Float.NaN;			
	}
	
	/**
	 * Same setup as nextCollidPointxLine; the face contact is tried first, and the two segment
	 * ends are the fallback.
	 */
	public static float nextCollidCirclexLine(BVector2f p1, float radius1, BVector2f v1, BVector2f p2,
			BVector2f p21, BVector2f p22, BVector2f v2) {
		BVector2f p21d = new BVector2f(p21);
		BVector2f p22d = new BVector2f(p22);
		BVector2f pc = new BVector2f(0,0);
		p21d.add(p2);
		p22d.add(p2);
		pc.scaleAdd(0.5f, p21d);
		pc.scaleAdd(0.5f, p22d);
		BVector3f line = new BVector3f();
		BMath.getLineFunction(line, p21d, p22d);
		
		BVector2f vd = new BVector2f(v1);
		vd.sub(v2);
		BVector2f n = new BVector2f(line.x, line.y);
		n.normalize();
		double dist = -line.z/Math.sqrt(line.x*line.x+line.y*line.y) - BVector2f.getDot(n, p1);
		double vel = BVector2f.getDot(n, vd);
		if (dist * vel <= 0) {
			return Float.NaN;
		}
		
		float r = radius1;
		float t = Float.NaN;
		// The distance left to the line is dist - vel*t, so t2 is when it equals +r and t1 when it
		// equals -r, the touches from the two sides. In test4 dist is 4 and vel is 2, giving t1 =
		// 2.25 and t2 = 1.75.
		float t1 = (float) ((dist+r)/vel);
		float t2  = (float) ((dist-r)/vel);
		// The smaller non-negative time is chosen, the first touch from whichever side the circle
		// comes; two negative times give NaN.
		if (t1 < 0) {
			if (t2 < 0) {
				return Float.NaN;
			} else {
				t = t2;
			}
		} else {
			// A circle already over the line gets its positive time, as in the mirrored case.
			if (t1 < t2 || t2 < 0) {
				t = t1;
			} else {
				t = t2;
			}
		}
		
		// The contact point is the center at time t, moved by the relative velocity and then r along
		// n toward the line. In test4 this gives t = 1.75 and contact at (1.75, 0), which lies on
		// the segment.
		pc.set(p1);
		pc.scaleAdd(t, vd);
		if (vel < 0) {
			pc.scaleAdd(-r, n);
		} else {
			pc.scaleAdd(r, n);
		}
		
		// If the touch point falls off the segment, each end is taken as a circle of radius r
		// moving with v2 and hit by the center point, and the earlier non-NaN time wins; NaN if
		// neither end is reached.
		if (isOnLine(p21d, p22d, pc)) {
			return t;
		} else {
			t1 = nextCollidPointxCircle(p1, v1, p21d, r, v2);
			t2 = nextCollidPointxCircle(p1, v1, p22d, r, v2);
			if (Float.isNaN(t1)) {
				if (Float.isNaN(t2)) {
					return Float.NaN;
				} else {
					t = t2;
				}
			} else {
				if (Float.isNaN(t2)) {
					t = t1;
				} else {
					if (t1 < t2) {
						t = t1;
					} else {
						t = t2;
					}
				}
			}
			return t;			
		}
	}
	
	/**
	 * Swept point against the rectangle sq2 placed at p2. The relative position is sorted into
	 * nine regions: 1-3 at or above the top, 7-9 at or below the bottom, 1/4/7 at or left of the
	 * left side, 3/6/9 at or right of the right side, and 5 strictly inside.
	 */
	public static float nextCollidPointxRectangle(BVector2f p1, BVector2f v1, BVector2f p2,
			BVector4f sq2, BVector2f v2) {
		float x,y, x1, x2, y1, y2;
		int region;
		x = p1.x - p2.x;
		y = p1.y - p2.y;
		x1 = sq2.a;
		x2 = sq2.b;
		y1 = sq2.c;
		y2 = sq2.d;
		BVector2f vel = new BVector2f(v1);
		vel.sub(v2);
		if (x <= x1) {
			if (y <= y1) {
				region = 7;
			} else {
				if (y < y2) {
					region = 4;
				} else {
					region = 1;
				}
			}
		} else {
			if (x < x2) {
				if (y <= y1) {
					region = 8;
				} else {
					if (y < y2) {
						region = 5;
					} else {
						region = 2;
					}
				}
			} else {
				if (y <= y1) {
					region = 9;
				} else {
					if (y < y2) {
						region = 6;
					} else {
						region = 3;
					}
				}
			}
		}
		
		// A point outside a side and moving away from it, or level with it, cannot reach that
		// side. These rejects also make every divisor below nonzero for the regions that reach it.
		if (vel.x >= 0 && (region == 3 || region == 6 || region == 9)) {
			return Float.NaN;
		} else if (vel.x <= 0 && (region == 1 || region == 4 || region == 7)) {
			return Float.NaN;
		} else if (vel.y >= 0 && (region == 1 || region == 2 || region == 3)) {
			return Float.NaN;
		} else if (vel.y <= 0 && (region == 7 || region == 8 ||  region == 9)) {
			return Float.NaN;
		}
		
		// Faces are tried top, bottom, right, then left, and the first crossing within its face
		// span is returned. Region 5 matches none and gives NaN. For the point (0,5) relative, sq2
		// (-1,1,-1,1) and velocity (0,-2): region 2, t = (1-5)/-2 = 2, xc = 0, so 2.
		if (region == 1 || region == 2 || region == 3) {
			float t = (y2 - y)/vel.y;
			float xc = x + vel.x*t;
			if (x1 <= xc && xc <= x2) {
				return t;
			}
		}
		
		if (region == 7 || region == 8 || region == 9) {
			float t = (y1 - y)/vel.y;
			float xc = x + vel.x*t;
			if (x1 <= xc && xc <= x2) {
				return t;
			}
		}
		
		if (region == 3 || region == 6 || region == 9) {
			float t = (x2 - x)/vel.x;
			float yc = y + vel.y*t;
			if (y1 <= yc && yc <= y2) {
				return t;
			}
		}
		
		if (region == 1 || region == 4 || region == 7) {
			float t = (x1 - x)/vel.x;
			float yc = y + vel.y*t;
			if (y1 <= yc && yc <= y2) {
				return t;
			}
		}
		
		return Float.NaN;
	}
	
	/**
	 * Same plan as nextCollidPointxRectangle, with the faces pushed out by radius1 to x0, x3, y0
	 * and y3. The face spans stay x1..x2 and y1..y2, and the rounded corners are swept as point
	 * against circle.
	 */
	public static float nextCollidCirclexRectangle(BVector2f p1, float radius1, BVector2f v1, BVector2f p2,
			BVector4f sq2, BVector2f v2) {
		float x,y, x0, x1, x2, x3, y0, y1, y2, y3;
		int region;
		x = p1.x - p2.x;
		y = p1.y - p2.y;
		x0 = sq2.a - radius1;
		x1 = sq2.a;
		x2 = sq2.b;
		x3 = sq2.b + radius1;
		y0 = sq2.c - radius1;
		y1 = sq2.c;
		y2 = sq2.d;
		y3 = sq2.d + radius1;
		BVector2f pos = new BVector2f(x,y);
		BVector2f vel = new BVector2f(v1);
		BVector2f zeroVel = new BVector2f(0,0);
		vel.sub(v2);
		if (x <= x0) {
			if (y <= y0) {
				region = 7;
			} else {
				if (y < y3) {
					region = 4;
				} else {
					region = 1;
				}
			}
		} else {
			if (x < x3) {
				if (y <= y0) {
					region = 8;
				} else {
					if (y < y3) {
						region = 5;
						// Inside the grown box but beside a corner, regions 10 (left, above), 11
						// (right, above), 12 (left, below) and 13 (right, below) are split from 5;
						// they skip the velocity reject and get only a corner test.
						if (x < x1) {
							if (y < y1) {
								region = 12;
							} else if (y2 < y) {
								region = 10;
							} 
						} else if (x2 < x) {
							if (y < y1) {
								region = 13;
							} else if (y2 < y) {
								region = 11;
							}
						}
					} else {
						region = 2;
					}
				}
			} else {
				if (y <= y0) {
					region = 9;
				} else {
					if (y < y3) {
						region = 6;
					} else {
						region = 3;
					}
				}
			}
		}
		
		if (vel.x >= 0 && (region == 3 || region == 6 || region == 9)) {
			return Float.NaN;
		} else if (vel.x <= 0 && (region == 1 || region == 4 || region == 7)) {
			return Float.NaN;
		} else if (vel.y >= 0 && (region == 1 || region == 2 || region == 3)) {
			return Float.NaN;
		} else if (vel.y <= 0 && (region == 7 || region == 8 ||  region == 9)) {
			return Float.NaN;
		}
		
		// Corners are tried top-left, top-right, bottom-left, then bottom-right, each against a
		// still circle since vel is already relative, and the earliest hit is kept. A face hit
		// within its span comes first of all and is returned at once; else the kept corner hit is.
		// Region 5 proper matches nothing and returns NaN.
		float tc = Float.NaN;
		if (region == 1 || region == 2 || region == 3 || region == 4 || region == 7 || region == 10) {
			BVector2f cp = new BVector2f(x1, y2);
			float t = nextCollidPointxCircle(pos, vel, cp, radius1, zeroVel);
			if (!Float.isNaN(t) && (Float.isNaN(tc) || t < tc)) {
				tc = t;
			}
		}
		
		if (region == 1 || region == 2 || region == 3 || region == 6 || region == 9 || region == 11) {
			BVector2f cp = new BVector2f(x2, y2);
			float t = nextCollidPointxCircle(pos, vel, cp, radius1, zeroVel);
			if (!Float.isNaN(t) && (Float.isNaN(tc) || t < tc)) {
				tc = t;
			}
		}
		
		if (region == 1 || region == 4 || region == 7 || region == 8 || region == 9 || region == 12) {
			BVector2f cp = new BVector2f(x1, y1);
			float t = nextCollidPointxCircle(pos, vel, cp, radius1, zeroVel);
			if (!Float.isNaN(t) && (Float.isNaN(tc) || t < tc)) {
				tc = t;
			}
		}
		
		if (region == 3 || region == 6 || region == 9 || region == 7 || region == 8 || region == 13) {
			BVector2f cp = new BVector2f(x2, y1);
			float t = nextCollidPointxCircle(pos, vel, cp, radius1, zeroVel);
			if (!Float.isNaN(t) && (Float.isNaN(tc) || t < tc)) {
				tc = t;
			}
		}
		
		
		// Example: center (0,5) relative, radius 1, sq2 (-1,1,-1,1), velocity (0,-2) is region 2.
		// Both top corners give the tangent time 2, but the top face at y3 = 2 gives t = 1.5 with
		// xc = 0, so 1.5 is returned.
		if (region == 1 || region == 2 || region == 3) {
			float t = (y3 - y)/vel.y;
			float xc = x + vel.x*t;
			if (x1 <= xc && xc <= x2) {
				return t;
			}
		}
		
		if (region == 7 || region == 8 || region == 9) {
			float t = (y0 - y)/vel.y;
			float xc = x + vel.x*t;
			if (x1 <= xc && xc <= x2) {
				return t;
			}
		}
		
		if (region == 3 || region == 6 || region == 9) {
			float t = (x3 - x)/vel.x;
			float yc = y + vel.y*t;
			if (y1 <= yc && yc <= y2) {
				return t;
			}
		}
		
		if (region == 1 || region == 4 || region == 7) {
			float t = (x0 - x)/vel.x;
			float yc = y + vel.y*t;
			if (y1 <= yc && yc <= y2) {
				return t;
			}
		}
		
		// Reached only when no face hit falls within its span; tc may still be NaN.
		return tc;
	}
	
	public static float nextCollidRectanglexRectangle(BVector2f p1, BVector2f v1, BVector2f p2,
			BVector4f sq1, BVector2f v2) {
		throw new RuntimeException("not implement yet");
	}
	
	/**
	 * True when the relative velocity has a positive component along p2 - p1, so the distance is
	 * growing. Zero, as for bodies at equal velocity or moving sideways, gives false.
	 */
	public static boolean isOff(BVector2f p1, BVector2f v1, BVector2f p2, BVector2f v2) {
		return (p2.x - p1.x)*(v2.x - v1.x) + (p2.y - p1.y)*(v2.y - v1.y) > 0;
	}
	
	/**
	 * Static overlap with the same composite expansion as nextCollid; it returns true on the first
	 * overlapping child pair. Only circle and rectangle pairings are tested, and any pair with a
	 * line returns false.
	 */
	public static boolean isIntersect(BVector2f p1, BShape shape1, BVector2f p2, BShape shape2) {
		if (shape1.getType() == BShape.COMPOSITE) {
			BShape[] sps1 = shape1.getComposite();
			for (int i=0; i < sps1.length; i++) {
				BShape sp1 = sps1[i];
				if (isIntersect(p1, sp1, p2, shape2)) {
					return true;
				}
			}
			return false;
		} else if (shape2.getType() == BShape.COMPOSITE) {
			BShape[] sps2 = shape2.getComposite();
			for (int i=0; i < sps2.length; i++) {
				BShape sp2 = sps2[i];
				if (isIntersect(p1, shape1, p2, sp2)) {
					return true;
				}
			}
			return false;
		} else if (shape1.getType() == BShape.CIRCLE) {
			if (shape2.getType() == BShape.CIRCLE) {
				return isIntersectCirclexCirle(p1, shape1.getRadius(), p2, shape2.getRadius());
			} else if (shape2.getType() == BShape.RECTANGLE) {
				return isIntersectCirclexRectangle(p1, shape1.getRadius(), p2, shape2.getRectangle());
			} else {
				return false;
			}
		} else if (shape1.getType() == BShape.RECTANGLE) {
			if (shape2.getType() == BShape.CIRCLE) {
				return isIntersectCirclexRectangle(p2, shape2.getRadius(), p1, shape1.getRectangle());
			} else if (shape2.getType() == BShape.RECTANGLE) {
				return isIntersectRectanglexRectangle(p1, shape1.getRectangle(), p2, shape2.getRectangle());
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Overlap when the center is within radius1 of the line (inclusive) and its foot lies on the
	 * segment, or else strictly within radius1 of either end.
	 */
	public static boolean isIntersectCirclexLine(BVector2f p1, float radius1, BVector2f p2, BVector2f p21, BVector2f p22) {
		BVector2f p21d = new BVector2f(p21);
		BVector2f p22d = new BVector2f(p22);
		p21d.add(p2);
		p22d.add(p2);
		BVector3f line = new BVector3f();
		BMath.getLineFunction(line, p21d, p22d);
		
		BVector2f n = new BVector2f(line.x, line.y);
		n.normalize();
		float dist = (float) (-line.z/Math.sqrt(line.x*line.x+line.y*line.y) - BVector2f.getDot(n, p1));
		float r = radius1;
		if (Math.abs(dist) > r) {
			return false;
		} else {
			BVector2f pc = new BVector2f();
			pc.set(p1);
			// pc = p1 + dist*n is the foot of the perpendicular. In test4, (-4.2, 0) with radius
			// 0.5 has dist 0 and a foot inside the segment, so the result is true.
			pc.scaleAdd(dist, n);
			if (isOnLine(p21d, p22d, pc)) {
				return true;
			} else {
				if (isIntersectPointxCirle(p1, p21d, r)) return true;
				if (isIntersectPointxCirle(p1, p22d, r)) return true;
				return false;
			}
		}
	}
	
	/**
	 * Strict: a point on the circle does not count.
	 */
	public static boolean isIntersectPointxCirle(BVector2f p1, BVector2f p2, float radius2) {
		return BVector2f.getDistance(p1, p2) < radius2;
	}
	/**
	 * Inclusive: touching circles count.
	 */
	public static boolean isIntersectCirclexCirle(BVector2f p1, float radius1, BVector2f p2, float radius2) {
		return BVector2f.getDistance(p1, p2) <= radius1+radius2;
	}
	
	/**
	 * Bounds are exclusive, so a point on an edge is outside.
	 */
	public static boolean isIntersectPointxRectangle(BVector2f p1, BVector2f p2, BVector4f sq2) {
		float x, y;
		x = p1.x - p2.x;
		y = p1.y - p2.y;
		return sq2.a < x && x < sq2.b && sq2.c < y && y < sq2.d;
	}
	
	/**
	 * Tests the center, relative to p2, against the rectangle grown by radius1. Outside the grown
	 * box is false, within the rectangle's x or y band is true, and in a corner zone the center
	 * must be within radius1 of that corner.
	 */
	public static boolean isIntersectCirclexRectangle(BVector2f p1, float radius1, BVector2f p2, BVector4f sq2) {
		BVector2f pos1 = new BVector2f(p1);
		pos1.sub(p2);
		float x, y, x0, x1, x2, x3, y0, y1, y2, y3;
		x = pos1.x;
		y = pos1.y;
		x0 = sq2.a - radius1;
		x1 = sq2.a;
		x2 = sq2.b;
		x3 = sq2.b + radius1;
		y0 = sq2.c - radius1;
		y1 = sq2.c;
		y2 = sq2.d;
		y3 = sq2.d + radius1;
		
		if (x < x0 || x3 < x || y < y0 || y3 < y) {
			return false;
		}
		
		// The box test already keeps y in [y0, y3] and x in [x0, x3], so both band branches return
		// true; test5 puts the center at the origin and gets true here.
		if (x1 <= x && x <= x2) {
			if (y0 <= y && y <= y3) {
				return true;
			} else {
				return false;
			}
		} else if (y1 <= y && y <= y2) {
			if (x0 <= x && x <= x3) {
				return true;
			} else {
				return false;
			}
		}
		
		// The corner is picked by which side of each band the center is on; a distance equal to
		// radius1 counts.
		if (x < x1) {
			if (y < y1) {
				BVector2f pos2 = new BVector2f(x1, y1);
				if (BVector2f.getDistance(pos1, pos2) <= radius1) return true;
			} else if (y2 < y) {
				BVector2f pos2 = new BVector2f(x1, y2);
				if (BVector2f.getDistance(pos1, pos2) <= radius1) return true;
			}
		} else if (x2 < x) {
			if (y <= y1) {
				BVector2f pos2 = new BVector2f(x2, y1);
				if (BVector2f.getDistance(pos1, pos2) <= radius1) return true;
			} else if (y2 < y) {
				BVector2f pos2 = new BVector2f(x2, y2);
				if (BVector2f.getDistance(pos1, pos2) <= radius1) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Shifts rectangle 1 into rectangle 2's frame and returns true exactly when their closed x and
	 * y ranges overlap, so touching edges count, given a <= b and c <= d on both. The low corner
	 * (x1, y1) past rectangle 2's high edge on either axis, or the high corner (x2, y2) short of
	 * its low edge, gives false.
	 */
	public static boolean isIntersectRectanglexRectangle(BVector2f p1, BVector4f sq1, BVector2f p2, BVector4f sq2) {
		float ox, oy, x1, y1, x2, y2;
		int region;
		ox = p1.x - p2.x;
		oy = p1.y - p2.y;
		x1 = ox + sq1.a;
		y1 = oy + sq1.c;
		x2 = ox + sq1.b;
		y2 = oy + sq1.d;
		if (x1 < sq2.a) {
			if (y1 < sq2.c) region = 7;
			else if (y1 <= sq2.d) region = 4;
			else return false;
		} else if (x1 <= sq2.b) {
			if (y1 < sq2.c) region = 8;
			else if (y1 <= sq2.d) return true;
			else return false;
		} else return false;
		// By here region is 4, 7 or 8, so each branch that reaches the region test returns true.
		if (x2 < sq2.a) return false;
		else if (x2 <= sq2.b) {
			if (y2 < sq2.c) return false;
			else if (y2 <= sq2.d) return true;
			else if (region == 4 || region == 5 || region == 7 || region == 8) return true;
			else return false;
		} else {
			if (y2 < sq2.c) return false;
			else if (y2 <= sq2.d)	return true;
			else if (region == 4 || region == 5 || region == 7 || region == 8) return true;
			else return false;
		}
	}

	/**
	 * Distance from start to the nearest point where the segment start-end meets the circle of
	 * radius at pos, or NaN if none. In the circle's frame, the crossings of a*x + b*y + c = 0
	 * with x^2 + y^2 = r^2 are the foot (-a*c, -b*c)/(a^2+b^2) plus or minus (b,
	 * -a)*sqrt(r^2*(a^2+b^2) - c^2)/(a^2+b^2).
	 */
	public static float getClosestIntersection(BVector2f start, BVector2f end, BVector2f pos, float radius) {
		BVector2f startp = new BVector2f(start);
		BVector2f endp = new BVector2f(end);
		startp.sub(pos);
		endp.sub(pos);
		BVector3f linef = new BVector3f();
		getLineFunction(linef, startp, endp);
		
		float cp = linef.z;
		
		float pm = linef.x*linef.x*radius*radius + linef.y*linef.y*radius*radius - cp*cp;
		
		if (pm < 0) {
			return Float.NaN;
		}
		
		pm = (float) Math.sqrt(pm);
		
		float t = linef.x*linef.x + linef.y*linef.y;
		
		BVector2f p1 = new BVector2f();
		BVector2f p2 = new BVector2f();
		
		p1.x = ( -linef.x * cp + linef.y * pm ) / t;
		p1.y = ( -linef.y * cp - linef.x * pm ) / t;
		p2.x = ( -linef.x * cp - linef.y * pm ) / t;
		p2.y = ( -linef.y * cp + linef.x * pm ) / t;
		// Only crossings on the segment, ends included, count. In test1, (-10,0)-(10,0) meets
		// radius 10 at both ends, distances 0 and 20, so 0; in test3 the crossings are ±(0.7071,
		// 0.7071) from the center, and the nearer is about 4.657 from start.
		if (BMath.isOnLine(startp, endp, p1)) {
			if (BMath.isOnLine(startp, endp, p2)) {
				float d1 = BVector2f.getDistance(startp, p1);
				float d2 = BVector2f.getDistance(startp, p2);
				return d1 < d2 ? d1 : d2;
			} else {
				return BVector2f.getDistance(startp, p1);
			}
		} else {
			if (BMath.isOnLine(startp, endp, p2)) {
				return BVector2f.getDistance(startp, p2);
			}
		}
		return Float.NaN;
	}
	
	/**
	 * Takes only the radius from the shape.
	 */
	public static float getClosestIntersection(BVector2f start, BVector2f end, BVector2f pos, BShape circle) {
		return getClosestIntersection(start, end, pos, circle.getRadius());
	}

	/**
	 * Projects p2 onto the infinite line p1 + v*t; a zero v has no direction and gives NaN in both
	 * coordinates. For p1=(0,0), v=(2,0), p2=(3,4): t = 6/4 = 1.5, dest = (3,0).
	 */
	public static void getClosestPoint(BVector2f dest, BVector2f p1, BVector2f v, BVector2f p2) {
		float d = v.getLength();
		if (d == 0) {
			dest.x = Float.NaN;
			dest.y = Float.NaN;
			return;
		}
		// 直線 p1 + v*t 上で p2 に最も近い点のパラメータ t
		float t = ((p2.x-p1.x)*v.x + (p2.y-p1.y)*v.y)/(d*d);
		dest.x = p1.x + v.x * t;
		dest.y = p1.y + v.y * t;
	}

	
	/**
	 * Unit contact normals: dest1 points from shape1 toward shape2, and dest2 is its opposite.
	 * Rectangle against circle swaps both inputs and destinations so each normal lands with its
	 * own shape; other pairings throw RuntimeException.
	 */
	public static boolean calcNormal(BVector2f dest1, BVector2f dest2,
			BVector2f p1, BShape shape1, BVector2f p2, BShape shape2) {
		if (shape1.getType() == BShape.CIRCLE) {
			if (shape2.getType() == BShape.CIRCLE) {
				return calcNormalCirclexCircle(dest1, dest2, p1, p2);
			} else if (shape2.getType() == BShape.RECTANGLE) {
				return calcNormalCirclexRectangle(dest1, dest2, p1, shape1.getRadius(), p2, shape2.getRectangle());
			} else {
				throw new RuntimeException("Not implement yet.");
			}
		} else if (shape1.getType() == BShape.RECTANGLE) {
			if (shape2.getType() == BShape.CIRCLE) {
				return calcNormalCirclexRectangle(dest2, dest1, p2, shape2.getRadius(), p1, shape1.getRectangle());
			} else {
				throw new RuntimeException("Not implement yet.");
			}
		} else {
			throw new RuntimeException("Not implement yet.");			
		}
	}
	
	/**
	 * Normal along the line of centers, e.g. p1=(0,0), p2=(3,4) gives dest1 (0.6, 0.8). Coincident
	 * centers give false and leave both destinations untouched.
	 */
	public static boolean calcNormalCirclexCircle(BVector2f dest1, BVector2f dest2, BVector2f p1, BVector2f p2) {
		if (BVector2f.getDistance(p1, p2) == 0) {
			return false;
		} else {
			dest1.set(p2);
			dest1.sub(p1);
			dest1.normalize();
			dest2.set(-dest1.x, -dest1.y);
			return true;
		}
	}
	
	/**
	 * If the foot of the perpendicular from the center lies on the segment, dest1 is the unit
	 * vector from the center to that foot, and a center on the line gives false. Otherwise the
	 * nearer end is used as a circle center, and a tie goes to the second end.
	 */
	public static boolean calcNormalCirclexLine(BVector2f dest1, BVector2f dest2,
			BVector2f p1, float radius1, BVector2f p2, BVector2f p21, BVector2f p22) {
		BVector2f p21d = new BVector2f(p21);
		BVector2f p22d = new BVector2f(p22);
		p21d.add(p2);
		p22d.add(p2);
		BVector2f pos = new BVector2f(p1);
		BVector3f line = new BVector3f();
		BMath.getLineFunction(line, p21d, p22d);
		
		BVector2f n = new BVector2f(line.x, line.y);
		n.normalize();
		float dist = (float) (-line.z/Math.sqrt(line.x*line.x+line.y*line.y) - BVector2f.getDot(n, p1));
		pos.scaleAdd(dist , n);
		if (BMath.isOnLine(p21d, p22d, pos)) {
			pos.sub(p1);
			if (!pos.isZeroVector()) {
				pos.normalize();
				dest1.set(pos);
				dest2.set(-pos.x, -pos.y);
				return true;
			} else {
				return false;
			}
		} else {
			float d1 = BVector2f.getDistance(p1, p21d);
			float d2 = BVector2f.getDistance(p1, p22d);
			if (d1 < d2) {
				return calcNormalCirclexCircle(dest1, dest2, p1, p21d);
			} else {
				return calcNormalCirclexCircle(dest1, dest2, p1, p22d);
			}
		}
	}
	
	/**
	 * The normal follows where the center, relative to p2, lies. Strictly inside, dest2 is the
	 * direction from p2 to the center; in the x band it is straight up or down, in the y band left
	 * or right, otherwise from the nearest corner. dest1 always points from the circle toward the
	 * rectangle.
	 */
	public static boolean calcNormalCirclexRectangle(BVector2f dest1, BVector2f dest2,
			BVector2f p1, float radius1, BVector2f p2, BVector4f sq2)  {
		BVector2f pos1 = new BVector2f(p1);
		pos1.sub(p2);
		float x,y, x1, x2, y1, y2;
		x = pos1.x;
		y = pos1.y;
		x1 = sq2.a;
		x2 = sq2.b;
		y1 = sq2.c;
		y2 = sq2.d;
		if (x1 < x && x < x2) {
			if (y1 < y && y < y2) {
				if (pos1.isZeroVector()) return false;
				pos1.normalize();
				dest2.set(pos1);
				dest1.set(-pos1.x, -pos1.y);
				return true;
			} else {
				// y1 <= y picks the side above, and a center exactly on y1 also falls here.
				if (y1 <= y) {
					dest1.set(0,-1);
					dest2.set(0,1);
					return true;
				} else {
					dest1.set(0,1);
					dest2.set(0,-1);
					return true;
				}
			}
		} else {
			if (y1 < y && y < y2) {
				if (x1 <= x) {
					dest1.set(-1,0);
					dest2.set(1,0);
					return true;
				} else {
					dest1.set(1,0);
					dest2.set(-1,0);
					return true;
				}
			} else {
				// The corner nearest the center: left or right, then below or above.
				if (x < x2) {
					if (y < y2) {
						pos1.x -= x1;
						pos1.y -= y1;
						// A center exactly on the corner has no direction, so a fixed diagonal
						// away from the rectangle is used, normalized to about (-0.707, -0.707).
						if (pos1.isZeroVector()) pos1.set(-1,-1);
						pos1.normalize();
						dest2.set(pos1);
						dest1.set(-pos1.x, -pos1.y);
						return true;
					} else {
						pos1.x -= x1;
						pos1.y -= y2;
						if (pos1.isZeroVector()) pos1.set(-1,1);
						pos1.normalize();
						dest2.set(pos1);
						dest1.set(-pos1.x, -pos1.y);
						return true;
					}
				} else {
					if (y < y2) {
						pos1.x -= x2;
						pos1.y -= y1;
						if (pos1.isZeroVector()) pos1.set(1,-1);
						pos1.normalize();
						dest2.set(pos1);
						dest1.set(-pos1.x, -pos1.y);
						return true;
					} else {
						// Example: center (3,4) against sq2 (-1,1,-1,1) uses corner (1,1); the
						// offset (2,3) gives dest2 of about (0.555, 0.832).
						pos1.x -= x2;
						pos1.y -= y2;
						if (pos1.isZeroVector()) pos1.set(1,1);
						pos1.normalize();
						dest2.set(pos1);
						dest1.set(-pos1.x, -pos1.y);
						return true;
					}
				}
			}
		}
	}
	
	/**
	 * Runs test4 alone; no other test is called from here.
	 */
	public static void main(String[] args) {
		test4();
	}
	
	/**
	 * Prints 0.0, because the segment starts on the circle.
	 */
	private static void test1() {
		BVector2f start = new BVector2f(-10,0);
		BVector2f end = new BVector2f(10,0);
		BVector2f pos = new BVector2f(0,0);
		float radius = 10;
		float dest = getClosestIntersection(start, end, pos, radius);
		System.out.println(dest);
	}
	
	/**
	 * Prints 3.5, traced under nextCollidCirclexCircle; the two normal vectors print as
	 * constructed, since no call writes them.
	 */
	private static void test2() {
		BVector2f normaldest1 = new BVector2f();
		BVector2f normaldest2 = new BVector2f();
		BVector2f p1 = new BVector2f(-5,0);
		float radius1 = 1;
		BVector2f v1 = new BVector2f(1,0);
		BVector2f p2 = new BVector2f(5,0);
		float radius2 = 2;
		BVector2f v2 = new BVector2f(-1,0);
		
		float time = BMath.nextCollidCirclexCircle(p1, radius1, v1, p2, radius2, v2);
		System.out.println(time);
		System.out.println(normaldest1);
		System.out.println(normaldest2);
	}
	
	/**
	 * Prints about 4.657, the distance from (5,5) to the nearer crossing.
	 */
	private static void test3() {
		BVector2f start = new BVector2f(5,5);
		BVector2f end = new BVector2f(-5,-5);
		BVector2f pos = new BVector2f(1,1);
		float p = BMath.getClosestIntersection(start, end, pos, 1);
		System.out.println(p);
	}
	
	/**
	 * Prints the swept time for a circle rising at (1,2) toward a still horizontal segment, then
	 * true for the static overlap check.
	 */
	private static void test4() {
		BVector2f p1 = new BVector2f(0,-4);
		float radius1 = 0.5f;
		BVector2f v1 = new BVector2f(1,2);
		BVector2f p2 = new BVector2f(0,0);
		BVector2f p21 = new BVector2f(10,0);
		BVector2f p22 = new BVector2f(-10,0);
		float radius2 = 0.5f;
		BVector2f v2 = new BVector2f(0,0);
		float t;
		t = BMath.nextCollidCirclexLine(p1, radius1, v1, p2, p21, p22, v2);
		System.out.println(t);
		
		BVector2f pos = new BVector2f(-4.2f, 0);
		boolean b = isIntersectCirclexLine(pos, radius1, p2, p21, p22);
		System.out.println(b);
	}
	
	/**
	 * Both positions match, so the relative center is the origin and true is printed.
	 */
	private static void test5() {
		BVector4f sq2 = new BVector4f(-1, 1, -1, 1);
		BVector2f p1 = new BVector2f(5, 5);
		BVector2f p2 = new BVector2f(5, 5);
		boolean flag = isIntersectCirclexRectangle(p1, 1, p2, sq2);
		System.out.println(flag);
	}
	
	/**
	 * Starts a radius-1 circle 2.5 from the rectangle at 16 angles, aimed at it at unit speed
	 * relative to the rectangle, since v2 is added to both velocities. At i = 0 the start (2.5, 0)
	 * is in region 6, and the right face at x3 = 2 is reached at t = 0.5.
	 */
	private static void test6() {
		BVector4f sq2 = new BVector4f(-1, 1, -1, 1);
		BVector2f p1 = new BVector2f(0, 0);
		BVector2f p2 = new BVector2f(0, 0);
		BVector2f v1 = new BVector2f(0, 0);
		BVector2f v2 = new BVector2f(1, 1);
		int n = 16;
		for (int i=0; i<n; i++) {
			double rad = 2*Math.PI*(i/(double)n);
			p1.set(2.5f, 0);
			p1.rotate(rad);
			v1.set(p1);
			v1.scale(-1);
			v1.normalize();
			p1.add(p2);
			v1.add(v2);
			float t = nextCollidCirclexRectangle(p1, 1, v1, p2, sq2, v2);
			System.out.println(t);
		}
	}
}
