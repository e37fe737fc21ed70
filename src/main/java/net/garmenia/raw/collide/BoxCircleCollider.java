package net.garmenia.raw.collide;

import net.garmenia.math.ROVector2f;
import net.garmenia.math.Vector2f;
import net.garmenia.raw.Body;
import net.garmenia.raw.Contact;
import net.garmenia.raw.shapes.Box;
import net.garmenia.raw.shapes.Circle;

/**
 * Finds the contact between a (possibly rotated) box and a circle
 *
 */
public strictfp class BoxCircleCollider {
	/**
	 * Check a box body against a circle body. Touching counts as a contact.
	 *
	 * @param contacts The array whose first element receives the contact; its normal points
	 * from the box to the circle and its separation is negative while they overlap
	 * @param boxBody The body with the Box shape
	 * @param circleBody The body with the Circle shape
	 * @return The number of contacts found, 0 or 1
	 */
	public int collide(Contact[] contacts, Body boxBody, Body circleBody) {
		Box box = (Box) boxBody.getShape();
		float r = ((Circle) circleBody.getShape()).getRadius();
		ROVector2f c = circleBody.getPosition();

		// The points are shared by every box, so the axes and centre are read out at once.
		Vector2f[] pts = box.getStaticPoints(boxBody.getPosition(), boxBody.getRotation());
		float hw = box.getSize().getX() / 2;
		float hh = box.getSize().getY() / 2;
		float ux = (pts[1].x - pts[0].x) / (2 * hw);
		float uy = (pts[1].y - pts[0].y) / (2 * hw);
		float vx = (pts[3].x - pts[0].x) / (2 * hh);
		float vy = (pts[3].y - pts[0].y) / (2 * hh);
		float dx = c.getX() - (pts[0].x + pts[2].x) / 2;
		float dy = c.getY() - (pts[0].y + pts[2].y) / 2;

		// the circle's centre in the box's own axes
		float lx = dx * ux + dy * uy;
		float ly = dx * vx + dy * vy;
		float nx, ny, separation;
		float ex = lx - Math.max(-hw, Math.min(hw, lx));
		float ey = ly - Math.max(-hh, Math.min(hh, ly));
		if (ex != 0 || ey != 0) {
			// centre outside: the nearest point of the box is on an edge or a corner
			float dist = (float) Math.sqrt(ex * ex + ey * ey);
			if (dist > r) {
				return 0;
			}
			nx = ex / dist;
			ny = ey / dist;
			separation = dist - r;
		} else {
			// centre inside: leave through the nearest side
			float px = hw - Math.abs(lx);
			float py = hh - Math.abs(ly);
			if (px < py) {
				nx = lx < 0 ? -1 : 1;
				ny = 0;
				separation = -(px + r);
			} else {
				nx = 0;
				ny = ly < 0 ? -1 : 1;
				separation = -(py + r);
			}
		}
		contacts[0].setNormal(nx * ux + ny * vx, nx * uy + ny * vy);
		contacts[0].setSeparation(separation);
		return 1;
	}
}
