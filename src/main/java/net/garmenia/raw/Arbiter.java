package net.garmenia.raw;

import net.garmenia.math.ROVector2f;

/**
 * A pair of bodies in contact during a step, with the contact between them. It bounces
 * the bodies apart.
 *
 */
public strictfp class Arbiter {
	/** The first body, the box when a box meets a circle */
	private Body body1;
	/** The second body */
	private Body body2;
	/** The contact, whose normal points from body1 to body2 */
	private Contact contact;

	/**
	 * Create a new arbiter
	 *
	 * @param body1 The first body
	 * @param body2 The second body
	 * @param contact The contact, whose normal points from body1 to body2
	 */
	Arbiter(Body body1, Body body2, Contact contact) {
		this.body1 = body1;
		this.body2 = body2;
		this.contact = contact;
	}

	/**
	 * Get the first body
	 *
	 * @return The first body
	 */
	Body getBody1() {
		return body1;
	}

	/**
	 * Get the second body
	 *
	 * @return The second body
	 */
	Body getBody2() {
		return body2;
	}

	/**
	 * Check if the arbiter is about a body
	 *
	 * @param body The body to look for
	 * @return True if the body is one of the pair
	 */
	boolean concerns(Body body) {
		return body1 == body || body2 == body;
	}

	/**
	 * Get the speed at which the bodies move towards each other along the normal
	 *
	 * @return The relative normal velocity, negative while they approach
	 */
	float getNormalVelocity() {
		ROVector2f n = contact.getNormal();
		ROVector2f v1 = body1.getVelocity();
		ROVector2f v2 = body2.getVelocity();
		return (v2.getX() - v1.getX()) * n.getX() + (v2.getY() - v1.getY()) * n.getY();
	}

	/**
	 * Bounce the bodies off each other if they still approach. With restitution 1 on both
	 * the normal velocity is mirrored against a static body and swapped between equal masses.
	 */
	void applyImpulse() {
		float vn = getNormalVelocity();
		float invMass = body1.getInvMass() + body2.getInvMass();
		if (vn >= 0 || invMass == 0) {
			return;
		}
		ROVector2f n = contact.getNormal();
		float j = -(1 + body1.getRestitution() * body2.getRestitution()) * vn / invMass;

		// friction works along the tangent, limited by the normal impulse
		ROVector2f v1 = body1.getVelocity();
		ROVector2f v2 = body2.getVelocity();
		float tx = -n.getY();
		float ty = n.getX();
		float vt = (v2.getX() - v1.getX()) * tx + (v2.getY() - v1.getY()) * ty;
		float limit = body1.getFriction() * body2.getFriction() * j;
		float jt = Math.max(-limit, Math.min(limit, -vt / invMass));

		float px = j * n.getX() + jt * tx;
		float py = j * n.getY() + jt * ty;
		body1.applyImpulse(-px, -py);
		body2.applyImpulse(px, py);
	}

	/**
	 * Push the bodies apart along the normal until they just touch, the lighter body moving more
	 */
	void separate() {
		float invMass = body1.getInvMass() + body2.getInvMass();
		if (contact.getSeparation() >= 0 || invMass == 0) {
			return;
		}
		ROVector2f n = contact.getNormal();
		float depth = -contact.getSeparation();
		float d1 = depth * body1.getInvMass() / invMass;
		float d2 = depth * body2.getInvMass() / invMass;
		body1.shift(-n.getX() * d1, -n.getY() * d1);
		body2.shift(n.getX() * d2, n.getY() * d2);
	}
}
