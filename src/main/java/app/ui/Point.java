package app.ui;

/**
 * Mutable integer point
 */
final public class Point {

	public int x, y;

	public Point() {
		x = 0;
		y = 0;
	}

	public Point(Point source) {
		this(source.x, source.y);
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Translates by specified offset */
	final public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/** Adds specified point to offset */
	final public void add(Point p) {
		x += p.x;
		y += p.y;
	}

	/** Subtract specified point from offset */
	final public void subtract(Point p) {
		x -= p.x;
		y -= p.y;
	}

	/** Set new position according to specified point */
	final public void copyFrom(Point p) {
		x = p.x;
		y = p.y;
	}

	/** Set position to specified location */
	final public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	final public String toString() {
		// Formats as (x,y), for example (3,-4).
		return new StringBuffer().append("(").append(x).append(",").append(y).append(")").toString();
	}
}
