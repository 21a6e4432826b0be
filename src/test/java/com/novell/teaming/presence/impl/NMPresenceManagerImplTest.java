/*
 * Tests the presence manager against a presence server that runs inside the example host. The
 * first test publishes statuses on that server and reads them back through the manager. It expects
 * -1 for a user who never published and for a published code the manager does not pass on, and it
 * checks the module name and the IM address format. The second test builds extra managers that
 * copy the live bean's address and port. A disabled manager and one whose login is refused both
 * answer -1, and the refusal is logged exactly once.
 */
package com.novell.teaming.presence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.kablink.teaming.presence.PresenceInfo;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;
import replacement.PresenceServer;

public class NMPresenceManagerImplTest {

	@Test
	public void publishedStatusesComeBack() {
		ApplicationContext ctx = ExampleHost.start();
		PresenceServer server = ctx.getBean("presenceServer", PresenceServer.class);
		NMPresenceManagerImpl presence = ctx.getBean("presenceManager", NMPresenceManagerImpl.class);
		server.publish("pres-ann", 2, "In a meeting");
		server.publish("pres-odd", 7, "Odd");
		PresenceInfo ann = presence.getPresenceInfo("admin", "pres-ann");
		assertEquals(2, ann.getStatus());
		assertEquals("In a meeting", ann.getStatusText());
		assertEquals(-1, presence.getPresenceInfo("admin", "pres-nobody").getStatus());
		assertEquals(-1, presence.getPresenceInfo("admin", "pres-odd").getStatus());
		assertEquals("messenger", presence.getModuleName());
		// The expected address is built from the manager's own port, so the check holds whatever
		// port the host assigned.
		assertEquals("im:pres-ann@127.0.0.1:" + presence.getServerPort(), presence.getIMProtocolString("pres-ann"));
	}

	@Test
	public void disabledOrRefusedManagersAnswerUnknown() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		ctx.getBean("presenceServer", PresenceServer.class).publish("pres-cat", 1, "Available");
		NMPresenceManagerImpl live = ctx.getBean("presenceManager", NMPresenceManagerImpl.class);

		NMPresenceManagerImpl disabled = manager(live, live.getServiceUserDN(), "presence-pw", false);
		assertEquals(-1, disabled.getPresenceInfo("admin", "pres-cat").getStatus());

		// Collects what the manager's logger records while the wrong-password manager is built;
		// the handler is removed in finally so no later logging lands in this list.
		List<LogRecord> logged = new ArrayList<LogRecord>();
		Logger log = Logger.getLogger(NMPresenceManagerImpl.class.getName());
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				logged.add(r);
			}
			public void flush() {
			}
			public void close() {
			}
		};
		log.addHandler(h);
		NMPresenceManagerImpl refused;
		try {
			refused = manager(live, live.getServiceUserDN(), "wrong", true);
		} finally {
			log.removeHandler(h);
		}
		assertEquals(1, logged.size());
		// The refusal is reported through a logged exception rather than thrown, because manager()
		// returned normally and the manager is still used below.
		assertTrue(logged.get(0).getThrown().getMessage().contains("refused"));
		assertEquals(-1, refused.getPresenceInfo("admin", "pres-cat").getStatus());
		refused.destroy();
	}

	/**
	 * Configures a manager by hand from the live bean's server address and port, with the given
	 * credentials and switch. afterPropertiesSet runs last, after every setter, because that call
	 * is where the refused login is logged in the test above.
	 */
	private static NMPresenceManagerImpl manager(NMPresenceManagerImpl like, String user, String password, boolean enabled) throws Exception {
		NMPresenceManagerImpl m = new NMPresenceManagerImpl();
		m.setServerAddress(like.getServerAddress());
		m.setServerPort(like.getServerPort());
		m.setServiceUserDN(user);
		m.setServiceUserPassword(password);
		m.setEnabled(enabled);
		m.afterPropertiesSet();
		return m;
	}
}
