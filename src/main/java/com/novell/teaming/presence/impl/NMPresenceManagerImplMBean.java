package com.novell.teaming.presence.impl;

/**
 * Management interface exposing the presence manager's configuration.
 */
public interface NMPresenceManagerImplMBean
{
	/**
	 * Read-only view: there are no setters and no password getter.
	 */
	public String getServerAddress();
	
	public int getServerPort();
	
	public String getServiceUserDN();
	
	public String getModuleName();

	public boolean isEnabled();
}
