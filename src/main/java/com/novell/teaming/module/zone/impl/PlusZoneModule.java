package com.novell.teaming.module.zone.impl;

import com.novell.teaming.dao.ZoneDao;
import com.novell.teaming.search.indexnode.IndexNodeManager;
import com.novell.teaming.search.journal.JournalManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import org.kablink.teaming.IllegalCharacterInNameException;
import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.ZoneNameExistsException;
import org.kablink.teaming.ZoneVirtualHostExistsException;
import org.kablink.teaming.context.request.RequestContext;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.context.request.RequestContextUtil;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.domain.NoBinderByTheNameException;
import org.kablink.teaming.domain.NoUserByTheNameException;
import org.kablink.teaming.domain.NoWorkspaceByTheNameException;
import org.kablink.teaming.domain.NoZoneByTheNameException;
import org.kablink.teaming.domain.TemplateBinder;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.domain.Workspace;
import org.kablink.teaming.domain.ZoneConfig;
import org.kablink.teaming.domain.ZoneInfo;
import org.kablink.teaming.jobs.ZoneSchedule;
import org.kablink.teaming.module.binder.processor.BinderProcessor;
import org.kablink.teaming.module.folder.FolderModule;
import org.kablink.teaming.module.license.LicenseChecker;
import org.kablink.teaming.module.zone.ZoneException;
import org.kablink.teaming.module.zone.impl.AbstractZoneModule;
import org.kablink.teaming.search.LuceneWriteSession;
import org.kablink.teaming.security.AccessControlException;
import org.kablink.teaming.security.function.OperationAccessControlException;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.SZoneConfig;
import org.kablink.util.Validator;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * ZoneModule operations will make use of this class
 * 
 */
public abstract class PlusZoneModule extends AbstractZoneModule {
	protected ZoneDao zoneDao;
	protected FolderModule folderModule;
	protected IndexNodeManager indexNodeManager;
	protected JournalManager journalManager;
	

	protected ZoneDao getZoneDao() {
		return zoneDao;
	}
	public void setZoneDao(ZoneDao zoneDao) {
		this.zoneDao = zoneDao;
	}
	public void setFolderModule(FolderModule folderModule) {
		this.folderModule = folderModule;
	}
	protected FolderModule getFolderModule() {
		return folderModule;
	}
	protected IndexNodeManager getIndexNodeManager() {
		return indexNodeManager;
	}
	public void setIndexNodeManager(IndexNodeManager indexNodeManager) {
		this.indexNodeManager = indexNodeManager;
	}
	public JournalManager getSearchJournalManager() {
		return journalManager;
	}
	public void setSearchJournalManager(JournalManager journalManager) {
		this.journalManager = journalManager;
	}
	
    /**
     * Return list of all zones in the system
     */
	public List<ZoneInfo> getZoneInfos() {
		return getZoneDao().findAllZoneInfo();
	}
	
    /** 
     * Returns information about a zone
     * @param zoneId
     * @return ZoneInfo zone information 
     */
	public ZoneInfo getZoneInfo(Long zoneId) {
		return getZoneDao().findZoneInfoByZoneId(zoneId);
	}
	
