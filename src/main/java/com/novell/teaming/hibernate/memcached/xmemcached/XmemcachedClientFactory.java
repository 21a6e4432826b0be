/*
 * Builds xmemcached clients for a Hibernate cache, taking the server list from a shared memcached
 * config file when it has one and from the Hibernate properties otherwise. createMemcacheClient
 * wraps a new client in an XmemcacheWrapper, registers that wrapper as a listener for config file
 * changes, and registers it as an MBean so statistics can be read. When the config file changes,
 * the wrapper stores the new properties on the enclosing factory and swaps in a client built from
 * them, then shuts down the old client. The wrapper times each cache call and records the time
 * only while statistics are enabled.
 */
package com.novell.teaming.hibernate.memcached.xmemcached;

import com.googlecode.hibernate.memcached.Memcache;
import com.googlecode.hibernate.memcached.PropertiesHelper;
import com.novell.teaming.hibernate.memcached.MemcacheClientFactory;
import com.novell.teaming.hibernate.memcached.MemcacheWrapperMBean;
import com.novell.teaming.memcached.util.ConfigFileUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;
import net.rubyeye.xmemcached.utils.hibernate.Xmemcache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.util.sharedconfigfile.PropertiesFileModificationListener;
import org.kablink.util.EventsStatistics;
import org.kablink.util.MBeanUtil;

