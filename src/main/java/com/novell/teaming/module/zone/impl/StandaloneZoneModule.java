package com.novell.teaming.module.zone.impl;

import org.kablink.teaming.module.zone.ZoneException;

/**
 * Runs without a portal, so the portal steps do nothing.
 */
public class StandaloneZoneModule extends PlusZoneModule {
    
    @Override
    protected void createZoneInPortal(String externalZoneName, String externalVirtualHost, String mailDomain) throws ZoneException {
		// This method needs to be overridden when zone name and zone id information need to be shared.
    }

    @Override
    protected boolean deleteZoneInPortal(String externalZoneName) throws ZoneException {
		// This method needs to be overridden when zone name and zone id information need to be shared.
   		return true;
    }

    @Override
    protected void updateZoneInPortal(String externalZoneName, String externalVirtualHost, String mailDomain) throws ZoneException {
		// This method needs to be overridden when zone name and zone id information need to be shared.
    }
    
}