    /**
     * Inserts a new zone into the portal system.
     * 
     * First we check if we can handle multi zone by looking at the license. If not then we return null 
     * <p>
     * To create a zone in the portal:
     * we check that the current user is the root (only root can make this call) 
     * trim what is passed in 
     * ensure no zone exists with the passed external virtual host name and 
     * external zone name already exists in the portal
     * add the zone in Teaming
     * and add it in the portal
     * 
     * @return Id of the new zone
     * @param externalZoneName Name of the new zone
     * @param externalVirtualHost Virtual host of the new zone
     * @param mailDomain Mail domain of the new zone
     * @throws AccessControlException 
     *      Indicates that caller does not have sufficient privileges
     * @throws IllegalArgumentException
     *      Indicates that <code>zoneName</code> and/or <code>virtualHost</code>
     *      are null.
     * @throws ZoneNameExistsException
     *      When zone with the same <code>zoneName</code> already exists.
     * @throws ZoneVirtualHostExistsException
     *      When zone with the same <code>virtualHost</code> already exists.
     */
	public synchronized Long addZone(String externalZoneName, String externalVirtualHost, String mailDomain)  {
		// Null arguments are rejected before the license check, so they throw even when multi-zone
		// is not licensed.
		if (externalZoneName == null) {
			throw new IllegalArgumentException("Zone name must be specified");
		}
		if (externalVirtualHost == null) {
			throw new IllegalArgumentException("Virtual host must be specified");
		}
		// Without the multi-zone license nothing is created and the caller gets null instead of an
		// id.
		if (LicenseChecker.isAuthorizedByLicense("com.novell.teaming.module.zone.MultiZone")) {
			checkAccess();

			// Names and hosts are stored lower-cased and trimmed, so " Sales" and "sales" count as
			// the same zone in the duplicate checks below.
			externalZoneName = externalZoneName.trim().toLowerCase();
			externalVirtualHost = externalVirtualHost.trim().toLowerCase();
	
			if (!Validator.isConservativeIdentifier(externalZoneName)) {
				throw new IllegalCharacterInNameException("errorcode.zone.illegalCharInName");
			}
			// This check-then-insert is only serialized by the synchronized lock of this instance;
			// the scan reads every zone on each call.
			for (ZoneInfo zInfo : getZoneInfos()) {
				if (externalZoneName.equals(zInfo.getZoneName())) {
					throw new ZoneNameExistsException(externalZoneName);
				}
				if (externalVirtualHost.equals(zInfo.getVirtualHost())) {
					throw new ZoneVirtualHostExistsException(externalVirtualHost);
				}
			}

			// Teaming is written first and the portal second; if createZoneInPortal throws, the
			// Teaming zone created here is not removed by this method.
			Long id = addZone(externalZoneName, externalVirtualHost);
			logger.info("Created zone " + externalZoneName + " with virtual host " + externalVirtualHost + " in Teaming");

			createZoneInPortal(externalZoneName, externalVirtualHost, mailDomain);
			logger.info("Created zone " + externalZoneName + " with virtual host " + externalVirtualHost + " in the portal");
	
			return id;

		} else {
			logger.info("Cannot add zone " + externalZoneName + " under portal - Multi zone feature requires a proper license");
			return null;
		}
	}

	/**
	 * Change the attributes of the zone. Any illegal change will throw an exception.
	 *
	 * First we check if we can handle multi zone by looking at the license. If not then nothing is changed.
	 * <p>
	 * To change a zone in the portal:
	 * we check that the current user is the root (only root can make this call)
	 * trim what is passed in
	 * ensure no other zone uses the passed external virtual host name
	 * change the zone in Teaming
	 * and change it in the portal
	 *
	 * @param externalZoneName Name of the zone to be changed
	 * @param externalVirtualHost New virtual host name of the zone
	 * @param mailDomain New mail domain of the zone
	 * @throws AccessControlException
	 *      Indicates that caller does not have sufficient privileges
	 * @throws IllegalArgumentException
	 *      Indicates that <code>zoneName</code> and/or <code>virtualHost</code>
	 *      are null.
	 * @throws ZoneVirtualHostExistsException
	 *      When another zone with the same <code>virtualHost</code> already exists.
	 */
	public synchronized void modifyZone(String externalZoneName, String externalVirtualHost, String mailDomain) throws ZoneException {
		if (externalZoneName == null) {
			throw new IllegalArgumentException("Zone name must be specified");
		}
		if (externalVirtualHost == null) {
			throw new IllegalArgumentException("Virtual host must be specified");
		}
		if (LicenseChecker.isAuthorizedByLicense("com.novell.teaming.module.zone.MultiZone")) {
			checkAccess();

			externalZoneName = externalZoneName.trim().toLowerCase();
			externalVirtualHost = externalVirtualHost.trim().toLowerCase();

			// A zone may keep its own virtual host; only a different zone already using the host
			// is a conflict.
			for (ZoneInfo zInfo : getZoneInfos()) {
				if (!externalZoneName.equals(zInfo.getZoneName()) && externalVirtualHost.equals(zInfo.getVirtualHost())) {
					throw new ZoneVirtualHostExistsException(externalVirtualHost);
				}
			}

			// Only the Teaming record gets the new host; the mail domain is passed to the portal
			// alone.
			updateZoneInfo(externalZoneName, externalVirtualHost);
			logger.info("Modified zone " + externalZoneName + " with virtual host " + externalVirtualHost + " in Teaming");

			updateZoneInPortal(externalZoneName, externalVirtualHost, mailDomain);
			logger.info("Modified zone " + externalZoneName + " with virtual host " + externalVirtualHost + " in the portal");

		} else {
			logger.info("Cannot modify zone " + externalZoneName + " under portal - Multi zone feature requires a proper license");
		}
	}