public class XmemcachedClientFactory
		extends net.rubyeye.xmemcached.utils.hibernate.XmemcachedClientFactory
		implements MemcacheClientFactory
{
	private static Log logger = LogFactory.getLog(XmemcachedClientFactory.class);
	/**
	 * Gives each registered MBean a distinct name suffix; it is only changed inside the
	 * synchronized createMemcacheClient.
	 */
	private int clientCounter = 0;

	/**
	 * An in-memory copy of the memcached config file is kept in this object.
	 */
	private Properties memcachedConfigFileAsProperties;

	
	public XmemcachedClientFactory (PropertiesHelper properties) throws IOException 
	{
		super( properties );
		this.setMemcachedConfigFileAsProperties( ConfigFileUtil.loadProperties() );
	}

	/**
	 * Stores in memory a representation of the memcached config file as properties.
	 */
	protected void setMemcachedConfigFileAsProperties( Properties props )
	{
		// The wrapper calls this with the new file contents, so later makeMemcachedClient calls
		// read the new server list.
		this.memcachedConfigFileAsProperties = props;
	}
	
	/**
	 * Returns an in-memory representation of the memcached config file
	 */
	protected Properties getMemcachedConfigFileAsProperties()
	{
		return memcachedConfigFileAsProperties;
	}
	
	
	public synchronized Memcache createMemcacheClient() throws Exception
	{
		logger.info( "Creating initial xmemcache handle for use by Hibernate" );
		// The wrapper starts with its own client; a later config change replaces that client
		// inside the wrapper, so callers keep the same wrapper object.
		XmemcacheWrapper xw = new XmemcacheWrapper( new Xmemcache( makeMemcachedClient() ) );
        ConfigFileUtil.addModificationListener( xw );
		// Register the XmemcacheWrapper as an MBean so that we can dump statistics
		MBeanUtil.register( xw, "Vibe:type=Hibernate,name=xmemcache-" + ++clientCounter );
      return xw;
	}

	/**
	 * Each call returns a new client with its own connections, and the caller must shut it down;
	 * settings other than the server list come from the inherited getters.
	 */
	protected MemcachedClient makeMemcachedClient() throws IOException
	{
		MemcachedClientBuilder builder = new XMemcachedClientBuilder(getServerAddressList());
        builder.setCommandFactory(getCommandFactory());
        builder.setSessionLocator(getSessionLocator());
        builder.getConfiguration().setSessionReadBufferSize(getReadBufferSize());
        MemcachedClient client = builder.build();
        client.setOpTimeout(getOperationTimeoutMillis());
		return client;
	}

	@Override
	public List<InetSocketAddress> getServerAddressList() {
		// AddrUtil splits a whitespace-separated host:port string, so "a:11211 b:11211" gives two
		// addresses.
		return AddrUtil.getAddresses(getServerList());
	}

	/**
	 * First try to get the server list from our memcached config file.
	 * If there isn't one there use the one from the properties file.
	 */
	@Override
	public String getServerList()
	{
		String servers;
		
		// The null default makes a missing key detectable, but a key that is present with an empty
		// value still counts as found and is used as it stands.
		servers = getMemcachedConfigFileAsProperties().getProperty( "memcached.servers", null );

		if ( servers == null )
		{
			servers = super.getServerList();
			if ( logger.isDebugEnabled() )
				logger.debug( "The memcached config file has no server list. The list obtained from xmemcache is '" + servers + "'" );
		}
		else
		{
			if ( logger.isDebugEnabled() )
				logger.debug( "The memcached server list obtained from shared config file is '" + servers + "'" );
		}

		return servers;
	}
	
	
	public interface XmemcacheWrapperMBean extends MemcacheWrapperMBean {
	}

	
	/**
	 * Non-static inner class, so propertiesFileModified can reach the enclosing factory's config
	 * properties and makeMemcachedClient.
	 */
	public class XmemcacheWrapper extends PropertiesFileModificationListener implements Memcache, XmemcacheWrapperMBean
	{
		/**
		 * Volatile so threads calling get or set see a client swapped in by
		 * propertiesFileModified; a call already running may finish on the old client.
		 */
		private volatile Xmemcache xmemcache;
		private EventsStatistics stats; 
		private boolean detailsEnabled = false;

	   protected XmemcacheWrapper(Xmemcache xmemcache)
	   {
	      this.xmemcache = xmemcache;
	      stats = new EventsStatistics();
	   }

	   public Object get(String key) 
	   {
			long startTime = System.nanoTime();
	      Object value = xmemcache.get(key);
			// The time is measured on every call but is only recorded while statistics are on.
			if ( stats.isEnabled() )
				stats.addEvent( getEventName( "xmemcache.get", key ), (System.nanoTime() - startTime) );
	      return value;
	   }

	   public Map<String, Object> getMulti(String... keys) 
	   {
			long startTime = System.nanoTime();
	      Map<String, Object> values = xmemcache.getMulti(keys);
			if ( stats.isEnabled() )
				stats.addEvent( getEventName( "xmemcache.getMulti", null ), (System.nanoTime() - startTime) );
	      return values;
	   }

	   public void set(String key, int cacheTimeSeconds, Object value) 
	   {
			long startTime = System.nanoTime();
	      xmemcache.set(key, cacheTimeSeconds, value);
			if ( stats.isEnabled() )
				stats.addEvent( getEventName( "xmemcache.set", key ), (System.nanoTime() - startTime) );
	   }

	   public void delete(String key) 
	   {
			long startTime = System.nanoTime();
	      xmemcache.delete(key);
			if ( stats.isEnabled() )
				stats.addEvent( getEventName( "xmemcache.delete", key ), (System.nanoTime() - startTime) );
	   }

	   public void incr(String key, int factor, int startingValue)
	   {
			long startTime = System.nanoTime();
		   xmemcache.incr(key, factor, startingValue);
			if ( stats.isEnabled() )
				stats.addEvent( getEventName( "xmemcache.incr", key ), (System.nanoTime() - startTime) );
	   }

	   public void shutdown()
	   {
			long startTime = System.nanoTime();
		   xmemcache.shutdown();
			if ( stats.isEnabled() )
				stats.addEvent( getEventName( "xmemcache.shutdown", null ), (System.nanoTime() - startTime) );
	   }

		/**
		 * This method will be called when the shared config file has been modified.
		 * We store the new properties and replace the xmemcache with one built
		 * from them.
		 */
		@Override
		public void propertiesFileModified( Properties props )
		{
			// Stays null if building fails, which leaves the current client in place.
			Xmemcache newOne = null;

			// Stored before building so makeMemcachedClient uses the new server list; the
			// properties stay stored even if the build fails.
			setMemcachedConfigFileAsProperties( props );

			// Re-create the memcached client with the new properties
			try
			{
				newOne = new Xmemcache( makeMemcachedClient() );
			}
			catch ( IOException ex )
			{
				logger.error( "Error in creating new xmemcache", ex );
			}

			if ( newOne != null )
			{
				logger.info( "Replacing xmemcache used by Hibernate with new one to reflect configuration changes. Shutting down old one." );
				// The field is switched before shutdown so new calls go to the new client and
				// never to the one being closed.
				Xmemcache oldOne = xmemcache;
				xmemcache = newOne;
				oldOne.shutdown();
			}
		}

		@Override
		public boolean isStatisticsEnabled()
		{
			return stats.isEnabled();
		}

		@Override
		public void setStatisticsEnabled( boolean statisticsEnabled )
		{
			if ( statisticsEnabled )
				stats.enable();
			else
				stats.disable();
		}


		@Override
		public boolean isDetailsEnabled()
		{
			return detailsEnabled;
		}


		@Override
		public void setDetailsEnabled( boolean detailsEnabled )
		{
			this.detailsEnabled = detailsEnabled;
		}


		@Override
		public void clearStatistics()
		{
			stats.clear();
		}

		@Override
		public String dumpStatistics()
		{
			return stats.asString();
		}


		/**
		 * With details on, get("abc") is recorded as "xmemcache.get:abc", which gives one event
		 * per key; with details off, or with no key, the name is just "xmemcache.get".
		 */
		private String getEventName( String op, String key )
		{
			if ( detailsEnabled && key != null )
				return op + ":" + key;
			
			return op;
		}
	}
}
