// Stand-in for the host application's AbstractAdminModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.admin.impl;

import org.kablink.teaming.context.request.RequestContext;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.module.admin.AdminModule;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.kablink.teaming.search.LuceneSessionFactory;
import org.kablink.teaming.security.AccessControlException;

public abstract class AbstractAdminModule extends CommonDependencyInjection implements AdminModule {

	private LuceneSessionFactory luceneSessionFactory;

	protected LuceneSessionFactory getLuceneSessionFactory() {
		return luceneSessionFactory;
	}

	public void setLuceneSessionFactory(LuceneSessionFactory luceneSessionFactory) {
		this.luceneSessionFactory = luceneSessionFactory;
	}

	/**
	 * The administrative rights belong to the zone's administrator (its super user): anyone else, or
	 * a thread without a user, is refused.
	 */
	public void checkAccess(AdminOperation operation) throws AccessControlException {
		RequestContext rc = RequestContextHolder.getRequestContext();
		User user = (rc == null) ? null : rc.getUser();
		if (user == null || !user.isSuper())
			throw new AccessControlException("No right to " + operation.name()
					+ (user == null ? "" : " for user " + user.getName()));
	}
}
