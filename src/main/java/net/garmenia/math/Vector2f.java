package net.garmenia.math;

/**
 * A two-element vector (x,y) that can be changed in place
 *
 */
public strictfp class Vector2f implements ROVector2f {
	/** The x component of this vector */
	public float x;
	/** The y component of this vector */
	public float y;

	/**
	 * Create an empty vector (0,0)
	 */
	public Vector2f() {
	}

	/**
	 * Create a new vector
	 *
	 * @param x The x component
	 * @param y The y component
	 */
	public Vector2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Set the value of this vector
	 *
	 * @param x The new x component
	 * @param y The new y component
	 */
	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Add a vector to this one, changing this vector
	 *
	 * @param v The vector to add
	 */
	public void add(ROVector2f v) {
		x += v.getX();
		y += v.getY();
	}

	/**
	 * @see net.garmenia.math.ROVector2f#getX()
	 */
	public float getX() {
		return x;
	}

	/**
	 * @see net.garmenia.math.ROVector2f#getY()
	 */
	public float getY() {
		return y;
	}

	/**
	 * @see net.garmenia.math.ROVector2f#setX(float)
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * @see net.garmenia.math.ROVector2f#setY(float)
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * @see net.garmenia.math.ROVector2f#dot(net.garmenia.math.ROVector2f)
	 */
	public float dot(ROVector2f other) {
		return (x * other.getX()) + (y * other.getY());
	}

	/**
	 * @see net.garmenia.math.ROVector2f#distance(net.garmenia.math.ROVector2f)
	 */
	public float distance(ROVector2f other) {
		return (float) Math.sqrt(distanceSquared(other));
	}

	/**
	 * @see net.garmenia.math.ROVector2f#distanceSquared(net.garmenia.math.ROVector2f)
	 */
	public float distanceSquared(ROVector2f other) {
		float dx = other.getX() - x;
		float dy = other.getY() - y;
		return (dx * dx) + (dy * dy);
	}

	/**
	 * @see net.garmenia.math.ROVector2f#length()
	 */
	public float length() {
		return (float) Math.sqrt(lengthSquared());
	}

	/**
	 * @see net.garmenia.math.ROVector2f#lengthSquared()
	 */
	public float lengthSquared() {
		return (x * x) + (y * y);
	}

	/**
	 * @see net.garmenia.math.ROVector2f#projectOntoUnit(net.garmenia.math.ROVector2f, net.garmenia.math.Vector2f)
	 */
	public void projectOntoUnit(ROVector2f unit, Vector2f dest) {
		float d = dot(unit);
		dest.x = d * unit.getX();
		dest.y = d * unit.getY();
	}
}
