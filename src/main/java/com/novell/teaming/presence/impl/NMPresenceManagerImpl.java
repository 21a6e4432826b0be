package com.novell.teaming.presence.impl;

import com.novell.messenger.presence.NMPresenceInfo;
import com.novell.messenger.presence.NMPresenceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.presence.PresenceInfo;
import org.kablink.teaming.presence.PresenceManager;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Presence manager backed by the Novell Messenger presence service.
 */
public class NMPresenceManagerImpl implements PresenceManager, NMPresenceManagerImplMBean, InitializingBean, DisposableBean
{
    protected Log m_logger = LogFactory.getLog( getClass() );

    /**
     * Each setter below pushes its value into this service at once; the fields only back the
     * getters. The password is passed through and never kept here.
     */
    private NMPresenceManager m_presenceService = new NMPresenceManager();
    private boolean m_enabled = false;
    private String m_serverAddress;
    private int m_serverPort;
    private String m_serviceUserDN;

	public void setServerAddress( String address )
	{
		m_presenceService.setServerAddress( address );
		m_serverAddress = address;
	}
	
	public String getServerAddress()
	{
		return m_serverAddress;
	}

	public void setServerPort( int port )
	{ 
		m_presenceService.setServerPort( port );
		m_serverPort = port;
	}
	
	public int getServerPort()
	{
		return m_serverPort;
	}

	public void setServiceUserDN( String userDN )
	{
		m_presenceService.setUserName( userDN );
		m_serviceUserDN = userDN;
	}
	
	public String getServiceUserDN()
	{
		return m_serviceUserDN;
	}
	
	public void setServiceUserPassword( String password )
	{
		m_presenceService.setPassword( password );
	}
	
	public void setEnabled( boolean enabled )
	{
		m_enabled = enabled;
	}
	
	public boolean isEnabled()
	{
		return m_enabled;
	}
	
	//===================================================
	public void afterPropertiesSet() throws Exception
    {
		m_logger.debug( "Novell Messenger presence engine is " + (isEnabled() ? "enabled" : "disabled") + "." );

		// A start failure is logged and swallowed so bean initialization still succeeds. m_enabled
		// stays true, so later lookups still go to the service.
		if ( isEnabled() )
		{
			try
			{
				// Start the presence service.
				m_presenceService.start();
			}
			catch ( Exception ex )
			{
				m_logger.error( "Failed to start presence service ", ex );
			}
		}
    }
	
    //===================================================
	public void destroy()
		throws Exception
    {
		// Shutdown mirrors the start above, since only an enabled manager was started.
		if ( isEnabled() )
			m_presenceService.shutdown();
    }

	//===================================================
    /**
     * getPresenceInfo - gets the presence information about another user
     * 
     * @param userIDAsking is the user id of the user asking for the presence
     * @param userID identification of other user
     */
	public PresenceInfo getPresenceInfo( String userIDAsking, String userID )
	{
		// When disabled, the caller gets a local info with status -1, which getStatus reports as
		// unknown.
		NMPresenceInfo nmpi;
		if ( isEnabled() )
		{
			// Get the presence status of the specified user.
			nmpi = m_presenceService.getPresenceInfo( userIDAsking, userID );
		}
		else
		{
			// We don't know the user's presence information.  Return the unknown presence.
			nmpi = new NMPresenceInfo();
			nmpi.setStatus( -1 );
		}

		return new PresenceInfoImpl( nmpi );
	}

	//===================================================
    /**
     * getModuleName - gets the presence service's module name.
     * 
     * @return module name
     */
	public String getModuleName()
	{
		// Delegates whether or not the manager is enabled.
		return m_presenceService.getModuleName();
	}

	//===================================================
	/**
	 * getIMProtocolString - gets the IM protocol string for a user.
	 */
	public String getIMProtocolString( String userID )
	{
		return m_presenceService.getIMProtocolString( userID );
	}

	//===================================================
	private class PresenceInfoImpl implements PresenceInfo
	{
		private NMPresenceInfo m_pi;
		
		public PresenceInfoImpl( NMPresenceInfo pi )
		{
			m_pi = pi;
		}
		
		/**
		 * Values -1 through 4 pass through unchanged. Any other value becomes -1, so callers only
		 * ever see that range.
		 */
		public int getStatus()
		{
			int status;
			
			// Convert the Novell presence status values to the PresenceInfo values;
			// anything unrecognized is reported as unknown (-1).
			switch ( m_pi.getStatus() )
			{
			case -1:
				status = -1;
				break;
				
			case 0:
				status = 0;
				break;

			case 1:
				status = 1;
				break;
				
			case 2:
				status = 2;
				break;
				
			case 3:
				status = 3;
				break;
				
			case 4:
				status = 4;
				break;
				
			default:				
				status = -1;
				break;
			}
			
			return status;
		}
		
		public String getStatusText()
		{
			return m_pi.getStatusText();
		}
	}
}
