package com.novell.teaming.relevance.impl;

import com.novell.nbs.engine.client.BrownstoneClient;
import com.novell.nbs.engine.client.BrownstoneDatabase;
import com.novell.nbs.engine.client.BrownstoneFile;
import com.novell.nbs.engine.client.BrownstoneGroup;
import com.novell.nbs.engine.client.BrownstoneGroups;
import com.novell.nbs.engine.client.BrownstoneSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.Attachment;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.module.file.FileModule;
import org.kablink.teaming.relevance.Relevance;
import org.kablink.teaming.relevance.util.RelevanceUtils;
import org.kablink.teaming.util.AllModulesInjected;
import org.kablink.teaming.util.FilePathUtil;
import org.kablink.teaming.util.FileStore;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.TempFileUtil;
import org.kablink.teaming.util.Utils;
import org.kablink.teaming.web.util.MiscUtil;
import org.kablink.util.search.Criteria;
import org.kablink.util.search.Restrictions;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This is the implementation of the Brownstone Relevance engine.
 * 
 * This implementation hands copies of the file attachments to the
 * Brownstone server and tracks the relevance UUID it assigns to each.
 */
public class RelevanceEngine implements Relevance {

  private Log m_relevanceLogger = LogFactory.getLog(RelevanceEngine.class);

  private String
    m_bsDatabaseName,
    m_bsServerName,
    m_bsSourceName;

  private Boolean
    m_isBrownstoneEnabled,
    m_regenerateBrownstoneUUIDs;

  private BrownstoneSource m_bs;

  private CoreDao m_coreDao;

  private FileModule m_fileModule;

  private FileStore m_teamingCacheFileStore;

  private TransactionTemplate m_transactionTemplate;

  private final String RELEVANCE_SUBDIR = "relevance";

  /**
   * Only FileAttachments are sent. Anything else, or an unavailable source, yields null. An
   * existing non-empty UUID is returned unchanged unless regeneration is configured.
   */
  @Override
  public String addAttachment(
    Binder      binder,
    DefinableEntity              entity,
    Attachment  att) {
    String reply = null;

    if ((null != att) && (att instanceof FileAttachment)) {
      FileAttachment fa = ((FileAttachment) att);
      String existingUUID = fa.getRelevanceUUID();
      if (MiscUtil.hasString(existingUUID) && (!regenerateBrownstoneUUIDs()))
        return existingUUID;

      checkBrownstoneSource();
      if (null != m_bs) {
        // Get the original file from the digital repository.
        String fName = fa.getFileItem().getName();
        String fPath =
          FilePathUtil.getFilePath(
        		  binder,
            entity,
            fa,
            RELEVANCE_SUBDIR,
            fName);
        File relevanceFile =
          createRelevanceFile(
            getTeamingCacheFileStore().getFile(fPath),
            binder,
            entity,
            fa,
            fPath,
            fName);
        if (null != relevanceFile) {
          try {
            BrownstoneFile f = m_bs.AddFile(relevanceFile);
            if (null != f) {
              // The old UUID is removed only after Brownstone has accepted the new file, so a
              // failed add leaves the existing entry in place. An empty existingUUID is ignored by
              // removeAttachmentUUID.
              removeAttachmentUUID(existingUUID);
              reply = f.GetUUID().toString();
              updateRelevanceUUID(att, reply);
            }
          }
          finally {
            // The temporary copy is deleted whether AddFile succeeds, returns null or throws.
            relevanceFile.delete();
          }
        }
      }

      // If we get here, reply is the relevance UUID generated for
      // the attachment.  Otherwise, it's null.
      m_relevanceLogger.debug(
          "RelevanceEngine.addAttachment( UUID ):  '" +
          (MiscUtil.hasString(reply) ? reply : "<UUID Not Available>") +
          "'");
    }
    
    return reply;
  }

