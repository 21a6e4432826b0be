/*
 * Drives the conferencing module against a replacement conferencing server bean, checking both
 * what it returns and the requests it sends. One test follows a host through login, starting a
 * meeting, starting it again, ending it, scheduling it and logging out. The other test collects
 * refused logins. Each failure is expected as a ConferencingException with a numeric code, which
 * expectCode matches. Each code is tied only to the call that provokes it here.
 */
package com.novell.teaming.module.conferencing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.kablink.teaming.module.conferencing.ConferencingException;
import org.kablink.teaming.module.conferencing.MeetingInfo;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;
import replacement.ConferencingServer;

public class NovellConferencingModuleImplTest {

	@Test
	public void meetingLifecycleAgainstTheServer() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		NovellConferencingModuleImpl conf = ctx.getBean("conferencingModule", NovellConferencingModuleImpl.class);
		MeetingInfo info = new MeetingInfo();
		info.setTitle("Plan");
		info.setAgenda("R&D + 100%");
		info.setMeetingPassword("secret");
		info.setHostDisplayName("Host One");
		info.addParticipant("a@example.com");
		info.addParticipant("b@example.com");
		info.setStartDate("2030-05-17");
		info.setStartHour(13);
		info.setStartMinute(30);
		info.setDuration(45);
		info.setRecurrance(MeetingInfo.RecurranceType.Weekly);

		conf.login("confhost", "confhost-pw");
		String url = conf.startMeeting("confhost", info);
		assertTrue(url, url.startsWith(conf.getConferencingURL() + "/console?authToken="));
		// A second login and start for the same host while the meeting runs must return the same
		// console URL.
		conf.login("confhost", "confhost-pw");
		assertEquals(url, conf.startMeeting("confhost", info));
		assertTrue(conf.isMeetingRunning("confhost"));
		conf.endMeeting("confhost");
		assertFalse(conf.isMeetingRunning("confhost"));
		// Ending the meeting a second time must fail with code 6.
		expectCode(6, () -> conf.endMeeting("confhost"));

		conf.scheduleMeeting("confhost", info);
		List<JSONObject> sent = ctx.getBean("conferencingServer", ConferencingServer.class).getSchedules("confhost");
		// The last schedule the server bean holds for the host is taken to be the one just sent.
		JSONObject s = sent.get(sent.size() - 1);
		assertEquals("Plan", s.getString("meetingName"));
		assertEquals("R&D + 100%", s.getString("agenda"));
		assertEquals("secret", s.getString("attendeeKey"));
		assertEquals("Host One", s.getString("displayName"));
		assertEquals("a@example.com,b@example.com", s.getString("attendees"));
		assertTrue(s.getString("startDate").endsWith("17, 2030"));
		// Hour 13 is sent on a 12-hour clock, so 13 becomes 1 with PM.
		assertEquals("1 30 PM", s.getString("startHour") + " " + s.getString("startMinute") + " " + s.getString("timeAMPM"));
		assertEquals(45, s.getInt("meetingLengthMinutes"));
		assertEquals("WEEKLY", s.getString("meetingRecurrance"));
		info.setStartHour(0);
		conf.scheduleMeeting("confhost", info);
		s = sent.get(sent.size() - 1);
		// Hour 0 is sent as 12 with AM, not as 0.
		assertEquals("12 30 AM", s.getString("startHour") + " " + s.getString("startMinute") + " " + s.getString("timeAMPM"));

		conf.logout("confhost");
		// After logout, even a status query is refused, with code 1.
		expectCode(1, () -> conf.isMeetingRunning("confhost"));
	}

	@Test
	public void loginRefusals() throws Exception {
		NovellConferencingModuleImpl conf = ExampleHost.start().getBean("conferencingModule", NovellConferencingModuleImpl.class);
		expectCode(1, () -> conf.login("confhost", "wrong"));
		expectCode(4, () -> conf.login("confhost", null));
		expectCode(3, () -> conf.login("confguest", "confguest-pw"));
		expectCode(1, () -> conf.isMeetingRunning("confguest"));
		// A module built directly, with no properties set before afterPropertiesSet, refuses with
		// code 3 a login that works on the configured bean.
		NovellConferencingModuleImpl unset = new NovellConferencingModuleImpl();
		unset.afterPropertiesSet();
		expectCode(3, () -> unset.login("confhost", "confhost-pw"));
	}

	private interface Call {
		void run() throws ConferencingException;
	}

	private static void expectCode(int code, Call call) {
		try {
			call.run();
			// fail's AssertionError is not a ConferencingException, so a call that returns
			// normally fails the test instead of being caught.
			fail("no ConferencingException");
		} catch (ConferencingException e) {
			// The exception's message is used as the assertion message, so a wrong code is
			// reported along with the exception's text.
			assertEquals(e.getMessage(), code, e.getCode());
		}
	}
}
