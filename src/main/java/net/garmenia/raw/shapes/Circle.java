/*
 * Circle shape with a square bound of side twice the radius and a test for whether two circles at
 * given centres overlap.
 */
package net.garmenia.raw.shapes;

/**
 * The definition of a simple (strict circle) shape
 * 
 */
public strictfp class Circle extends AbstractShape implements DynamicShape {
	private float radius;

	public Circle(float radius) {
		super(new AABox(radius * 2, 2 * radius));
		this.radius = radius;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * @see net.garmenia.raw.shapes.DynamicShape#getSurfaceFactor()
	 */
	public float getSurfaceFactor() {
		// Half the circumference, squared: radius 1 gives pi, about 9.87.
		float circ = (float) (Math.PI * 2 * radius) / 2f; // we use just a half
		return circ * circ;
	}

	
	public boolean touches(float x, float y,Circle other, float ox, float oy) {

		float totalRad2 = getRadius() + other.getRadius();

		// Per-axis checks reject distant pairs before any squaring.
		if (Math.abs(ox - x) > totalRad2)
			return false;
		if (Math.abs(oy - y) > totalRad2)
			return false;

		totalRad2 *= totalRad2;

		float dx = Math.abs(ox - x);
		float dy = Math.abs(oy - y);

		// Equal distance counts as touching: radii 1 and 2 with centres 3 apart give 9 >= 9.
		if (totalRad2 >= (dx * dx + dy * dy)) {
			return true;
		}
		return false;
	}
		
}
