/*
 * Initialized with the HA node list, then asked to pick a node for each read, given the names of
 * failed nodes.
 */
package com.novell.teaming.search.ha;

import java.util.List;
import java.util.Set;

public interface Selector {
	void initialize(List<HALuceneNode> nodes);
	
	HALuceneNode selectForRead(Set<String> failedNodeNames);
} // end Selector
