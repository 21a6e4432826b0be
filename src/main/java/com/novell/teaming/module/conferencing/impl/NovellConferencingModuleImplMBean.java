package com.novell.teaming.module.conferencing.impl;

/**
 * Read-only management view of the enabled flag and server URL.
 */
public interface NovellConferencingModuleImplMBean
{
	/**
	 * Return true if conferencing is enabled.
	 * 
	 * @return
	 */
	public boolean isEnabled();
	
	/**
	 * Return the Conferencing URL.
	 * 
	 * @return
	 */
	public String getConferencingURL();
	
}// end NovellConferencingModuleImplMBean
