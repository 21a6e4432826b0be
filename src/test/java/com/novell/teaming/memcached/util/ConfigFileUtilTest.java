/*
 * Covers two parallel pairs of ConfigFileUtil and ScheduledTimerTask classes in different
 * packages. Both timers use the configured check period, both utilities load the same properties
 * and pass each rewrite of the shared config file to their listeners in order. A second instance
 * of either utility is refused, and a disabled timer task never runs its runnable whichever
 * property is set first.
 */
package com.novell.teaming.memcached.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.kablink.teaming.SingletonViolationException;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.sharedconfigfile.PropertiesFileModificationListener;
import org.kablink.teaming.util.sharedconfigfile.SharedConfigFile;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class ConfigFileUtilTest {

	/**
	 * Records the mark property of each modified file it is told about, in a list the timer thread
	 * can append to while the test reads it.
	 */
	static class Seen extends PropertiesFileModificationListener {
		final List<String> marks = new CopyOnWriteArrayList<String>();

		public void propertiesFileModified(Properties props) {
			marks.add(props.getProperty("mark"));
		}
	}

	@Test
	public void bothLoadTheFileAndTheirTimersPassEachChangeOn() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		// The setting is in seconds and getPeriod gives milliseconds: 5 becomes 5000.
		long period = 1000L * Long.parseLong(SPropsUtil.getString("memcached.config.check.seconds"));
		assertEquals(period, ctx.getBean("memcachedConfigFileCheck", ScheduledTimerTask.class).getPeriod());
		assertEquals(period, ctx.getBean("memcachedConfigFileCheck2", com.novell.teaming.memcached.ScheduledTimerTask.class).getPeriod());
		Seen seen = new Seen(), seen2 = new Seen();
		ConfigFileUtil.addModificationListener(seen);
		com.novell.teaming.memcached.ConfigFileUtil.addModificationListener(seen2);
		Properties props = ConfigFileUtil.loadProperties();
		assertEquals(props, com.novell.teaming.memcached.ConfigFileUtil.loadProperties());
		for (String mark : new String[] { "c3-a", "c3-b" }) {
			props.setProperty("mark", mark);
			// Rewriting the file with a new mark is the change each timer's check must detect.
			try (OutputStream out = new FileOutputStream(new SharedConfigFile(SPropsUtil.getString("memcached.config.file.name")).getFile())) {
				props.store(out, null);
			}
			// Waits until both listeners have seen this mark before the next write, so the two
			// writes arrive as separate changes.
			for (int i = 0; i < 100 && !(seen.marks.contains(mark) && seen2.marks.contains(mark)); i++)
				Thread.sleep(100);
		}
		// Each listener got one call per write, in write order.
		assertEquals("[c3-a, c3-b]", seen.marks.toString());
		assertEquals("[c3-a, c3-b]", seen2.marks.toString());
		assertEquals(props, com.novell.teaming.memcached.ConfigFileUtil.loadProperties());
	}

	@Test
	public void aSecondInstanceIsRefused() {
		ExampleHost.start();
		try {
			// The host already created the singleton, so constructing another throws.
			new ConfigFileUtil();
			fail();
		} catch (SingletonViolationException expected) {
		}
		try {
			new com.novell.teaming.memcached.ConfigFileUtil();
			fail();
		} catch (SingletonViolationException expected) {
		}
	}

	@Test
	public void aDisabledTaskNeverRunsWhateverTheOrder() throws Exception {
		List<String> runs = new CopyOnWriteArrayList<String>();
		for (Class<?> type : new Class<?>[] { ScheduledTimerTask.class, com.novell.teaming.memcached.ScheduledTimerTask.class }) {
			for (String[] order : new String[][] { { "enabled", "periodInSeconds" }, { "periodInSeconds", "enabled" } }) {
				BeanWrapper task = new BeanWrapperImpl(type);
				task.setPropertyValue("runnable", (Runnable) () -> runs.add(type.getName()));
				// Setting enabled and periodInSeconds in both orders shows the result does not
				// depend on which setter runs first.
				for (String property : order)
					task.setPropertyValue(property, property.equals("enabled") ? "false" : "30");
				((InitializingBean) task.getWrappedInstance()).afterPropertiesSet();
				// A disabled task reports a period of -1, and running its timer task by hand still
				// does not call the runnable.
				assertEquals(-1L, task.getPropertyValue("period"));
				((java.util.TimerTask) task.getPropertyValue("timerTask")).run();
			}
		}
		// runs stays empty across all four tasks.
		assertEquals("[]", runs.toString());
	}
}
