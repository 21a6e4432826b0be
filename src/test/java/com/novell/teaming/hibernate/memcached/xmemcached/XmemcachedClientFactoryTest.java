/*
 * Checks a memcache client from the factory. It stores and reads a value and counts get and
 * getMulti calls in statistics exposed over JMX. It also follows rewrites of the shared config
 * file: the value goes missing while the servers entry points at a closed port and comes back when
 * the entry is restored.
 */
package com.novell.teaming.hibernate.memcached.xmemcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.sharedconfigfile.SharedConfigFile;

import com.googlecode.hibernate.memcached.Memcache;
import com.novell.teaming.hibernate.memcached.MemcacheClientFactory;

import example.ExampleHost;

public class XmemcachedClientFactoryTest {

	@Test
	public void clientStoresCountsAndIsReplacedWhenTheConfigFileChanges() throws Exception {
		MemcacheClientFactory factory = ExampleHost.start().getBean("memcacheClientFactory", MemcacheClientFactory.class);
		Memcache client = factory.createMemcacheClient();
		String key = "c2-" + System.nanoTime();
		client.set(key, 60, "v");
		assertEquals("v", client.get(key));

		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		// Statistics are enabled before the two calls below, so each shows count=1.
		ObjectName name = new ObjectName("Vibe:type=Hibernate,name=xmemcache-1");
		mbeans.setAttribute(name, new Attribute("StatisticsEnabled", true));
		client.get(key);
		client.getMulti(key, key + "-none");
		String stats = (String) mbeans.invoke(name, "dumpStatistics", null, null);
		assertTrue(stats, stats.contains("xmemcache.get: count=1 ") && stats.contains("xmemcache.getMulti: count=1 "));

		int deadPort;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		writeServers("127.0.0.1:" + deadPort);
		// The client only changes servers after the config file check notices the rewrite, so the
		// test polls up to 100 times at 100 ms.
		for (int i = 0; i < 100 && client.get(key) != null; i++)
			Thread.sleep(100);
		assertNull(client.get(key));
		// Pointing back at the configured port makes the value readable again, as it was stored
		// with a 60 second expiry.
		writeServers("127.0.0.1:" + SPropsUtil.getString("memcached.port"));
		for (int i = 0; i < 100 && client.get(key) == null; i++)
			Thread.sleep(100);
		assertEquals("v", client.get(key));
	}

	/**
	 * Overwrites the whole shared config file with only the servers property, so any other keys in
	 * that file are dropped.
	 */
	private static void writeServers(String servers) throws Exception {
		Properties props = new Properties();
		props.setProperty("memcached.servers", servers);
		try (OutputStream out = new FileOutputStream(new SharedConfigFile(SPropsUtil.getString("memcached.config.file.name")).getFile())) {
			props.store(out, null);
		}
	}
}
