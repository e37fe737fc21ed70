package net.garmenia.raw;

import net.garmenia.math.ROVector2f;
import net.garmenia.math.Vector2f;

/**
 * A point of contact between two bodies
 *
 */
public strictfp class Contact {
	/** The unit normal, pointing from the first body to the second */
	private Vector2f normal = new Vector2f();
	/** The distance between the surfaces, negative while they overlap */
	private float separation;

	/**
	 * Get the normal of the contact
	 *
	 * @return The unit normal, pointing from the first body to the second
	 */
	public ROVector2f getNormal() {
		return normal;
	}

	/**
	 * Set the normal of the contact
	 *
	 * @param x The x part of the unit normal
	 * @param y The y part of the unit normal
	 */
	public void setNormal(float x, float y) {
		normal.set(x, y);
	}

	/**
	 * Get the separation of the contact
	 *
	 * @return The distance between the surfaces, negative while they overlap
	 */
	public float getSeparation() {
		return separation;
	}

	/**
	 * Set the separation of the contact
	 *
	 * @param separation The distance between the surfaces, negative while they overlap
	 */
	public void setSeparation(float separation) {
		this.separation = separation;
	}
}
