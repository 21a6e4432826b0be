// Stand-in for the host application's WorkAreaFunctionMembershipManager (not in this repository): only the members this project uses.
package org.kablink.teaming.security.function;

/**
 * Who holds which role (function) in which work area. This host stand-in grants no roles per work
 * area, so it keeps no such memberships.
 */
public class WorkAreaFunctionMembershipManager {

	/** Removes the zone's memberships in the work area; with none kept, there is nothing to remove. */
	public void deleteWorkAreaFunctionMemberships(Long zoneId, Object workArea) {
	}
}
