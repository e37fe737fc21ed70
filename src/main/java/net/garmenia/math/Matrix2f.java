package net.garmenia.math;

/**
 * A 2x2 matrix, used here for rotations
 *
 */
public strictfp class Matrix2f {
	/** The first column of the matrix */
	public Vector2f col1 = new Vector2f();
	/** The second column of the matrix */
	public Vector2f col2 = new Vector2f();

	/**
	 * Create a matrix that rotates by an angle
	 *
	 * @param angle The angle in radians
	 */
	public Matrix2f(float angle) {
		setByRotation(angle);
	}

	/**
	 * Make this matrix a rotation by an angle. With y pointing down, as on the screen, a
	 * positive angle turns clockwise: (1,0) turned by pi/2 gives (0,1).
	 *
	 * @param angle The angle in radians
	 */
	public void setByRotation(float angle) {
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		col1.x = c; col2.x = -s;
		col1.y = s; col2.y = c;
	}
}