	/**
	 * Delete a zone.
	 *
	 * First we check if we can handle multi zone by looking at the license. If not then nothing is deleted.
	 * <p>
	 * To remove a zone:
	 * we check that the current user is the root (only root can make this call)
	 * trim what is passed in
	 * delete the zone in the portal
	 * and delete it in Teaming, trying up to three times
	 *
	 * @param externalZoneName
	 * @throws ZoneException
	 *             Indicates that zone could not be deleted
	 * @throws AccessControlException
	 *             Indicates that caller does not have sufficient privileges
	 * @throws IllegalArgumentException
	 *             Indicates that <code>zoneName</code> is null.
	 */
	public synchronized void deleteZone(String externalZoneName) {
		if (externalZoneName == null) {
			throw new IllegalArgumentException("Zone name must be specified");
		}
		if (LicenseChecker.isAuthorizedByLicense("com.novell.teaming.module.zone.MultiZone")) {
			checkAccess();  // must be root of the default zone

			// Trim and normalize zone name
			externalZoneName = externalZoneName.trim().toLowerCase();

			// The default zone cannot be deleted.
			if (SZoneConfig.getDefaultZoneName().equals(externalZoneName)) {
				throw new ZoneException("Can not delete default zone");
			}

			// The portal entry is removed before Teaming, and a later failure in Teaming does not
			// put it back.
			if (deleteZoneInPortal(externalZoneName))
				logger.info("Deleted zone " + externalZoneName + " in the portal");
			else
				logger.warn("The zone " + externalZoneName + " does not exist in the portal");

			// Try up to three times, a second apart, to delete the zone in Teaming.
			try {
				// Counts attempts: three in total, with one-second pauses between them, so about
				// two seconds of waiting at most.
				int attempts = 1;
				while (true) {
					boolean done = false;
					try {
						// A false result or any exception but a missing zone leaves done false, and
						// both lead to another attempt until the limit is reached.
						done = removeZone(externalZoneName);
					} catch (NoWorkspaceByTheNameException e) {
						// Not retried: the handler below logs it.
						throw e;
					} catch (Exception e) {
						logger.warn("Problem deleting zone " + externalZoneName, e);
					}
					// Not a finally block, so a zone that does not exist leaves the loop at once.
					{
						if (done) {
							logger.info("Deleted zone " + externalZoneName + " in Teaming");
							break;
						} else if (attempts < 3) {
							attempts++;
							logger.warn("Attempting again in 1 second...");
							try {
								// An interrupt is swallowed and the retry goes on; the thread's
								// interrupt flag stays cleared.
								Thread.currentThread().sleep(1000);
							} catch (InterruptedException ignore) {
							}
						} else {
							logger.warn("3 unsuccessful attempts: Giving up");
							break;
						}
					}
				}
			} catch (NoWorkspaceByTheNameException e) {
				logger.warn("The zone " + externalZoneName + " does not exist in Teaming");
			}
		} else {
			logger.info("Cannot delete zone " + externalZoneName + " under portal - Multi zone feature requires a proper license");
		}
	}


	/**
	 * Create the zone in the portal.
	 * @param externalZoneName
	 * @param externalVirtualHost
	 * @param mailDomain
	 * @throws ZoneException
	 */
	protected abstract void createZoneInPortal(String externalZoneName, String externalVirtualHost, String mailDomain) throws ZoneException;

	/**
	 * Update the zone in the portal.
	 * @param externalZoneName
	 * @param externalVirtualHost
	 * @param mailDomain
	 * @throws ZoneException
	 */
	protected abstract void updateZoneInPortal(String externalZoneName, String externalVirtualHost, String mailDomain) throws ZoneException;

	/**
	 * Delete the zone from the portal.
	 * @param externalZoneName
	 * @return true if the zone existed in the portal
	 * @throws ZoneException
	 */
	protected abstract boolean deleteZoneInPortal(String externalZoneName) throws ZoneException;


