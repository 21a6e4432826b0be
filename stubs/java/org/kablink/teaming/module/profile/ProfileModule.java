// Stand-in for the host application's ProfileModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.profile;

import java.util.Map;

import org.kablink.teaming.domain.User;

public interface ProfileModule {

	/** Applies the attribute name to value changes in updates to the user. */
	public void modifyUserFromPortal(User user, Map updates, Map fileItems);
}