  //===================================================
  /*
   * When m_bs gets set to null by disableRelevanceIntegration, we
   * want to try to initialize it again. This method does that each
   * time BrownstoneSource is going to be accessed.
   */
  private void checkBrownstoneSource() {
    // Once disableRelevanceIntegration has run, m_isBrownstoneEnabled is FALSE and
    // isRelevanceEnabled returns that cached value. So this never retries for the life of this
    // object.
    if (isRelevanceEnabled() && (null == m_bs)) {
      BrownstoneClient c = getBrownstoneClient();
      getBrownstoneSource(c);

      // getBrownstoneSource may already have disabled with a more specific reason. In that case
      // this call only repeats the disable.
      if (null == m_bs)
        disableRelevanceIntegration("Could not access a BrownstoneSource object.");
    }
  }

  //===================================================
  /**
   * 'createRelevanceFile' is used to create a Java File object that
   * has been injected with the content of the file attachment.
   */
  private File createRelevanceFile(
    File        relevanceFileTarget,
    Binder      binder,
    DefinableEntity              entry,
    FileAttachment              fa,
    String      filePath,
    String      relativeFilePath) {
    // Ensure the parent directory for the file exists.
    File parentDir = relevanceFileTarget.getParentFile();
    // The whole directory chain is created because the temporary file goes into this same parent
    // directory.
    if (!parentDir.exists()) {
      parentDir.mkdirs();
    }

    // Try to create the temporary file.
    File relevanceFile = null;
    // A null stream yields a null file, which addAttachment treats as nothing to send.
    InputStream is = getFileModule().readFile(binder, entry, fa);
    if (null != is) {
      // The name is "r" plus the current millis plus the original suffix, e.g. "r<millis>.pdf". It
      // is created in the same directory that was ensured above.
      try {
        relevanceFile =
          TempFileUtil.createTempFileWithContent("r" + getTimestamp(), getSuffix(new File(filePath)),
              getTeamingCacheFileStore().getFile(filePath).getParentFile(),
            true, is);
      } finally {
        try {
          // Closed even when the copy fails. Close failures are ignored and do not discard the
          // created file.
          is.close();
        } catch (IOException ignoreIt) {}
      }
    }

    return relevanceFile;
  }

  //===================================================
  /**
   * disableRelevanceIntegration - if something fails in the process of
   * setting up the BrownstoneSource object, this cleanly disables the
   * integration of Brownstone instead of allowing an Exception to
   * bubble up.
   */
  private void disableRelevanceIntegration(String reason) {
    m_relevanceLogger.debug(
      "RelevanceEngine.disableRelevanceIntegration( Forcing Brownstone integration to be disabled.  Reason:  " + reason);
    // The cached flag is set to FALSE, so isRelevanceEnabled, and everything gated on it, stays
    // off from here on. Clearing m_bs makes every caller see "no source".
    m_isBrownstoneEnabled = Boolean.FALSE;
    m_bs = null;
  }

  //===================================================
  /**
   * Given a bs and relevanceUUID, this returns the corresponding
   * Attachment to use.
   */
  @Override
  public Attachment getAttachment(
    AllModulesInjected bs,
    String relevanceUUID) {
    // Search the _allText field using the relevanceUUID as the
    // search term.
    Criteria crit = new Criteria();
    crit.add(Restrictions.in("_docType", new String[] { "attachment" }))
        .add(Restrictions.in(
        		"_allText",
        		new String[]{RelevanceUtils.getSearchableUUID(relevanceUUID)}));
    // Asks for at most two hits. That is enough to tell a unique match from an ambiguous one
    // without fetching more.
    Map hitsMap = bs.getBinderModule().executeSearchQuery(crit, Integer.valueOf(0), Integer.valueOf(2), false);  // 0 -> Start, 2 -> Count
    List hitsList = (null == hitsMap) ? null : ((List) hitsMap.get("search_entries"));
    int hitsCount = ((null == hitsList) ? 0 : hitsList.size());
    if (1 < hitsCount) {
      // Note that we take the first one we get back.
      m_relevanceLogger.debug(
		"RelevanceEngine.getAttachment():  " + hitsCount +
        " Attachment's found for '" + relevanceUUID + "'.  Returning the first.");
    }
    else if (0 == hitsCount) {
      // No attachments exist for the relevanceUUID.
      m_relevanceLogger.debug(
		"RelevanceEngine.getAttachment():  No Attachment's found for '"+ relevanceUUID + "'.");
      // This branch also covers a null result map or a missing "search_entries" list.
      return null;
    }

    // If we have a Attachment, return it.
    return getAttachmentFromSearch(bs, (Map) hitsList.get(0));
  }

