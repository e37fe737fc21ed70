package net.garmenia.raw.shapes;

/**
 * An axis aligned box, used as the bounds of a shape. It is centred on the body's position.
 *
 */
public strictfp class AABox {
	/** The width of the box */
	private float width;
	/** The height of the box */
	private float height;

	/**
	 * Create a new bounding box
	 *
	 * @param width The width of the box
	 * @param height The height of the box
	 */
	public AABox(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Get the width of the box
	 *
	 * @return The width of the box
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * Get the height of the box
	 *
	 * @return The height of the box
	 */
	public float getHeight() {
		return height;
	}
}
