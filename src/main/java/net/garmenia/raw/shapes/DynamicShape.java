package net.garmenia.raw.shapes;

/**
 * A shape that can be given to a body
 *
 */
public interface DynamicShape {
	/**
	 * Get a factor describing the size of the shape's surface
	 *
	 * @return The surface factor of the shape
	 */
	public float getSurfaceFactor();

	/**
	 * Get the bounds of the shape
	 *
	 * @return The bounds of the shape, centred on the body's position
	 */
	public AABox getBounds();
}
