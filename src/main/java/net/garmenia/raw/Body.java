package net.garmenia.raw;

import net.garmenia.math.ROVector2f;
import net.garmenia.math.Vector2f;
import net.garmenia.raw.shapes.DynamicShape;

/**
 * A body in the world. It moves by its velocity on each step and bounces off the bodies it
 * touches. Positions are in pixels and velocities in pixels per second.
 *
 */
public strictfp class Body {
	/** The shape of the body, centred on its position */
	private DynamicShape shape;
	/** The mass of the body */
	private float mass;
	/** The position of the body's centre */
	private Vector2f position = new Vector2f();
	/** The velocity of the body in pixels per second */
	private Vector2f velocity = new Vector2f();
	/** The rotation of the body in radians */
	private float rotation;
	/** How much of the normal speed is kept on a bounce, 1 keeps all of it */
	private float restitution = 0;
	/** The friction against the surfaces touched, 0 for none */
	private float friction = 0.2f;
	/** The share of the velocity lost per second */
	private float damping = 0;
	/** Bodies whose bitmasks share a bit do not collide */
	private long bitmask = 0;

	/**
	 * Create a new body
	 *
	 * @param shape The shape of the body
	 * @param mass The mass of the body
	 */
	public Body(DynamicShape shape, float mass) {
		this.shape = shape;
		this.mass = mass;
	}

	/**
	 * Get the shape of the body
	 *
	 * @return The shape of the body
	 */
	public DynamicShape getShape() {
		return shape;
	}

	/**
	 * Set the position of the body's centre
	 *
	 * @param x The x position in pixels
	 * @param y The y position in pixels
	 */
	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	/**
	 * Get the position of the body's centre
	 *
	 * @return The position of the body in pixels
	 */
	public ROVector2f getPosition() {
		return position;
	}

	/**
	 * Get the velocity of the body
	 *
	 * @return The velocity of the body in pixels per second
	 */
	public ROVector2f getVelocity() {
		return velocity;
	}

	/**
	 * Add to the velocity of the body. A static body ignores this.
	 *
	 * @param delta The velocity to add, in pixels per second
	 */
	public void adjustVelocity(ROVector2f delta) {
		if (!isStatic()) {
			velocity.add(delta);
		}
	}

	/**
	 * Set the rotation of the body
	 *
	 * @param rotation The rotation in radians
	 */
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/**
	 * Get the rotation of the body
	 *
	 * @return The rotation in radians
	 */
	public float getRotation() {
		return rotation;
	}

	/**
	 * Set how bouncy the body is. The restitutions of two bodies are multiplied, so 1 on both
	 * gives a bounce that loses no speed.
	 *
	 * @param restitution The restitution, from 0 to 1
	 */
	public void setRestitution(float restitution) {
		this.restitution = restitution;
	}

	/**
	 * Set the friction of the body. The frictions of two bodies are multiplied.
	 *
	 * @param friction The friction, 0 for none
	 */
	public void setFriction(float friction) {
		this.friction = friction;
	}

	/**
	 * Set the damping of the body
	 *
	 * @param damping The share of the velocity lost per second, 0 for none
	 */
	public void setDamping(float damping) {
		this.damping = damping;
	}

	/**
	 * Set the bitmask of the body. Two bodies whose bitmasks share a bit do not collide;
	 * 0 shares none.
	 *
	 * @param bitmask The bitmask
	 */
	public void setBitmask(long bitmask) {
		this.bitmask = bitmask;
	}

	/**
	 * Check if the body is static, that is, never moved by the world
	 *
	 * @return True if the body is static
	 */
	boolean isStatic() {
		return false;
	}

	/**
	 * Get the inverse of the mass, 0 for a static body
	 *
	 * @return The inverse of the mass
	 */
	float getInvMass() {
		return isStatic() ? 0 : 1 / mass;
	}

	/**
	 * Get the restitution of the body
	 *
	 * @return The restitution, from 0 to 1
	 */
	float getRestitution() {
		return restitution;
	}

	/**
	 * Get the friction of the body
	 *
	 * @return The friction, 0 for none
	 */
	float getFriction() {
		return friction;
	}

	/**
	 * Get the bitmask of the body
	 *
	 * @return The bitmask
	 */
	long getBitmask() {
		return bitmask;
	}

	/**
	 * Move the body by its velocity over a time step
	 *
	 * @param gravity The world's gravity in pixels per second squared
	 * @param dt The time step in seconds
	 */
	void move(ROVector2f gravity, float dt) {
		velocity.x += gravity.getX() * dt;
		velocity.y += gravity.getY() * dt;
		if (damping != 0) {
			float keep = Math.max(0, 1 - damping * dt);
			velocity.x *= keep;
			velocity.y *= keep;
		}
		position.x += velocity.x * dt;
		position.y += velocity.y * dt;
	}

	/**
	 * Move the body's position without touching its velocity
	 *
	 * @param dx The x distance in pixels
	 * @param dy The y distance in pixels
	 */
	void shift(float dx, float dy) {
		position.x += dx;
		position.y += dy;
	}

	/**
	 * Add an impulse to the body, changing its velocity by impulse / mass
	 *
	 * @param x The x part of the impulse
	 * @param y The y part of the impulse
	 */
	void applyImpulse(float x, float y) {
		float inv = getInvMass();
		velocity.x += x * inv;
		velocity.y += y * inv;
	}
}