  //===================================================
  /**
   * Returns the folder entry Attachment described by a search result,
   * or null if it's on any other type of entity.
   */
  private Attachment getAttachmentFromSearch(
      AllModulesInjected bs,
      Map searchMap) {
    // Create storage for the return value to set.
    Attachment feAtt = null;
    
    // Get the binder and entry IDs we need to access.
    Long binderId = Long.valueOf((String) searchMap.get("_binderId"));
    // Both ids must be present as numeric strings, or Long.valueOf throws NumberFormatException.
    Long entryId = Long.valueOf((String) searchMap.get("_docId"));
    
    // What type of attachments are we dealing with?
    String entityType = (String) searchMap.get("_entityType");
    // Only attachments on folder entries are resolved. Any other entity type, or a missing one,
    // gives null.
    if (MiscUtil.hasString(entityType) && entityType.equalsIgnoreCase("folderEntry")) {
      // Access the folder entry to which the attachment belongs.
      FolderEntry fe = bs.getFolderModule().getEntry(binderId, entryId);

      // Is the attachment attached directly to the folder entry?
      String attId = (String) searchMap.get("_fileID");
      feAtt = fe.getAttachment(attId);
    }
    else {
      m_relevanceLogger.debug(
		"RelevanceEngine.getAttachmentFromSearch():  Ignoring an Attachment on a entity of type '" +
		entityType +
		"'");
    }

    return feAtt;
  }

  //===================================================
  /**
   * Given local properties, access an appropriately configured
   * BrownstoneClient object.
   */
  private BrownstoneClient getBrownstoneClient() {
    // Is Brownstone enabled within the context of Teaming?
	BrownstoneClient reply = null;
    if (isRelevanceEnabled() ) {
      try {
        // Yes!  Initialize a client to work with.
        reply = new BrownstoneClient();

        // Set up a client with debug, silent and test on/off.
        boolean isLoggerDebug = m_relevanceLogger.isDebugEnabled();
        // Debug and silent default to opposite sides of the logger's debug level. With debug
        // logging on, the client is debug and not silent; with it off, the client is silent and
        // not debug.
        boolean isDebug       = SPropsUtil.getBoolean("ssf.brownstone.debug",  isLoggerDebug);
        boolean isSilent      = SPropsUtil.getBoolean("ssf.brownstone.silent", !isLoggerDebug);
        boolean isTest        = SPropsUtil.getBoolean("ssf.brownstone.test",   false);
        if (isDebug) reply.SetDebug();
        else         reply.ClearDebug();
        if (isSilent) reply.SetSilent();
        else         reply.ClearSilent();
        if (isTest) reply.SetTest();
        else         reply.ClearTest();

        // Set the server, if it was specified.
        String server = getBrownstoneServerName();
        // With no server configured, SetServer is never called.
        if (MiscUtil.hasString(server)) {
          reply.SetServer(server);
        }
      } catch (Exception ex) {
        // Any configuration failure yields null, and getBrownstoneSource then returns without
        // doing anything.
        m_relevanceLogger.error("RelevanceEngine.getBrownstoneClient( EXCEPTION ):  ", ex);
        reply = null;
      }
    }
    return reply;
  }

  //===================================================
  /**
   * Given a uuid and source reference, this method iterates through all
   * the groups in the source looking for ones containing the specified
   * uuid.
   */
  private List<BrownstoneGroup> getBrownstoneGroupsForFile(
    BrownstoneSource    s,
    UUID                fileUUID) throws IOException {
    // Iterate the groups in the source looking for ones containing
    // the file.
    ArrayList<BrownstoneGroup> reply = new ArrayList<BrownstoneGroup>();
    // Start and Stop bracket every walk over groups or over a group's files. isUUIDInGroup walks
    // each group with its own Start/Stop pair.
    BrownstoneGroups groups = s.GetGroups();
    if (null != groups) {
      groups.Start();
      while (groups.HasNext()) {
        BrownstoneGroup g = groups.Next();

        // Is the file in this group?
        if (isUUIDInGroup(g, fileUUID))
          reply.add(g);
      }
      groups.Stop();
    }

    return reply;
  }

