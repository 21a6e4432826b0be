// Stand-in for the host application's profile module (not in this repository): only the members this project uses.
package org.kablink.teaming.module.profile.impl;

import java.util.Map;

import org.kablink.teaming.domain.User;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.kablink.teaming.module.profile.ProfileModule;

public class ProfileModuleImpl extends CommonDependencyInjection implements ProfileModule {

	public void modifyUserFromPortal(User user, Map updates, Map fileItems) {
		throw new UnsupportedOperationException("not yet");
	}
}
