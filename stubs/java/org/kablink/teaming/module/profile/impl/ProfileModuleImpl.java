// Stand-in for the host application's profile module (not in this repository): only the members this project uses.
package org.kablink.teaming.module.profile.impl;

import java.util.Map;

import org.kablink.teaming.domain.User;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.kablink.teaming.module.profile.ProfileModule;

public class ProfileModuleImpl extends CommonDependencyInjection implements ProfileModule {

	/** Sets each update as the user's custom attribute of that name and stores the user; file items are not kept. */
	public void modifyUserFromPortal(User user, Map updates, Map fileItems) {
		for (Object o : updates.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			user.addCustomAttribute((String) entry.getKey(), entry.getValue());
		}
		getCoreDao().update(user);
	}
}