  //===================================================
  /**
   * 'getRelevanceLogger' returns the log to use when logging
   * information from the relevance engine.
   * Implements Relevance.getRelevanceLogger().
   */
  @Override
  public Log getRelevanceLogger() {
    return m_relevanceLogger;
  }

  //===================================================
  /**
   * Given a relevanceUUID and an AllModulesInjected, this gets the
   * set of Attachment's related to the relevanceUUID.
   */
  private Set<Attachment> getRelevantAttachments(
    AllModulesInjected  bs,
    UUID                relevanceUUID) throws IOException {
    // If we don't have a Brownstone source, there can be no relevant
    // attachments.
    checkBrownstoneSource();
    // Returns null, not an empty set, when no source is available.
    if (null == m_bs)
      return null;

    // Scan the groups looking for the file.
    HashSet<Attachment> reply = new HashSet<Attachment>();
    List<BrownstoneGroup> groupsList = getBrownstoneGroupsForFile(m_bs, relevanceUUID);
    Iterator<BrownstoneGroup> it = groupsList.iterator();
    while (it.hasNext()) {
      BrownstoneGroup g = it.next();
      // The group is restarted from its beginning because isUUIDInGroup already walked it and
      // stopped it. The queried file itself is included if it maps to an attachment.
      g.Start();
      while (g.HasNext()) {
        // Does the file have a corresponding Attachment?
        BrownstoneFile f = g.Next();
        String uuid = f.GetUUID().toString();
        // Each file costs one search. Files with no folder-entry attachment are skipped.
        Attachment relevantAtt = getAttachment(bs, uuid);
        if (null != relevantAtt)
          reply.add(relevantAtt);
      }
      g.Stop();
    }

    return reply;
  }

  /**
   * 'getRelevantAttachments' returns the set of Attachment's related to
   * the relevanceUUID.
   * Implements Relevance.getRelevantAttachments().
   */
  @Override
  public Set<Attachment> getRelevantAttachments(
    AllModulesInjected bs,
    String             relevanceUUID) throws IOException {
    // Always use the initial form of the method.
    return getRelevantAttachments(bs, UUID.fromString(relevanceUUID));
  }

  //===================================================

  /**
   * If 'm_bs' is currently null, access a BrownstoneSource object. The
   * object will have been generated using database and source names
   * contained in local properties.
   * 
   * @param c
   *          BrownstoneClient object to use to access the required
   *          Brownstone objects.
   */
  private void getBrownstoneSource(BrownstoneClient c) {
    // If we don't have a BrownstoneSource...
    if (null == m_bs) {
      // ...and we don't have a BrownstoneClient either...
      if (null == c) {
        // ...there is nothing we can do here.
        return;
      }
      
      // Access the Brownstone database we're going to work with.
      BrownstoneDatabase db;
      // Lookup order is: the database (a failure disables), then the existing source, then
      // creating the source. Only a failed create disables at that stage.
      String dbName = getBrownstoneDatabaseName();
      try {db = c.GetDatabase(dbName);}
      catch(Exception e) {
        m_relevanceLogger.error("RelevanceEngine.getBrownstoneSource( EXCEPTION:  Getting existing database:  '" + dbName + "' ):  ", e);
        db = null;
      }
      if (null == db) {
        // Something failed while trying to access the database.
        disableRelevanceIntegration("Could not access a BrownstoneDatabase object for:  '" + dbName + "'");
        return;
      }

      // Next, access the source we're going to work with.
      String srcName = getBrownstoneSourceName();
      try {m_bs = db.GetSource(srcName);}
      catch(Exception e) {
        // Only logged at debug, since this failure falls through to creating the source below.
        m_relevanceLogger.debug("RelevanceEngine.getBrownstoneSource( EXCEPTION:  Getting existing source:  '" + srcName + "' ):  ");
        m_bs = null;
      }
      if (null == m_bs) {
        // ...no, create a new source.
        try {m_bs = db.CreateSource(srcName);}
        catch (Exception e) {
          m_relevanceLogger.error("RelevanceEngine.getBrownstoneSource( EXCEPTION:  Creating new source:  '" + srcName + "' ):  ", e);
          m_bs = null;
        }

        // Did creating a new Brownstone source work?
        if (null == m_bs) {
          // ...no, we can't do anything with it.
          disableRelevanceIntegration("Could not access a BrownstoneSource object for:  '" + srcName + "'");
          return;
        }
      }
    }
  }

