/*
 * Tests the raw physics World, which is built with a zero vector and 1. The helpers add balls
 * (circles of radius 5) and static boxes with restitution 1 to one shared world, and listen
 * records every collision event. The cases are: elastic bounces off an upright wall and a
 * 45-degree line, bodies with overlapping bitmasks passing through, listeners that remove a body
 * or stop a ball, the box-circle collider's contact output, and equal balls exchanging velocity
 * along the line between their centres.
 */
package net.garmenia.raw;

import static org.junit.Assert.*;

import java.util.ArrayList;

import net.garmenia.math.Vector2f;
import net.garmenia.raw.collide.BoxCircleCollider;
import net.garmenia.raw.shapes.Box;
import net.garmenia.raw.shapes.Circle;

import org.junit.Test;

public class WorldTest {
	private World world = new World(new Vector2f(0, 0), 1);
	private ArrayList<CollisionEvent> events = new ArrayList<CollisionEvent>();

	/**
	 * Restitution 1 and no friction keep speeds exact. adjustVelocity on a body at rest sets its
	 * starting velocity.
	 */
	private Body ball(float x, float y, float vx, float vy) {
		Body b = new Body(new Circle(5), 10);
		b.setPosition(x, y);
		b.setRestitution(1);
		b.setFriction(0);
		b.adjustVelocity(new Vector2f(vx, vy));
		world.add(b);
		return b;
	}

	private Body box(float w, float h, float x, float y, float rotation) {
		Body b = new StaticBody(new Box(w, h));
		b.setPosition(x, y);
		b.setRotation(rotation);
		b.setRestitution(1);
		world.add(b);
		return b;
	}

	private void steps(int n) {
		for (int i = 0; i < n; i++) {
			world.step();
		}
	}

	private void listen() {
		world.addListener(new CollisionListener() {
			public void collisionOccured(CollisionEvent event) {
				events.add(event);
			}
		});
	}

	@Test
	public void ballBouncesOffWallAndRotatedLineKeepingSpeed() {
		listen();
		// The wall spans x 320 to 340. The ball's right edge starts at 305 and meets the wall at
		// 315, which the position check below relies on.
		Body wall = box(20, 600, 330, 300, 0);
		Body b = ball(300, 300, 155, 0);
		steps(30);
		assertEquals(-155, b.getVelocity().getX(), 0.01f);
		assertEquals(0, b.getVelocity().getY(), 0.01f);
		assertTrue(b.getPosition().getX() <= 315);
		// One event only, with the wall as body A and the ball as body B.
		assertEquals(1, events.size());
		assertSame(wall, events.get(0).getBodyA());
		assertSame(b, events.get(0).getBodyB());

		// a line turned by 45 degrees sends a falling ball sideways at the same speed
		world.clear();
		box(60, 5, 100, 100, (float) Math.PI / 4);
		b = ball(100, 60, 0, 155);
		steps(30);
		assertEquals(155, b.getVelocity().getX(), 0.5f);
		assertEquals(0, b.getVelocity().getY(), 0.5f);
		assertTrue(b.getPosition().getY() < 100);
	}

	@Test
	public void sharedBitmaskBitPassesThrough() {
		listen();
		Body block = box(29, 12, 100, 100, 0);
		// 4095 has the low 12 bits set, so it shares bit 1 with the ball's mask of 1.
		block.setBitmask(4095L);
		Body fire = ball(100, 60, 0, 155);
		fire.setBitmask(1);
		steps(60);
		// The speed is unchanged, the ball ends below the block, and no event fires.
		assertEquals(155, fire.getVelocity().getY(), 0.01f);
		assertTrue(fire.getPosition().getY() > 150);
		assertEquals(0, events.size());
	}

	@Test
	public void listenersMayRemoveBodiesAndStopBalls() {
		final Body block = box(29, 12, 100, 100, 0);
		final Body sticky = box(29, 12, 200, 100, 0);
		world.addListener(new CollisionListener() {
			public void collisionOccured(CollisionEvent event) {
				if (event.getBodyA() == block) {
					world.remove(block);
				} else {
					Body b = event.getBodyB();
					b.adjustVelocity(new Vector2f(-b.getVelocity().getX(), -b.getVelocity().getY()));
				}
			}
		});
		listen();
		// all three hit in the same step: the block is gone before the second ball's turn
		Body b = ball(100, 130, 0, -155);
		ball(61, 100, 155, 0);
		Body stuck = ball(200, 130, 0, -155);
		steps(30);
		// Only two events: the sideways ball finds the block already removed.
		assertEquals(2, events.size());
		assertSame(b, events.get(0).getBodyB());
		assertSame(sticky, events.get(1).getBodyA());
		assertEquals(155, b.getVelocity().getY(), 0.01f);
		steps(60);
		assertEquals(2, events.size());
		// Adjusting by the negated velocity leaves the ball at rest. It stays at y 111, which is
		// the sticky box's lower edge (100 + 6) plus radius 5, and no further events follow.
		assertEquals(0, stuck.getVelocity().length(), 0f);
		assertEquals(111, stuck.getPosition().getY(), 0.01f);
	}

	@Test
	public void colliderReportsTouchingCircleOnly() {
		BoxCircleCollider collider = new BoxCircleCollider();
		Contact[] contacts = new Contact[] {new Contact()};
		// Turned by 90 degrees, the line stands upright between x -2.5 and 2.5. near is 3.5 away
		// with radius 5, which gives separation -1.5 and normal +x. far is 6.5 away, so there is
		// no contact.
		Body line = box(100, 5, 0, 0, (float) Math.PI / 2);
		Body near = ball(6, 30, 0, 0);
		Body far = ball(9, 30, 0, 0);
		assertEquals(1, collider.collide(contacts, line, near));
		assertEquals(1, contacts[0].getNormal().getX(), 0.001f);
		assertEquals(-1.5f, contacts[0].getSeparation(), 0.001f);
		assertEquals(0, collider.collide(contacts, line, far));
	}

	@Test
	public void equalBallsExchangeNormalVelocity() {
		// they meet along the diagonal; the (30,-30) across it is kept by both
		Body a = ball(100, 100, 130, 70);
		Body b = ball(130, 130, 30, -30);
		steps(30);
		assertEquals(30, a.getVelocity().getX(), 0.01f);
		assertEquals(-30, a.getVelocity().getY(), 0.01f);
		assertEquals(130, b.getVelocity().getX(), 0.01f);
		assertEquals(70, b.getVelocity().getY(), 0.01f);
	}
}
