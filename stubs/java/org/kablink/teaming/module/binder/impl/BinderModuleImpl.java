// Stand-in for the host application's binder module (not in this repository): only the members this project uses.
package org.kablink.teaming.module.binder.impl;

import java.util.Map;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.module.binder.BinderModule;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.kablink.util.search.Criteria;

public class BinderModuleImpl extends CommonDependencyInjection implements BinderModule {

	public Binder getBinderByPathName(String pathName) {
		throw new UnsupportedOperationException("not yet");
	}

	public Map executeSearchQuery(Criteria crit, Integer offset, Integer maxResults, boolean includeDeleted) {
		throw new UnsupportedOperationException("not yet");
	}

	public void deleteBinder(Long binderId) {
		throw new UnsupportedOperationException("not yet");
	}
}
