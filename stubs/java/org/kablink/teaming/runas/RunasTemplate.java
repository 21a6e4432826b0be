// Stand-in for the host application's RunasTemplate (not in this repository): only the members this project uses.
package org.kablink.teaming.runas;

import org.kablink.teaming.context.request.RequestContext;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.context.request.RequestContextUtil;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.util.SZoneConfig;
import org.kablink.teaming.util.SpringContextUtil;

/**
 * Runs a callback on the calling thread as another user, then puts the thread's context back.
 */
public class RunasTemplate {

	/**
	 * As the administrator of the named zone (the user SZoneConfig names for it, found through the
	 * "profileDao" bean); the lookup's exceptions pass through.
	 */
	public static Object runasAdmin(RunasCallback action, String zoneName) {
		ProfileDao profileDao = (ProfileDao) SpringContextUtil.getBean("profileDao");
		User admin = profileDao.findUserByName(SZoneConfig.getAdminUserName(zoneName), zoneName);
		RequestContext old = RequestContextHolder.getRequestContext();
		try {
			RequestContextUtil.setThreadContext(admin).resolve().setZoneName(zoneName);
			return action.doAs();
		} finally {
			RequestContextHolder.setRequestContext(old);
		}
	}
}
