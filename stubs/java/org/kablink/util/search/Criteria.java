// Stand-in for the host application's search Criteria (not in this repository): only the members this project uses.
package org.kablink.util.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Restrictions that a search hit must all meet.
 */
public class Criteria {
	private final List<Restrictions.In> restrictions = new ArrayList<Restrictions.In>();

	public Criteria add(Restrictions.In restriction) {
		restrictions.add(restriction);
		return this;
	}

	public List<Restrictions.In> getRestrictions() {
		return Collections.unmodifiableList(restrictions);
	}

	@Override
	public String toString() {
		return restrictions.toString();
	}
}
