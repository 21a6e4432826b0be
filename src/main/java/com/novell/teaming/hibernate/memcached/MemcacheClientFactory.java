package com.novell.teaming.hibernate.memcached;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * A hibernate-memcached client factory that also tells the memcached servers it connects to.
 */
public interface MemcacheClientFactory extends com.googlecode.hibernate.memcached.MemcacheClientFactory {

	List<InetSocketAddress> getServerAddressList();
}
