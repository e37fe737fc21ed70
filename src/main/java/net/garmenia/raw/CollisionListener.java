package net.garmenia.raw;

/**
 * A listener told of each collision in the world
 *
 */
public interface CollisionListener {
	/**
	 * Notification that a collision occured. The listener may remove bodies from the world
	 * and change velocities during the call.
	 *
	 * @param event The description of the collision
	 */
	public void collisionOccured(CollisionEvent event);
}
