package net.garmenia.raw.shapes;

/**
 * The base of every shape: it holds the axis aligned bounds the world uses to skip pairs
 * that cannot touch
 *
 */
public abstract class AbstractShape {
	/** The bounds of this shape, centred on the body's position */
	protected AABox bounds;

	/**
	 * Create a shape whose subclass sets the bounds itself
	 */
	public AbstractShape() {
	}

	/**
	 * Create a shape with the given bounds
	 *
	 * @param bounds The bounds of the shape
	 */
	public AbstractShape(AABox bounds) {
		this.bounds = bounds;
	}

	/**
	 * Get the bounds of this shape
	 *
	 * @return The bounds of this shape
	 */
	public AABox getBounds() {
		return bounds;
	}
}
