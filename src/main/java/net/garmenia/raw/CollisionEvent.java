package net.garmenia.raw;

/**
 * The description of a collision between two bodies
 *
 */
public class CollisionEvent {
	/** The first body in the collision */
	private Body body1;
	/** The second body in the collision */
	private Body body2;

	/**
	 * Create a new event
	 *
	 * @param body1 The first body in the collision
	 * @param body2 The second body in the collision
	 */
	CollisionEvent(Body body1, Body body2) {
		this.body1 = body1;
		this.body2 = body2;
	}

	/**
	 * Get the first body in the collision
	 *
	 * @return The first body
	 */
	public Body getBodyA() {
		return body1;
	}

	/**
	 * Get the second body in the collision
	 *
	 * @return The second body
	 */
	public Body getBodyB() {
		return body2;
	}
}
