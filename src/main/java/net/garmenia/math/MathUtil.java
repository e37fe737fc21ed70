package net.garmenia.math;

/**
 * Simple utility wrapping up a bunch of math operations so that
 * the rest of the code doesn't have to look so cluttered.
 *
 */
public final strictfp class MathUtil {
	/** Prevent construction */
	private MathUtil() {}

	/**
	 * Scale a vector by a given value
	 *
	 * @param a The vector to be scaled
	 * @param scale The amount to scale the vector by
	 * @return A newly created vector - a scaled version of the new vector
	 */
	public static Vector2f scale(ROVector2f a, float scale) {
		Vector2f temp = new Vector2f();
		scale(a, scale, temp);
		return temp;
	}

	/**
	 * Scale a vector by a given value, writing the result into dest
	 *
	 * @param a The vector to be scaled
	 * @param scale The amount to scale the vector by
	 * @param dest The vector receiving the result (may be a)
	 */
	public static void scale(ROVector2f a, float scale, Vector2f dest) {
		dest.set(a.getX() * scale, a.getY() * scale);
	}

	/**
	 * Multiply a matrix by a vector
	 *
	 * @param A The matrix to be multiplied
	 * @param v The vector to multiple by
	 * @return A newly created vector containing the resultant vector
	 */
	public static Vector2f mul(Matrix2f A, ROVector2f v) {
		Vector2f temp = new Vector2f();
		mul(A, v, temp);
		return temp;
	}

	/**
	 * Multiply a matrix by a vector, writing the result into dest
	 *
	 * @param A The matrix to be multiplied
	 * @param v The vector to multiple by
	 * @param dest The vector receiving the result (may be v)
	 */
	public static void mul(Matrix2f A, ROVector2f v, Vector2f dest) {
		float x = A.col1.x * v.getX() + A.col2.x * v.getY();
		float y = A.col1.y * v.getX() + A.col2.y * v.getY();
		dest.set(x, y);
	}
}
