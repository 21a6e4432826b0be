// Stand-in for the host application's SessionUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.context.internal.ManagedSessionContext;

/**
 * Binds a Hibernate session to the calling thread (Hibernate's managed current-session context)
 * for each SessionFactory of the running context that has none bound yet, and closes those
 * sessions again on stop.
 */
public class SessionUtil {
	private static final ThreadLocal<Map<SessionFactory, Session>> opened = new ThreadLocal<>();

	public static void sessionStartup() {
		Map<SessionFactory, Session> mine = new HashMap<>();
		for (SessionFactory sf : SpringContextUtil.getApplicationContext().getBeansOfType(SessionFactory.class).values()) {
			if (!ManagedSessionContext.hasBind(sf)) {
				Session session = sf.openSession();
				ManagedSessionContext.bind(session);
				mine.put(sf, session);
			}
		}
		opened.set(mine);
	}

	public static void sessionStop() {
		Map<SessionFactory, Session> mine = opened.get();
		opened.remove();
		if (mine == null)
			return;
		for (Map.Entry<SessionFactory, Session> e : mine.entrySet()) {
			ManagedSessionContext.unbind(e.getKey());
			if (e.getValue().isOpen())
				e.getValue().close();
		}
	}
}