  //===================================================
  /**
   * 'getBrownstoneDatabaseName' reads the name of the Brownstone
   * database we're working with from the local properties.
   */
  private String getBrownstoneDatabaseName() {
    // Is the database name set yet?
    if (null == m_bsDatabaseName) {
      // No!  Read it, using the default if it's not set.
      m_bsDatabaseName = SPropsUtil.getString("ssf.brownstone.database", "NBSDB").trim();
      // Read once and cached for this instance. The default is "NBSDB", and the value is trimmed.
      m_relevanceLogger.debug("RelevanceEngine.getBrownstoneDatabaseName():  '" + m_bsDatabaseName + "'");
    }

    return m_bsDatabaseName;
  }

  //===================================================
  /**
   * Reads from ssf.brownstone.regenerateUUIDs to know if relevance
   * UUIDs for existing attachments should be regenerated.
   */
  private Boolean regenerateBrownstoneUUIDs() {
    // Have we looked up the property yet?
    if (null == m_regenerateBrownstoneUUIDs) {
      // No!  Is Brownstone configured...
      if (isRelevanceEnabled()) {
        // Yes!  Check the property.
        m_regenerateBrownstoneUUIDs = SPropsUtil.getBoolean("ssf.brownstone.regenerateUUIDs", false);
      }
      else {
        // No, we'll never want to regenerate them.
        m_regenerateBrownstoneUUIDs = Boolean.FALSE;
      }
  
      // Log whatever we set.
      m_relevanceLogger.debug(
    	"RelevanceEngine.regenerateBrownstoneUUIDs():  " +
        String.valueOf(m_regenerateBrownstoneUUIDs));
    }
    
    // Cached after the first call, so a property change needs a new instance. Never null here,
    // since the caller unboxes it.
    return m_regenerateBrownstoneUUIDs;
  }

  //===================================================
  /**
   * Read the property 'ssf.brownstone.server' from Teaming local
   * properties and properly format its value to use it.
   */
  private String getBrownstoneServerName() {
    // Have we read the server name from the local properties yet?
    if (null == m_bsServerName) {
      // No!  Do it now.
  	  m_bsServerName = SPropsUtil.getString("ssf.brownstone.server", "").trim();
      
      // Is a server specified? 
      if (MiscUtil.hasString(m_bsServerName)) {
        // Yes!  does it specify the scheme?
        int httpPos =  m_bsServerName.indexOf("http://");
        int httpsPos = m_bsServerName.indexOf("https://");
        if ((0 > httpPos) && (0 > httpsPos)) {
          // No!  Use 'http' by default.
          m_bsServerName = "http://" + m_bsServerName;
        }

        // Does the server name specify the port?
        int colonPos = m_bsServerName.indexOf("://");
        int portPos  = m_bsServerName.lastIndexOf(":");  // If the only ':' is the scheme's, there's no port.
        if (portPos == colonPos) {
          // No!  Use the default port.
          m_bsServerName += ":8555";
        }
      }
      
      // Log what we've read.
      m_relevanceLogger.debug(
		"RelevanceEngine.getBrownstoneServerName():  '" + m_bsServerName + "'");
    }
    
    return m_bsServerName;
  }

