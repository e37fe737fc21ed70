package net.garmenia.math;

/**
 * A general interface for read-only 2-element vectors (x,y)
 *
 */
public interface ROVector2f {
	/**
	 * Query the x value of the vector
	 *
	 * @return The x value of the vector
	 */
	public abstract float getX();

	/**
	 * Query the y value of the vector
	 *
	 * @return The y value of the vector
	 */
	public abstract float getY();

	/**
	 * Set the value of the x component of this vector
	 *
	 * @param x The new x component for the vector
	 */
	public abstract void setX(float x);

	/**
	 * Set the value of the y component of this vector
	 *
	 * @param y The new y component for the vector
	 */
	public abstract void setY(float y);

	/**
	 * Compute the dot product of two vectors
	 *
	 * @param other The other vector to work with
	 * @return The dot product of the two vectors
	 */
	public abstract float dot(ROVector2f other);

	/**
	 * Compute the distance from this vector to another vector
	 *
	 * @param other The other vector to check to
	 * @return The distance from this vector to another vector
	 */
	public abstract float distance(ROVector2f other);

	/**
	 * Compute the squared distance from this vector to another vector
	 *
	 * @param other The other vector to check to
	 * @return The squared distance from this vector to another vector
	 */
	public abstract float distanceSquared(ROVector2f other);

	/**
	 * Compute the length of the vector
	 *
	 * @return The length of the vector
	 */
	public abstract float length();

	/**
	 * Compute the squared length of the vector
	 *
	 * @return The squared length of the vector
	 */
	public abstract float lengthSquared();

	/**
	 * Projects this vector on to a unit vector
	 *
	 * @param unit The unit vector to project onto
	 * @param dest The vector receiving the result
	 */
	public abstract void projectOntoUnit(ROVector2f unit, Vector2f dest);
}
