package net.garmenia.raw;

import java.util.ArrayList;

/**
 * A list of arbiters
 *
 */
public class ArbiterList {
	/** The list of arbiters contained */
	private ArrayList elements = new ArrayList();

	/**
	 * Create an empty list.
	 */
	ArbiterList() {
	}

	/**
	 * Add an arbiter to the list
	 *
	 * @param arbiter The arbiter to be added to the list
	 */
	void add(Arbiter arbiter) {
		elements.add(arbiter);
	}

	/**
	 * Get the number of arbiters in the list
	 *
	 * @return The number of arbiters in the list
	 */
	public int size() {
		return elements.size();
	}

	/**
	 * Get the index of a specified arbiter
	 *
	 * @param arbiter The arbiter to look for
	 * @return The index of the specified arbiter
	 */
	public int indexOf(Arbiter arbiter) {
		return elements.indexOf(arbiter);
	}

	/**
	 * Remove a specified arbiter by moving the last element into its slot
	 *
	 * @param arbiter The arbiter to be removed
	 */
	void remove(Arbiter arbiter) {
		// Does nothing if the arbiter is absent. Only the first match is removed.
		if(elements.contains(arbiter)){

			// Order is not kept: the last element fills the freed slot so nothing has to shift.
			// Removing b from [a,b,c,d] gives [a,d,c]. If the target is last, it overwrites itself
			// and is then dropped.
			elements.set(elements.indexOf(arbiter), elements.get(elements.size()-1));
		    elements.remove(elements.size()-1);
		}
	}

	/**
	 * Get the arbiter in the list at a specified index
	 *
	 * @param i The index to retrieve the arbiter from
	 * @return The arbiter at the specified index
	 */
	public Arbiter get(int i) {
		// The cast holds because add only accepts Arbiter.
		return (Arbiter) elements.get(i);
	}

	/**
	 * Remove all the elements in the list
	 */
	public void clear() {
		elements.clear();
	}

	/**
	 * Check to see if a particular arbiter is contained in the list
	 *
	 * @param arb The arbiter to check for
	 * @return True if the arbiter is in the list
	 */
	public boolean contains(Arbiter arb) {
		return (elements.contains(arb));
	}
}
