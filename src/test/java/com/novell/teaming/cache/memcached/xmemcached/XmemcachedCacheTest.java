/*
 * Exercises the cache two ways: through the host context, which needs a running memcached, and
 * through a client pointed at a port where nothing listens.
 */
package com.novell.teaming.cache.memcached.xmemcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.Map;

import net.rubyeye.xmemcached.XMemcachedClientBuilder;

import org.junit.Test;
import org.kablink.teaming.cache.Cache;

import example.ExampleHost;

public class XmemcachedCacheTest {

	@Test
	public void setsGetsAndDeletesThroughMemcached() {
		Cache cache = ExampleHost.start().getBean("cache", Cache.class);
		// The nanosecond suffix keeps keys from earlier runs from being read back.
		String a = "c1-" + System.nanoTime(), b = a + "-b";
		cache.set(a, 60, "one");
		cache.set(b, 60, 2);
		assertEquals("one", cache.get(a));
		// The third key was never set, so only two entries come back.
		Map<String, Object> both = cache.getMulti(a, b, a + "-none");
		assertEquals(2, both.size());
		assertEquals(2, both.get(b));
		cache.delete(a);
		assertNull(cache.get(a));
	}

	@Test
	public void withMemcachedStoppedAGetIsAMiss() throws Exception {
		int port;
		// Binding port 0 and then closing the socket leaves a free port with no listener. Set and
		// delete must then not throw, and gets must report misses.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		XmemcachedCache cache = new XmemcachedCache();
		cache.setMemcachedClient(new XMemcachedClientBuilder("127.0.0.1:" + port).build());
		cache.set("c1-stopped", 60, "v");
		cache.delete("c1-stopped");
		assertNull(cache.get("c1-stopped"));
		assertNull(cache.getMulti("c1-stopped"));
		cache.destroy();
	}
}
