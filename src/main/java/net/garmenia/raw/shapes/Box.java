/*
 * Rectangle shape that gives its four corners, rotated by an angle and moved to a position,
 * starting from half the size. getPoints allocates fresh vectors on each call. getStaticPoints
 * writes into static scratch vectors and one static array shared by all Box instances, so each
 * call overwrites the corners returned by the previous one.
 */
package net.garmenia.raw.shapes;

import net.garmenia.math.MathUtil;
import net.garmenia.math.Matrix2f;
import net.garmenia.math.ROVector2f;
import net.garmenia.math.Vector2f;

/**
 * The definition of a simple rectangle shape
 * 
 */
public class Box extends AbstractShape implements DynamicShape {
	// shared buffer returned by getStaticPoints, overwritten on every call
	private static Vector2f[] returnPts = null; 
	
	private static Vector2f calcVec = new Vector2f(0,0);
	private static Vector2f calcH = new Vector2f(0,0);
	private static Matrix2f calcR = new Matrix2f(0);

	private Vector2f size = new Vector2f();
	
	public Box(float width, float height) {
		size.set(width, height);
		// Both bounds sides use the diagonal, so a 3 by 4 box gets a 5 by 5 bound that no rotation
		// of the rectangle exceeds.
		this.bounds = new AABox(size.length(),size.length());
	}
	public strictfp ROVector2f getSize() {
		return size;
	}

	/**
	 * @see net.garmenia.raw.shapes.DynamicShape#getSurfaceFactor()
	 */
	public strictfp float getSurfaceFactor() {
		float x = size.getX();
		float y = size.getY();
		// Squared diagonal: 3 by 4 gives 25.
		return (x*x + y*y); // we use the diagonal.
	}

	public strictfp Vector2f[] getPoints(ROVector2f pos, float rotation) {
		Matrix2f R = new Matrix2f(rotation);
		Vector2f[] pts = new Vector2f[4];
		
		// Corners go around the rectangle from (-w/2,-h/2) to (w/2,-h/2), (w/2,h/2), (-w/2,h/2),
		// each rotated about the origin and then shifted by pos.
		ROVector2f h = MathUtil.scale(getSize(),0.5f);
		pts[0] = MathUtil.mul(R,new Vector2f(-h.getX(),-h.getY()));
		pts[0].add(pos);
		pts[1] = MathUtil.mul(R,new Vector2f(h.getX(),-h.getY()));
		pts[1].add(pos);
		pts[2] = MathUtil.mul(R,new Vector2f(h.getX(),h.getY()));
		pts[2].add(pos);
		pts[3] = MathUtil.mul(R,new Vector2f(-h.getX(),h.getY()));
		pts[3].add(pos);

		return pts;
	}

	public strictfp Vector2f[] getStaticPoints(ROVector2f pos, float rotation) {
		// The four result vectors are created once, on the first call, and reused afterwards.
		if (returnPts == null) {
			returnPts = new Vector2f[4];
			
			returnPts[0] = new Vector2f(0,0);
			returnPts[1] = new Vector2f(0,0);
			returnPts[2] = new Vector2f(0,0);
			returnPts[3] = new Vector2f(0,0);
		} 
		calcR.setByRotation(rotation);
		
		MathUtil.scale(getSize(),0.5f,calcH);

		calcVec.x = -calcH.getX();
		calcVec.y = -calcH.getY();
		MathUtil.mul(calcR,calcVec,returnPts[0]);
		returnPts[0].add(pos);

		calcVec.x = calcH.getX();
		calcVec.y = -calcH.getY();
		MathUtil.mul(calcR,calcVec,returnPts[1]);
		returnPts[1].add(pos);

		calcVec.x = calcH.getX();
		calcVec.y = calcH.getY();
		MathUtil.mul(calcR,calcVec,returnPts[2]);
		returnPts[2].add(pos);

		calcVec.x = -calcH.getX();
		calcVec.y = calcH.getY();
		MathUtil.mul(calcR,calcVec,returnPts[3]);
		returnPts[3].add(pos);

		return returnPts;
	}
}