	private Properties propertiesFromString(String properties) {
		Properties props = new Properties();
		if (properties != null) {
			try {
				// Properties.load on a byte stream reads ISO-8859-1, so the string is encoded the
				// same way; other characters must be written as unicode escapes. A null argument
				// yields empty properties.
				ByteArrayInputStream is = new ByteArrayInputStream(properties.getBytes("ISO-8859-1"));
				props.load(is);
				is.close();
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		
		return props;
	}
	
    /**
     * Check if a zone exists already
     *
     * <p>Access is not checked.
     *    
     * @param zoneName Zone name
     * @return true if zone exists
     */	
	public boolean zoneExists(String zoneName) {
		// No license check and no trimming or lower-casing; the name must match as stored.
		ZoneInfo zoneInfo = getZoneDao().findZoneInfoByZoneName(zoneName);
		if (zoneInfo != null) {
			return true;
		}
		return false;
	}
	
    /**
     * Returns the id of the zone that contains the passed virtual host. The
     * default zone is returned if there is no match or if we do not have zone
     * support.
     * 
     * @param virtualHost
     * @return ID of the zone
     */
	public Long getZoneIdByVirtualHost(String virtualHost) {
		if (LicenseChecker.isAuthorizedByLicense("com.novell.teaming.module.zone.MultiZone")) {
			if (virtualHost != null) {
				// The host is not trimmed or lower-cased here, unlike addZone. A null or unmatched
				// host, or a missing license, falls back to the id of the default zone's top
				// workspace.
				ZoneInfo zoneInfo = getZoneDao().findZoneInfoByVirtualHost(virtualHost);
				if (zoneInfo != null) {
					return zoneInfo.getZoneId();
				}
			}
			String zoneName = SZoneConfig.getDefaultZoneName();
			Workspace top = getCoreDao().findTopWorkspace(zoneName);
			return top.getId();
			
		} else {
			// a user could have passed something in but we have no license to handle MultiZone
			String zoneName = SZoneConfig.getDefaultZoneName();
			Workspace top = getCoreDao().findTopWorkspace(zoneName);
			return top.getId();
		}
	}
	
    /**
     * Returns the name of the zone that maps to the virtual host, or the
     * default zone name if mapping doesn't exist.
     * 
     * @param virtualHost
     * @return Name of the zone
     */
    public String getZoneNameByVirtualHost(String virtualHost) {
		if (LicenseChecker.isAuthorizedByLicense("com.novell.teaming.module.zone.MultiZone")) {
			ZoneInfo zoneInfo = null;
			if (virtualHost != null) {
				zoneInfo = getZoneDao().findZoneInfoByVirtualHost(virtualHost);
			}
			if (zoneInfo != null) {
				return zoneInfo.getZoneName();
			} else {
				return SZoneConfig.getDefaultZoneName();
			}
			
		} else {
			return SZoneConfig.getDefaultZoneName();
		}
	}
    
    public String getVirtualHost(String zoneName) {
		if (zoneName == null) {
			throw new IllegalArgumentException("Zone name must be specified");
		}
		
		// The default zone always uses the configured default host, even without the license.
		// Other zones give null when unlicensed or unknown.
		if (zoneName.equals(SZoneConfig.getDefaultZoneName())) {
			return SPropsUtil.getDefaultHost();
		}
		
		if (LicenseChecker.isAuthorizedByLicense("com.novell.teaming.module.zone.MultiZone")) {
			ZoneInfo zoneInfo = getZoneDao().findZoneInfoByZoneName(zoneName);
			if (zoneInfo != null) {
				return zoneInfo.getVirtualHost();
			}
		} 
		return null;
	}
	
    /**
     * Removes the given zone.
     * @param zoneName Zone name to remove
     * @throws AccessControlException Indicates that caller does not have sufficient
     * privileges
     * @returns true if the removal of the entire zone was successful, 
     *          false otherwise
     */
	protected boolean removeZone(String zoneName) throws NoWorkspaceByTheNameException {
		boolean ok = true;
		
		final Workspace top = getCoreDao().findTopWorkspace(SZoneConfig.getDefaultZoneName());
		
		// Normalized again so callers other than deleteZone may pass untrimmed or mixed-case
		// names.
		zoneName = zoneName.trim().toLowerCase();
		final Workspace zone = getCoreDao().findTopWorkspace(zoneName);

		// Guards the default zone even if it is reached by a name other than the configured
		// default.
		if (zone.equals(top)) {
			throw new IllegalArgumentException("Cannot remove default zone");
		}
		
		// it is possible to have a workspace with no zoneInfo record not associated to zone 0 (pre multi zone system)
		final ZoneInfo zi = getZoneDao().findZoneInfoByZoneId(zone.getId());
		final ZoneConfig zc = getCoreDao().loadZoneConfig(zone.getId());
		
		RequestContext oldCtx = RequestContextHolder.getRequestContext();
		User user = oldCtx.getUser();
		// Besides the default-zone admin check in deleteZone, the current user must also be a
		// super user; the context is restored in the finally block.
		if (!user.isSuper()) {
			throw new OperationAccessControlException(oldCtx.getUser().getName(), top.toString(), top.toString());
		}
		
		// Stop all scheduled events for this zone.
		for (ZoneSchedule zoneM : startupModules) {
			// Scheduled jobs are stopped first so none of them run against binders while they are
			// being deleted.
			zoneM.stopScheduledJobs(zone);
		}
		
		try {
			// First section is outside transaction.
			//   If an error occurrs, log it and continue.
			
			// Get the zone-unique super user account
			User superU = getProfileDao().getReservedUserDeadOrAlive("402883b90d0de1f3010d0df5582b000b", zone.getId());
			
			// Set thread context to super user in this zone
			RequestContextUtil.setThreadContext(superU).resolve();
			
			// Clear the index for this zone
			LuceneWriteSession luceneSession = getLuceneSessionFactory().openWriteSession(null);
			try {
		        luceneSession.clearIndex();
		    } finally {
		        luceneSession.close();
		    }

			// Collect the index nodes for this zone; they are deleted once the binders are gone.
			List<IndexNode> indexNodes = getAdminModule().retrieveIndexNodes();

			// The deleted flag lets a retry from deleteZone skip work already done on an earlier
			// attempt; the reserved binders below are checked the same way.
			if (!zone.isDeleted()) {
				try {
					getTransactionTemplate().execute(new TransactionCallback() {
						public Object doInTransaction(TransactionStatus status) {
							// delete the top workspace
							zone.setDeleted(true);
							BinderProcessor binderProcessor = 
								(BinderProcessor)getProcessorManager().getProcessor(zone, zone.getProcessorKey("processorKey_binderCoreProcessor"));
							binderProcessor.deleteBinder(zone, true, null);
							zone.setEntryDef(null);
							zone.setCreation(null);
							zone.setOwner(null);
							zone.setModification(null);
							//break the profileBinder pointer loop
							Binder profileBinder = getCoreDao().loadReservedBinder("402883b90d0de1f3010d0df5582b0005", zone.getId());
							profileBinder.setEntryDef(null);
							profileBinder.setCreation(null);
							profileBinder.setOwner(null);
							profileBinder.setModification(null);
							return null;
						}});
				} catch (RuntimeException re) {
					// Each step records failure in ok and goes on; only a missing user aborts to
					// the fallback branch below.
					removeZoneHandleError(zoneName, re);
					ok = false;
				}
			}
			
			for (TemplateBinder t : getCoreDao().loadTemplates(zone.getId())) {
				try {
					getBinderModule().deleteBinder(t.getId());
				} catch (RuntimeException re) {
					removeZoneHandleError(zoneName, re);
					ok = false;
				}
			}
			
			
			Binder teamBinder = null;
			try {
				teamBinder = getCoreDao().loadReservedBinder("402883b90d0de1f3010d0df5582b0009", zone.getId());
				if (!teamBinder.isDeleted()) {
					try {
						getBinderModule().deleteBinder(teamBinder.getId());
					} catch (RuntimeException re) {
						removeZoneHandleError(zoneName, re);
						ok = false;
					}
				} 
			} catch (NoBinderByTheNameException nb) {
			}

			Binder	globalBinder = null;
			try {
				globalBinder = getCoreDao().loadReservedBinder("402883b90d0de1f3010d0df5582b000a", zone.getId());
				if (!globalBinder.isDeleted()) {
					try {
						getBinderModule().deleteBinder(globalBinder.getId());
					} catch (RuntimeException re) {
						removeZoneHandleError(zoneName, re);
						ok = false;
					}
				}
			} catch (NoBinderByTheNameException nb) {
			} 

			Binder profileBinder = null;
			try {
				profileBinder = getCoreDao().loadReservedBinder("402883b90d0de1f3010d0df5582b0005", zone.getId());
				if (!profileBinder.isDeleted()) {
					try {
						getBinderModule().deleteBinder(profileBinder.getId());
					} catch (RuntimeException re) {
						removeZoneHandleError(zoneName, re);
						ok = false;
					}
				}
			} catch (NoBinderByTheNameException nb) {
			}
			
			// clean up the attachment files for this zone.
			try {
				getFolderModule().cleanupFolders();
			} catch (RuntimeException re) {
				removeZoneHandleError(zoneName, re);
				ok = false;
			}
			
			//break the definition pointer loop
			try {
				// Definition creator and modifier references are cleared first so the principals
				// can go and the definitions themselves can be deleted in section 2.
				getCoreDao().executeUpdate("update org.kablink.teaming.domain.Definition set creation.principal=null, modification.principal=null where zoneId=" + zone.getId());
			} catch (RuntimeException re) {
				removeZoneHandleError(zoneName, re);
				ok = false;
			}
			// After clear() the session holds no loaded objects, so the profile binder is loaded
			// again before it is deleted.
			getCoreDao().clear();

			// Only attempted when the profile binder was found above.
			if (profileBinder != null) {
				// delete the profile binder
				try {
					profileBinder = getCoreDao().loadReservedBinder("402883b90d0de1f3010d0df5582b0005", zone.getId());
					BinderProcessor binderProcessor = 
						(BinderProcessor)getProcessorManager().getProcessor(profileBinder, profileBinder.getProcessorKey("processorKey_binderCoreProcessor"));
					binderProcessor.deleteBinder(profileBinder, true, null);
				} catch (RuntimeException re) {
					removeZoneHandleError(zoneName, re);
					ok = false;
				}
			}
			
			// Runs after the binders are gone, per the note where the nodes are collected.
			cleanupNodeAndJournal(indexNodes);
			
			// Section 2 deletes the ZoneInfo, Fuction, ZoneConfigs and Zone Objects in their own transaction.
			try {
				getTransactionTemplate().execute(new TransactionCallback() {
					public Object doInTransaction(TransactionStatus status) {
						// Each delete has its own try so one failure is logged and the rest still
						// run; these failures do not set ok to false.
						try {getCoreDao().delete(zone);} catch (Exception ex) {logger.warn("", ex);}
						
						try {getWorkAreaFunctionMembershipManager().deleteWorkAreaFunctionMemberships(zone.getId(), zc);} catch (Exception ex) {logger.warn("", ex);}
						try {getCoreDao().delete(zc);} catch (Exception ex) {logger.warn("", ex);}
						try {getFunctionManager().deleteFunctions(zone.getId());} catch (Exception ex) {logger.warn("", ex);}
	
						try {if (zi != null) getCoreDao().delete(zi);} catch (Exception ex) {logger.warn("", ex);}
							
						try {getCoreDao().executeUpdate("Delete from org.kablink.teaming.domain.LdapConnectionConfig where zoneId=" + zone.getId());} catch (Exception ex) {logger.warn("", ex);}
					
						try {getCoreDao().executeUpdate("Delete from org.kablink.teaming.domain.Definition where zoneId=" + zone.getId());} catch (Exception ex) {logger.warn("", ex);}
						
						return null;
					}});
			} catch (RuntimeException re) {
				removeZoneHandleError(zoneName, re);
				ok = false;
			}
					
		} catch (NoUserByTheNameException nu) {
			// Without a zone super user, only the zone objects are deleted, in one transaction.
			//   If an error occurrs, log it as a warning.
			
			getTransactionTemplate().execute(new TransactionCallback() {
				public Object doInTransaction(TransactionStatus status) {
					try {getCoreDao().delete(zone);} catch (Exception ex) {logger.warn("", ex);}
					
					try {getWorkAreaFunctionMembershipManager().deleteWorkAreaFunctionMemberships(zone.getId(), zc);} catch (Exception ex) {logger.warn("", ex);}
					try {getCoreDao().delete(zc);} catch (Exception ex) {logger.warn("", ex);}
					try {getFunctionManager().deleteFunctions(zone.getId());} catch (Exception ex) {logger.warn("", ex);}

					try {if (zi != null) getCoreDao().delete(zi);} catch (Exception ex) {logger.warn("", ex);}
									
					try {getCoreDao().executeUpdate("Delete from org.kablink.teaming.domain.LdapConnectionConfig where zoneId=" + zone.getId());} catch (Exception ex) {logger.warn("", ex);}
					
					try {getCoreDao().executeUpdate("Delete from org.kablink.teaming.domain.Definition where zoneId=" + zone.getId());} catch (Exception ex) {logger.warn("", ex);}

					return null;
				}});
			
			// Returns ok as set so far, which may still be true.
			return ok;
			
		} finally {
			RequestContextHolder.setRequestContext(oldCtx);
		}
		
		return ok;
	}
	
	@Override
	protected Workspace addZoneTx(String zoneName, String zoneAdminName, String virtualHost) {
		// The ZoneInfo record is created in the same call as the zone workspace, so every zone
		// added here has one.
		Workspace zone = super.addZoneTx(zoneName, zoneAdminName, virtualHost);
		addZoneInfoTx(zone, virtualHost);
		return zone;
	}

	@Override
	protected void validateZoneTx(Workspace zone) {
		super.validateZoneTx(zone);
		validateZoneInfoTx(zone);
	}

	private void addZoneInfoTx(Workspace zone, String virtualHost) {
		ZoneInfo zi = new ZoneInfo();
		zi.setZoneId(zone.getId());
		zi.setZoneName(zone.getName());
		zi.setVirtualHost(virtualHost);
		getCoreDao().save(zi);
	}

	private void validateZoneInfoTx(Workspace zone) {
		ZoneInfo zi = getZoneDao().findZoneInfoByZoneId(zone.getId());
		// Only the default zone may lack a ZoneInfo record; it gets one with a null virtual host.
		// Any other zone without a record is treated as a database integrity error.
		if (zi == null) {
			if (!SZoneConfig.getDefaultZoneName().equals(zone.getName())) 
				throw new IllegalStateException("Problem with database integrity");
			addZoneInfoTx(zone, null);
		}
	}

    private void updateZoneInfo(String zoneName, final String virtualHost) throws NoZoneByTheNameException {
		final ZoneInfo zi = getZoneDao().findZoneInfoByZoneName(zoneName);
		if (zi == null) {
			throw new NoZoneByTheNameException(zoneName);
		}
		boolean changed = false;
		if (!zi.getZoneName().equals(zoneName)) {
			zi.setZoneName(zoneName);
			changed = true;
		}
		// Written only when something changed, in its own transaction; virtualHost must not be
		// null.
		if (!virtualHost.equals(zi.getVirtualHost())) {
			zi.setVirtualHost(virtualHost);
			changed = true;
		}
		if (changed) {
			getTransactionTemplate().execute(new TransactionCallback() {
				public Object doInTransaction(TransactionStatus status) {
					getCoreDao().merge(zi);
					return null;
				}});
		}
	}

    
	/**
	 * Verifies that calling thread has access to this module
	 * @return true if thread has access, false otherwise
	 */
	public boolean testAccess() {
		RequestContext rc = RequestContextHolder.getRequestContext();
		
		// Only the admin user of the default zone passes, matched by user name; every other user
		// or zone is refused.
		if (!SZoneConfig.getDefaultZoneName().equals(rc.getZoneName()))
			return false;
		
		if (!SZoneConfig.getAdminUserName(rc.getZoneName()).equals(rc.getUserName()))
			return false;

		return true;
	}

	// This interface requires the admin user of the default zone to execute.
	/**
	 * Verifies that calling thread has access to this module.
	 * @throws AccessControlException
	 */
	public void checkAccess() throws AccessControlException {
        if (!testAccess())
        	throw new AccessControlException();
	}
	
	private void cleanupNodeAndJournal(List<IndexNode> indexNodes) {
		// A null list is allowed. For each node both the node delete and the journal discard are
		// attempted, even if the first fails.
		if (indexNodes != null) {
			for (IndexNode node : indexNodes) {
				try {
					getIndexNodeManager().deleteIndexNode(node.getId());
				} catch (Exception ex) {
					// if we get a problem, don't worry, just keep going
					logger.warn("Error deleting index node " + node.toString(), ex);
				}
				try {
					getSearchJournalManager().discard(node.getNodeName(), node.getIndexName());
				} catch (Exception ex) {
					// if we get a problem, don't worry, just keep going
					logger.warn("Error deleting journal records for node " + node.toString(), ex);
				}
			}
		}
	}

	/**
	 * A missing user is rethrown so removeZone switches to its fallback branch; any other error is
	 * logged here and the caller marks the removal as not ok.
	 */
	private void removeZoneHandleError(String zoneName, RuntimeException e) throws RuntimeException {
		if ((e instanceof NoUserByTheNameException)) {
			throw e;
		} else {
			logger.warn("Error while removing zone [" + zoneName + "]: Continuing", e);						
		}
	}

}
