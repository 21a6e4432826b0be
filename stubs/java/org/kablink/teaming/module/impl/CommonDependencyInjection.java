// Stand-in for the host application's CommonDependencyInjection (not in this repository): only the members this project uses.
package org.kablink.teaming.module.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.ProfileDao;

/**
 * Base of the host's modules: the DAOs they are given.
 */
public abstract class CommonDependencyInjection {

	protected Log logger = LogFactory.getLog(getClass());

	private CoreDao coreDao;
	private ProfileDao profileDao;

	protected CoreDao getCoreDao() {
		return coreDao;
	}

	public void setCoreDao(CoreDao coreDao) {
		this.coreDao = coreDao;
	}

	protected ProfileDao getProfileDao() {
		return profileDao;
	}

	public void setProfileDao(ProfileDao profileDao) {
		this.profileDao = profileDao;
	}
}
