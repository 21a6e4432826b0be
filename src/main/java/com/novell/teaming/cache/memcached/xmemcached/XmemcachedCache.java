package com.novell.teaming.cache.memcached.xmemcached;

import java.util.Arrays;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.cache.Cache;
import org.kablink.util.StringUtil;
import org.springframework.beans.factory.DisposableBean;

/**
 * An implementation of the
 * {@link org.kablink.teaming.cache.Cache Cache}
 * interface based on xmemcached.
 * 
 */
public class XmemcachedCache implements Cache, DisposableBean {
	
	// Logging
	Log logger = LogFactory.getLog( getClass() );
	
	// Controls which memcached server to store data on based on the key.
	private MemcachedClient memcachedClient;
	
	/**
	 * Used to set the MemcachedClient interface implementation for the
	 * set of memcached servers this is backed by.
	 *
	 * @param memcachedClient The accessor for the set of memcached
	 * servers to back this Cache object on.
	 */
	public void setMemcachedClient( MemcachedClient memcachedClient ) {
		// Set by the container; every other method dereferences this field without a null check.
		this.memcachedClient = memcachedClient; 
	}
	
	/**
	 * Returns the MemcachedClient implementation this XmemcachedCache
	 * instance is bound to.
	 * 
	 * @return
	 */
	public MemcachedClient getMemcachedClient() {
		return memcachedClient;
	}

	/**
	 * Called when the Spring IoC container destroys the bean
	 * representing this object.  Shuts down the memcached client.
	 */
	@Override
	public void destroy() throws Exception {
		// Closes the client's connections, so this cache must not be used once the container has
		// destroyed the bean.
		memcachedClient.shutdown();
	}
	
	/**
	 * Retrieve the object mapped to key in memcached.
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public Object get( String key ) {
		try {
			// Any client failure (timeout, interruption or memcached error) is logged and turned
			// into a null result, so callers see it exactly like a cache miss.
			return memcachedClient.get( key );
		}
		
		catch( Exception e ) {
			logger.warn( "Cache 'get' failed for key [" + key + "]", e );
		}
		
		return null;
	}
	
	/**
	 * Retrieve the objects mapped to keys in memcached.
	 * 
	 * @param keys
	 * @return
	 */
	@Override
	public Map<String,Object> getMulti( String... keys ) {
		try {
			// On failure this returns null rather than an empty map, so callers must check for
			// null before reading entries.
			return memcachedClient.get( Arrays.asList( keys ) );
		}
		
		catch ( Exception e ) {
			// Log the error...
			logger.warn( "Cache 'getMulti' failed for keys [" + StringUtil.merge( keys ) + "]", e );
		}
		
		// Return null if we encounter an error.
		return null;
	}
	
	/**
	 * Do a set on key with an absolute cacheTime.
	 * 
	 * @param key
	 * @param cacheTimeSeconds
	 * @param value
	 */
	@Override
	public void set( String key, int cacheTimeSeconds, Object value ) {
		// A failed store is only logged. The caller gets no signal and simply misses on the next
		// get.
		try {
			// Store the value in the cache.
			memcachedClient.set( key, cacheTimeSeconds, value );
		}
		
		catch( Exception e ) {
			logger.warn( "Cache 'set' failed for key [" + key + "]", e );
		}
	}

	/**
	 * Deletes a memcached server object by key
	 * 
	 * @param key
	 */
	@Override
	public void delete( String key ) {
		try {
			// A failed delete is only logged, so the old value can stay readable until its cache
			// time runs out.
			memcachedClient.delete( key );
		}
		
		catch ( Exception e ) {
			logger.warn( "Cache 'delete' failed for key [" + key + "]", e );
		}
	}
}
