package net.garmenia.raw;

import net.garmenia.raw.shapes.DynamicShape;

/**
 * A body that never moves: walls, blocks, lines and shields. Its mass counts as infinite,
 * so whatever hits it bounces off.
 *
 */
public strictfp class StaticBody extends Body {
	/**
	 * Create a static body
	 *
	 * @param shape The shape of the body
	 */
	public StaticBody(DynamicShape shape) {
		super(shape, Float.MAX_VALUE);
	}

	/**
	 * @see net.garmenia.raw.Body#isStatic()
	 */
	boolean isStatic() {
		return true;
	}
}