  //===================================================
  /**
   * Reads the name of the Brownstone source we're working with from the
   * local properties. If it's not specified, the default host name is
   * used. Either way, the zone key is appended.
   */
  private String getBrownstoneSourceName() {
    // Is the source name set yet?
    if (null == m_bsSourceName) {
      // No!  Can we read a source name from the local properties?
      m_bsSourceName = SPropsUtil.getString("ssf.brownstone.source.base", "");
      if (!MiscUtil.hasString(m_bsSourceName)) {
        // No!  Use the host name of this server instead.
        m_bsSourceName = SPropsUtil.getString("ssf.default.host", "localhost");
      }
      // The zone key is appended once, because the result is cached. With neither property set,
      // the name is "localhost-" followed by the zone key. Unlike the database and server names,
      // this value is not trimmed.
      m_bsSourceName += ("-" + Utils.getZoneKey());
      m_relevanceLogger.debug(
		"RelevanceEngine.getBrownstoneSourceName():  '" +
      	m_bsSourceName +
        "'");
    }
    
    return m_bsSourceName;
  }

  //===================================================
  public CoreDao getCoreDao() {
	  return m_coreDao;
  }

  //===================================================
	protected FileModule getFileModule() {
		return m_fileModule;
	}

	//===================================================
	/**
	 * Lazily creates the FileStore for the Teaming cache directory.
	 */
	private FileStore getTeamingCacheFileStore() {
		if (null == m_teamingCacheFileStore) {
			// Read on first use only. This property has no default here.
			m_teamingCacheFileStore = new FileStore(SPropsUtil.getString("cache.file.store.dir")); 
		}
		return m_teamingCacheFileStore;
	}

	//===================================================
	/**
	 * Returns a timestamp as a String
	 */
	private String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	//===================================================
  /**
   * 'getSuffix' scans 'file' for its last '.' and returns the content
   * of the file name from that point to its end. If the file has no
   * '.' suffix, we return null.
   * 
   * @param file
   *          The File to scan for a suffix.
   */
  private String getSuffix(File file) {
    // Scan the file name from the end for a '.'.
    String name = file.getName();
    // "report.pdf" gives ".pdf", "archive.tar.gz" gives ".gz", and "README" gives null. A name
    // such as ".profile" returns the whole name.
    int index = name.lastIndexOf(".");
    String reply;

    // Did we find the '.'?
    if (index > -1) {
      // Yes!  Return it and the part of the file name after it.
      reply = name.substring(index);
    } else {
      // No!  Return null.
      reply = null;
    }

    return reply;
  }

  //===================================================
	protected TransactionTemplate getTransactionTemplate() {
		return m_transactionTemplate;
	}

	//===================================================
	/**
	 * Returns whether Brownstone relevance integration is enabled.
	 */
	public Boolean isRelevanceEnabled() {
		// Have we already checked whether Relevance is enabled?
		if (null == m_isBrownstoneEnabled) {
			// No!  Is a value configured for it in our properties file? 
			String logThis = (MiscUtil.hasString(SPropsUtil.getString("ssf.brownstone.enabled", "")) ?
				"" :
				" 'ssf.brownstone.enabled is not set.' ");

			// Read it.
			m_isBrownstoneEnabled = SPropsUtil.getBoolean("ssf.brownstone.enabled", false); 

			// Log our results.
			m_relevanceLogger.debug(
					"RelevanceEngine.isRelevanceEnabled(" + logThis + "):  " +
					String.valueOf(m_isBrownstoneEnabled));
		}
		
		// If we get here, m_isBrownstoneEnabled contains true if
		// relevance is enabled and false otherwise.
		return m_isBrownstoneEnabled;
	}

  //===================================================
  /**
   * Check to see if 'fileUUID' is contained in group 'g'.
   */
  private boolean isUUIDInGroup(
    BrownstoneGroup g,
    UUID            fileUUID) {
    // Iterate the files in the group looking for 'fileUUID'.
    boolean reply = false;
    // Stops at the first match, and Stop is called either way.
    g.Start();
    while (g.HasNext()) {
      BrownstoneFile f = g.Next();
      if (f.GetUUID().equals(fileUUID)) {
        reply = true;
        break;
      }
    }
    g.Stop();
    return reply;
  }

