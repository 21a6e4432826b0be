/*
 * Loads the memcached properties file and passes change notifications on to other components.
 * loadProperties looks up the file name under the memcached.config.file.name setting, defaulting
 * to memcached.properties, and returns the parsed Properties. The one allowed instance is itself a
 * PropertiesFileModificationListener. When its propertiesFileModified is called, it hands the new
 * properties to each listener registered through the static addModificationListener, in
 * registration order.
 */
package com.novell.teaming.memcached;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.SingletonViolationException;
import org.kablink.teaming.util.Constants;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.sharedconfigfile.PropertiesFileModificationListener;
import org.kablink.teaming.util.sharedconfigfile.SharedConfigFile;
import org.kablink.util.PropsUtil;

/**
 * This class is used to load the file named by memcached.config.file.name and
 * to pass modifications of it on to the registered listeners.
 */
public class ConfigFileUtil extends PropertiesFileModificationListener
{
	private static Log logger															= LogFactory.getLog(ConfigFileUtil.class);
	private static ConfigFileUtil instance												= null;
	/**
	 * Static, so listeners can register whether or not the instance exists yet. Copy-on-write
	 * iteration walks a snapshot, so a listener added during a dispatch is not called for that
	 * event. A listener registered twice is called twice.
	 */
	private static CopyOnWriteArrayList<PropertiesFileModificationListener> listeners	= new CopyOnWriteArrayList<PropertiesFileModificationListener>();
	
	public ConfigFileUtil()
	{
		// The first constructed object becomes instance; any later construction throws
		// SingletonViolationException instead.
		if ( instance == null )
			instance = this;
		else
			throw new SingletonViolationException( ConfigFileUtil.class );
	}
	
	public static void addModificationListener( PropertiesFileModificationListener listener )
	{
		listeners.add( listener );
	}
	
	public static Properties loadProperties() throws IOException
	{
		// Create an instance of SharedConfigFile()
		String configFileName;
		SharedConfigFile scf;
		InputStream is;
		Properties props;
		
		configFileName = SPropsUtil.getString( "memcached.config.file.name", "memcached.properties" );
		scf = new SharedConfigFile( configFileName );
		
		is = null;
		// An IOException from opening or reading the file reaches the caller. The stream is still
		// closed in finally, and a failure while closing is swallowed.
		try
		{
			is = new BufferedInputStream( new FileInputStream( scf.getFile() ) );

			props = new Properties();
			props.load( is );
			
			// Logs the file's absolute path and every loaded property at info level.
			logger.info( "Loading the following properties from '" + scf.getFile().getAbsolutePath() + "'" + Constants.NEWLINE + PropsUtil.toStringML( props ) );
			
			return props;
		}
		finally
		{
			if ( is != null )
			{
				try { is.close(); } catch ( IOException ignore ){}
			}
		}
		
		
	}

	@Override
	public void propertiesFileModified( Properties props )
	{
		// Each listener gets the same Properties object, so a listener that changes it affects the
		// ones called after it.
		for ( PropertiesFileModificationListener listener : listeners )
		{
			if ( logger.isDebugEnabled() )
				logger.debug( "Invoking propertiesFileModified on '" + listener.getClass().getName() + "'" );
			
			listener.propertiesFileModified( props );
		}
	}
}
