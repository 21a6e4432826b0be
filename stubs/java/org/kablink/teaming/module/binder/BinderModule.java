// Stand-in for the host application's BinderModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.binder;

import java.util.Map;

import org.kablink.teaming.domain.Binder;
import org.kablink.util.search.Criteria;

public interface BinderModule {

	/** The binder with that path name, or null. */
	Binder getBinderByPathName(String pathName);

	/**
	 * Searches the current zone's index: the map's "search_entries" is a list of the hits (each a
	 * map of field name to value), at most maxResults of them from offset on.
	 */
	Map executeSearchQuery(Criteria crit, Integer offset, Integer maxResults, boolean includeDeleted);

	/** Deletes the binder and everything in it. */
	void deleteBinder(Long binderId);
}