  //===================================================
  /**
   * Removes the specified Attachment object from the Brownstone
   * subsystem.
   */
  @Override
  public void removeAttachment(Attachment att) {
    final Attachment fAtt = att;
    String uuid = (null == fAtt) ? null : fAtt.getRelevanceUUID();
    // Brownstone removal happens first, and the UUID field is cleared afterwards. In a read-only
    // transaction the write goes through a new session; otherwise it runs inside the transaction
    // template.
    if (MiscUtil.hasString(uuid)) {
      // Remove the attachment from the Brownstone server.
      removeAttachmentUUID(uuid);
      
      // Clear the relevance UUID value in the attachment since it no
      // longer points at anything. If the current transaction is read
      // only, we have to directly update the file attachment in its
      // own session. Otherwise, we perform the modification inside a
      // transaction.
      if (TransactionSynchronizationManager.isCurrentTransactionReadOnly()) {
        // Failures here are only logged, so the attachment keeps its UUID even though its
        // Brownstone file was already removed.
        try {
          att.setRelevanceUUID(null);
          getCoreDao().updateNewSessionWithoutUpdate(att);
        }
        catch(Exception e) {
          m_relevanceLogger.error(
              "RelevanceEngine.removeAttachment( Error removing Attachment [" + att.getId() +
              "] with relevance UUID [" + uuid + "] )", e);
        }
      }
      else {
        getTransactionTemplate().execute(
          new TransactionCallback() {
            public Object doInTransaction(TransactionStatus status) {
              fAtt.setRelevanceUUID(null);
              return null;
            }
          }
        );
      }
    }
  }

  //===================================================
  /**
   * 'removeAttachmentUUID' is called to remove the file represented by
   * 'uuid' from the Brownstone subsystem. This is a cleanup issue only
   * so it doesn't throw exceptions. If it fails, it does it quietly.
   */
  public void removeAttachmentUUID(String uuid) {
    // Can we remove 'uuid' from Brownstone?
    checkBrownstoneSource();
    if ((null != m_bs) && MiscUtil.hasString(uuid)) {
      try {
        // Any exception, including one for a UUID Brownstone doesn't hold, is logged at debug and
        // dropped. Callers never see a failure.
        m_bs.RemoveFile(uuid);
        m_relevanceLogger.debug(
  			"RelevanceEngine.removeAttachment():   " +
  			"Existing relevance UUID '" + uuid + "' has been removed."
  			);
      }
      catch (Exception e) {
		// If it isn't in the repository, we can't remove it. 
        m_relevanceLogger.debug(
			"RelevanceEngine.removeAttachment( EXCEPTION ):   " +
			"Could not remove existing relevance UUID:  '" + uuid + "'.  Removal ignore."
			);
      }
    }
  }

  //===================================================
  public void setCoreDao(CoreDao coreDao) {
	  m_coreDao = coreDao;
  }

  //===================================================
	public void setFileModule(FileModule fileModule) {
		m_fileModule = fileModule;
	}

	//===================================================
	public void setTransactionTemplate( TransactionTemplate transactionTemplate ) {
		m_transactionTemplate = transactionTemplate;
	}

	//===================================================
  /**
   * 'updateRelevanceUUID' is a helper method that updates the relevance
   * UUID value in an Attachment.
   */
  private void updateRelevanceUUID(Attachment att, String newUUID) {
      // One way or the other, we have to make the setRelevanceUUID()
      // call inside a read/write transaction. If the current
      // transaction isn't writable...
      if (TransactionSynchronizationManager.isCurrentTransactionReadOnly()) {
        // ...we do it this way...
        try {
          // Same split as removeAttachment: a read-only transaction can't take the write, so the
          // attachment is written through a separate session. Failures are only logged.
          att.setRelevanceUUID(newUUID);
          getCoreDao().updateNewSessionWithoutUpdate(att);
        }
        catch(Exception e) {
          m_relevanceLogger.error(
              "RelevanceEngine.updateRelevanceUUID( Error updating file attachment [" + att.getId() +
              "] with relevance UUID [" + newUUID + "] )", e);
        }
      }
      else {
        // ...and otherwise we do it this way.
		final String finalUUID = newUUID;
	    // Copied into finals so the anonymous callback can capture them.
	    final Attachment fAtt = att;
	    getTransactionTemplate().execute(
        	new TransactionCallback() {
	          public Object doInTransaction(TransactionStatus status) {
	            fAtt.setRelevanceUUID(finalUUID);
	            return null;
			  }
	        }
		);
      }
  }
}
