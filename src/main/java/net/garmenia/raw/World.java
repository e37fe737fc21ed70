package net.garmenia.raw;

import java.util.ArrayList;

import net.garmenia.math.ROVector2f;
import net.garmenia.math.Vector2f;
import net.garmenia.raw.collide.BoxCircleCollider;
import net.garmenia.raw.shapes.AABox;
import net.garmenia.raw.shapes.Box;
import net.garmenia.raw.shapes.Circle;

/**
 * The physics world. Each step moves the bodies by 1/60 s, then bounces apart the pairs that
 * touch while moving towards each other and tells every listener of each such collision.
 * Positions are in pixels and velocities in pixels per second.
 *
 * A ball is expected to move less than its radius in a step (the game's top speed of about
 * 160 px/s is under 3 px a step against a radius of 5), so its centre never gets past the
 * near side of a box and it cannot pass through a thin line.
 *
 */
public strictfp class World {
	/** The time advanced by one step, in seconds */
	private static final float STEP = 1 / 60.0f;

	/** The bodies in the world */
	private ArrayList<Body> bodies = new ArrayList<Body>();
	/** The pairs colliding in the current step */
	private ArbiterList arbiters = new ArbiterList();
	/** The listeners told of collisions */
	private ArrayList<CollisionListener> listeners = new ArrayList<CollisionListener>();
	/** The gravity applied to moving bodies, in pixels per second squared */
	private Vector2f gravity;
	/** The number of passes made over the colliding pairs to settle the velocities */
	private int iterations;
	/** The collider used for a box against a circle */
	private BoxCircleCollider collider = new BoxCircleCollider();
	/** The contact the next pair is checked into */
	private Contact[] contacts = new Contact[] {new Contact()};

	/**
	 * Create a new world
	 *
	 * @param gravity The gravity in pixels per second squared
	 * @param iterations The number of passes made over the colliding pairs in a step
	 */
	public World(Vector2f gravity, int iterations) {
		this.gravity = gravity;
		this.iterations = iterations;
	}

	/**
	 * Add a body to the world
	 *
	 * @param body The body to add
	 */
	public void add(Body body) {
		bodies.add(body);
	}

	/**
	 * Remove a body from the world. This may be called from a listener during a step.
	 *
	 * @param body The body to remove
	 */
	public void remove(Body body) {
		bodies.remove(body);
		for (int i = arbiters.size() - 1; i >= 0; i--) {
			Arbiter arb = arbiters.get(i);
			if (arb.concerns(body)) {
				arbiters.remove(arb);
			}
		}
	}

	/**
	 * Remove every body from the world. The listeners are kept.
	 */
	public void clear() {
		bodies.clear();
		arbiters.clear();
	}

	/**
	 * Add a listener told of each collision
	 *
	 * @param listener The listener to add
	 */
	public void addListener(CollisionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a listener
	 *
	 * @param listener The listener to remove
	 */
	public void removeListener(CollisionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Advance the world by one step of 1/60 s
	 */
	public void step() {
		for (int i = 0; i < bodies.size(); i++) {
			Body body = bodies.get(i);
			if (!body.isStatic()) {
				body.move(gravity, STEP);
			}
		}

		arbiters.clear();
		for (int i = 0; i < bodies.size(); i++) {
			for (int j = i + 1; j < bodies.size(); j++) {
				Arbiter arb = findCollision(bodies.get(i), bodies.get(j));
				if (arb != null) {
					arbiters.add(arb);
				}
			}
		}

		Arbiter[] colliding = new Arbiter[arbiters.size()];
		for (int i = 0; i < colliding.length; i++) {
			colliding[i] = arbiters.get(i);
		}
		for (int k = 0; k < iterations; k++) {
			for (int i = 0; i < colliding.length; i++) {
				colliding[i].applyImpulse();
			}
		}
		for (int i = 0; i < colliding.length; i++) {
			// a listener may have removed one of the bodies already
			if (arbiters.contains(colliding[i])) {
				colliding[i].separate();
				CollisionEvent event = new CollisionEvent(colliding[i].getBody1(), colliding[i].getBody2());
				for (int l = 0; l < listeners.size(); l++) {
					listeners.get(l).collisionOccured(event);
				}
			}
		}
	}

	/**
	 * Check two bodies for a collision: they touch and move towards each other
	 *
	 * @param a The first body
	 * @param b The second body
	 * @return The arbiter for the pair, or null if they do not collide
	 */
	private Arbiter findCollision(Body a, Body b) {
		if ((a.isStatic() && b.isStatic()) || (a.getBitmask() & b.getBitmask()) != 0) {
			return null;
		}
		ROVector2f pa = a.getPosition();
		ROVector2f pb = b.getPosition();
		AABox ba = a.getShape().getBounds();
		AABox bb = b.getShape().getBounds();
		if (Math.abs(pa.getX() - pb.getX()) * 2 > ba.getWidth() + bb.getWidth()
				|| Math.abs(pa.getY() - pb.getY()) * 2 > ba.getHeight() + bb.getHeight()) {
			return null;
		}

		Arbiter arb = null;
		if (a.getShape() instanceof Box && b.getShape() instanceof Circle) {
			if (collider.collide(contacts, a, b) == 1) {
				arb = new Arbiter(a, b, contacts[0]);
			}
		} else if (a.getShape() instanceof Circle && b.getShape() instanceof Box) {
			if (collider.collide(contacts, b, a) == 1) {
				arb = new Arbiter(b, a, contacts[0]);
			}
		} else if (a.getShape() instanceof Circle && b.getShape() instanceof Circle) {
			Circle ca = (Circle) a.getShape();
			Circle cb = (Circle) b.getShape();
			if (ca.touches(pa.getX(), pa.getY(), cb, pb.getX(), pb.getY())) {
				float dx = pb.getX() - pa.getX();
				float dy = pb.getY() - pa.getY();
				float dist = (float) Math.sqrt(dx * dx + dy * dy);
				if (dist == 0) {
					contacts[0].setNormal(0, 1);
				} else {
					contacts[0].setNormal(dx / dist, dy / dist);
				}
				contacts[0].setSeparation(dist - ca.getRadius() - cb.getRadius());
				arb = new Arbiter(a, b, contacts[0]);
			}
		}
		if (arb == null || arb.getNormalVelocity() >= 0) {
			return null;
		}
		contacts[0] = new Contact();
		return arb;
	}
}
