package com.novell.teaming.fi.connection.fakeacl;

import com.novell.teaming.fi.connection.famt.FamtAclItemPermissionMapper;
import com.novell.teaming.fi.connection.file.FileResourceDriver;
import com.novell.teaming.fi.connection.impl.AbstractAclResourceDriver;
import com.novell.teaming.fi.connection.impl.AbstractResourceDriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.ResourceDriverConfig;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.InitializeException;
import org.kablink.teaming.fi.connection.acl.AclItemPermissionMapper;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMapper;
import org.kablink.teaming.fi.connection.acl.AclResourceDriver;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;
import org.kablink.teaming.fi.connection.acl.ResourceChange;
import org.kablink.teaming.util.SPropsUtil;

/**
 * Wraps another AbstractResourceDriver object and exposes it as an ACL resource driver.
 * Most calls are delegated to the wrapped resource driver; sessions are fake ACL sessions
 * around sessions of the wrapped driver.
 *
 */
public class FakeAclResourceDriver extends AbstractAclResourceDriver {

	/**
	 * Most calls are delegated to this driver, including getConfig, so the config object is shared
	 * with it.
	 */
	private AbstractResourceDriver resourceDriver;
	
	private AclItemPermissionMapper permissionMapper = new FamtAclItemPermissionMapper();
	
	private AclItemPrincipalMapper principalMapper = new FakeAclItemPrincipalMapper();
	
	// Indicates whether the instance is being shutdown.
	private volatile boolean shutdownInProgress = false;
	
	// Handle to the ChangeWatcher instance if it is created (e.g., for Simple Files AbstractResourceDriver instances)
	// If null, it has not been created (e.g, for non-Simple Files AbstractResourceDriver instances)
	private ChangeWatcher changeWatcher;

	// Used only when ChangeDetectionMechanism.log is supported. When that is the case, this contains a master array of
	// all the changes that have occurred for this ResourceDriver.
	private List<ResourceChange> masterChangeList = new LinkedList<>();	
	
	/**
	 * Creates a fake ACL resource driver wrapping the given resource driver.
	 */   
	public FakeAclResourceDriver(AbstractResourceDriver resourceDriver) {
		this.resourceDriver = resourceDriver;
		
		// Set the inherited name and title.
		this.name  = this.resourceDriver.getName();
		// Copied once for the inherited fields. getName and getTitle still delegate, so they
		// always report the wrapped driver's current values.
		this.title = this.resourceDriver.getTitle();
	}
	
	@Override
	public AclItemPermissionMapper getAclItemPermissionMapper() {
		return permissionMapper;
	}

	/**
	 * @see AclResourceDriver#getAclItemPrincipalMapper()
	 */
	@Override
	public AclItemPrincipalMapper getAclItemPrincipalMapper() 
	{
		return principalMapper;
	}
	
	/**
	 * Open an access session to the resource driver in "proxy mode". The session is not bound
	 * to a user name.
	 *
	 * @see AclResourceDriver#openSessionProxyMode(String, String, Map)
	 */
	@Override
	public AclResourceSession openSessionProxyMode( String proxyUsername, String proxyPassword, Map<String, Object> properties )
			throws FIException, UncheckedIOException
	{
		// The proxy credentials and properties are ignored. The session is bound to no user name.
		return( new FakeAclResourceSession( this, resourceDriver.openSession(), null ));
	}
	
	/**
	 * Open an access session to the resource driver in "user mode". The session is bound
	 * to the user name given in the "name" entry of the user ID map.
	 * 
	 * @see AclResourceDriver#openSessionUserMode(Map, String)
	 */
	@Override
	public AclResourceSession openSessionUserMode( Map<String, String> userId, String password ) throws FIException, UncheckedIOException {
		// A missing "name" entry fails before any session is opened on the wrapped driver. The
		// password is ignored.
		if ( userId.get( "name" ) == null ) {
			throw new IllegalArgumentException( "User name must be specified" );
		}
		return( new FakeAclResourceSession( this, resourceDriver.openSession(), userId.get( "name" ) ));
	}
	
	/**
	 * Returns something called "filr".
	 * 
	 * @return
	 */
	@Override
	public String getRegisteredRoleTypeName() {
		return "filr";
	}
	
	/**
	 * Initializes the wrapped resource driver and, if enabled, starts the change watcher.
	 */
	@Override
	public void initialize() throws InitializeException, UncheckedIOException {
		resourceDriver.initialize();
		// The watcher runs only for FileResourceDriver and only when the property is true; it
		// defaults to false. Switching to log detection changes the wrapped driver's config,
		// because getConfig returns that object.
		if ( ( resourceDriver instanceof FileResourceDriver ) && SPropsUtil.getBoolean( "fake.file.resource.driver.enable.watcher", false ) ) {
			// This is a simple file resource driver. We emulate changes by watching the file system for changes. This depends on the
			// "fake.file.resource.driver.enable.watcher" property being enabled, which it is not by default.
			// Start up a thread that listens for changes over the root of the resource driver.
	        try {
	        	// A failure here is logged and not rethrown, so initialize completes without a
	        	// watcher and without switching to log detection.
	        	changeWatcher = new ChangeWatcher( resourceDriver.getRootPath() );
	        	getConfig().setChangeDetectionMechanism( ResourceDriverConfig.ChangeDetectionMechanism.log );
	            // The thread is named after the driver, for example "myDriver-Watcher".
	            new Thread( changeWatcher, getName() + "-Watcher" ).start();
	        } catch ( IOException e ) {
	            logger.error( "Error creating watcher", e );
	        }
		}
	}
	
	/**
	 * Stops the change watcher, if any, and shuts down the wrapped resource driver.
	 */
	@Override
	public void shutdown() {
		// The flag is set before the watcher is closed so the loop will not start another wait.
		// Closing wakes a blocked take() with ClosedWatchServiceException, which run treats as a
		// normal exit.
		shutdownInProgress = true;
	
		if ( changeWatcher != null ) {
			try {
				changeWatcher.close();
			} catch ( IOException e ) {
				logger.error( "Error closing watcher", e );
			}
		}
		
		// The wrapped driver is shut down only after the watcher has been closed.
		resourceDriver.shutdown();
	}
	
	/**
	 * Get the name of the resource driver. Delegate to the other resource driver.
	 * 
	 * @see AbstractResourceDriver#getName()
	 */
	@Override
	public String getName() {
		return resourceDriver.getName();
	}
	
	/**
	 * Get the title of the resource driver. Delegate to the other resource driver.
	 * 
	 * @see AbstractResourceDriver#getTitle()
	 */
	@Override
	public String getTitle() {
		return resourceDriver.getTitle();
	}
	
	/**
	 * Get the title and mode of the resource driver. Delegate to the other resource driver.
	 * 
	 * @see AbstractResourceDriver#getTitleAndMode()
	 */
	@Override
	public String getTitleAndMode() {
		return resourceDriver.getTitleAndMode();
	}
	
	/**
	 * Get the zoneId which is stored in the resource driver. Delegate to the other resource driver.
	 * 
	 * @see AbstractResourceDriver#getZoneId()
	 */
	@Override
	public String getZoneId() {
		return resourceDriver.getZoneId();
	}
	
	/**
	 * Get the type which is stored in the resource driver. Just delegate to the
	 * other resource driver.
	 * 
	 * @see AbstractResourceDriver#getType()
	 */
	@Override
	public String getType() {
		return resourceDriver.getType();
	}
	
	/**
	 * Get the root path which is stored in the resource driver. Just delegate to the other resource driver.
	 * 
	 * @see AbstractResourceDriver#getRootPath()
	 */
	@Override
	public String getRootPath() {
		return resourceDriver.getRootPath();
	}
	
	/**
	 * Return a normalized resource path based on a parent resource path and a resource name. Just
	 * delegate to the other resource driver.
	 * 
	 * @see AbstractResourceDriver#normalizedResourcePath(String, String)
	 */
	@Override
	public String normalizedResourcePath( String parentResourcePath, String resourceName ) throws FIException {
		return resourceDriver.normalizedResourcePath( parentResourcePath, resourceName );
	}
	
	/**
	 * Return a normalized resource path. Delegate this call to the actual resource driver.
	 */
	@Override
	public String normalizedResourcePath( String resourcePath ) throws FIException {
		return resourceDriver.normalizedResourcePath( resourcePath );
	}
	
	/**
	 * Get the resource name from a resource path. Delegate to the other resource driver.
	 * 
	 * @see AbstractResourceDriver#getResourceName(String)
	 */
	@Override
	public String getResourceName( String normalizedResourcePath ) throws FIException {
		return( resourceDriver.getResourceName( normalizedResourcePath ));
	}
	
	/**
	 * Determines whether the underlying resource driver was defined to be readonly.
	 * 
	 * @see AbstractResourceDriver#isReadonly()
	 */
	@Override
	public boolean isReadonly() {
		return resourceDriver.isReadonly();
	}
	
	/**
	 * Returns the synch top delete setting of the underlying resource driver.
	 * 
	 * @see AbstractResourceDriver#getSynchTopDelete()
	 */
	@Override
	public boolean getSynchTopDelete() {
		return resourceDriver.getSynchTopDelete();
	}

	/**
	 * Returns the modification date of the underlying resource driver.
	 * 
	 * @see AbstractResourceDriver#getModifiedOn()
	 */
	@Override
	public Date getModifiedOn() {
		return( resourceDriver.getModifiedOn() );
	}
	
	/**
	 * Return a reference to the config which is stored in the other resource driver. Delegate to the other
	 * resource driver.
	 * 
	 * @see AbstractResourceDriver#getConfig()
	 */
	@Override
	public ResourceDriverConfig getConfig() {
		return resourceDriver.getConfig();
	}
	
	/**
	 * Always reports a normal connection status.
	 * 
	 * @param proxyUsername
	 * @param proxyPassword
	 * @param subPath
	 * @return
	 */
	@Override
	public AclResourceDriver.ConnectionTestStatus testConnection( String proxyUsername, String proxyPassword, String subPath ) {
		// Since this acl resource driver is merely a wrapper around another resource driver,
		// we short circuit the call and assume the connection is always valid.
		return new AclResourceDriver.ConnectionTestStatus( AclResourceDriver.ConnectionTestStatusCode.NORMAL, null );
	}
	
	/**
	 * @see AclResourceDriver#getParentResourcePath(String)
	 */
	@Override
	public String getParentResourcePath( String normalizedResourcePath ) throws FIException {
		return( resourceDriver.getParentResourcePath( normalizedResourcePath ));
	}

	/**
	 * Returns the recorded changes under the given path prefix that are not older than the given timestamp,
	 * or null if change detection is not log based.
	 */
	public SortedSet<ResourceChange> getChangesSince(String pathPrefix, long timestamp, int maxResults) {
    	// Null means change detection is not log based. That is distinct from an empty set, which
    	// means no matching changes.
    	if ( getConfig().getChangeDetectionMechanism() != ResourceDriverConfig.ChangeDetectionMechanism.log ) {
    		return null;
    	}

		// Build a sorted set of changes.
		SortedSet<ResourceChange> result = new TreeSet<>();
	
		// Go through our master list of changes and add a subset to the return set based on the timestamp given to us.
		synchronized ( masterChangeList ) {
			
			// This iteration holds the same lock as registerResourceChange, because the watcher
			// thread appends to this list concurrently.
			Iterator<ResourceChange> it = masterChangeList.iterator();
			while ( it.hasNext() ) {
				ResourceChange resourceChange = it.next();
				
				// An empty prefix matches every path. Matching is a plain string prefix, so "/a"
				// also matches "/ab". Entries outside the prefix are skipped before the age check
				// and are never pruned here. Entries older than the timestamp are removed for
				// good, so a later call with an earlier timestamp cannot see them.
				if ( !pathPrefix.equals( "" ) && !( resourceChange.getPath().startsWith( pathPrefix ) ) ) {
					// Does it start with the path prefix that was given?
					// No. Skip it.
					
					continue;
				}

				// The timestamps are in milliseconds.
				if ( timestamp <= resourceChange.getTimestamp() ) {
					// Treat the timestamp passed in as "newer than or equal to". 
					result.add( resourceChange );
				} else {
					// Remove older entries from our main change list so it doesn't keep growing.
					it.remove();
				}
			}
		}
		
		// The TreeSet orders changes by their natural ordering, and changes that compare equal are
		// kept only once.
		return result;
	}
	
	/**
	 * This class implements the logic to watch for changes in a file system directory, specified by a root 
	 * path passed to its constructor.
	 */
	public class ChangeWatcher implements Runnable {
		private String dirPath;
		private WatchService watcher;
		private Path dir;
		
        /**
		 * Creates a file system watcher for the specified directory path.
		 * @param dirPath
		 * @throws IOException
		 */
		ChangeWatcher( String dirPath ) throws IOException {
			logger.info( "Creating watcher for directory [" + dirPath + "] via resource driver '" + getName() + "'" );
			
			this.dirPath = dirPath;
			// A watch service reports only entries directly inside a registered directory. Changes
			// in subdirectories produce no events here.
			watcher = FileSystems.getDefault().newWatchService();
			dir = FileSystems.getDefault().getPath( dirPath );
		}
		
		void close() throws IOException {
			logger.info( "Closing watcher for directory [" + dirPath + "] via resource driver '" + getName() + "'" );
			// Closing makes a take() that is blocked in run throw ClosedWatchServiceException.
			watcher.close();
		}
		
		/**
		 * Returns true if this watch event represents a directory 
		 * @param event
		 * @return
		 */
		private boolean isResourceDir( WatchEvent<?> event ) {
			Path path = ( Path ) event.context();
			String relativePath = path.toString();
			// The event context is a name relative to the watched directory, so it is resolved
			// against dirPath. An entry that is already gone reports false.
			File file = new File( dirPath, relativePath );
			return file.isDirectory();
		}
		
		/**
		 * Records a resource change for the given watch event in the master change list.
		 * @param event
		 * @param resourceChangeType
		 */
		private void registerResourceChange( WatchEvent<?> event, ResourceChange.ResourceChangeType resourceChangeType ) {
			String relativePath = ( (Path) event.context() ).toString();
			// The timestamp is the time the event is processed, not when the file changed. The
			// path is the normalized form of the entry's relative name.
			ResourceChange resourceChange = new ResourceChange( resourceDriver.normalizedResourcePath( relativePath ), resourceChangeType, System.currentTimeMillis() );
			synchronized( masterChangeList ) {
				masterChangeList.add( resourceChange );
			}
			
		}
		
		@Override
		public void run() {
			try {
				WatchKey key;

				// Register for 'create', 'delete' and 'modify' events on the root path of the resource driver.
				key = dir.register( watcher,
		                StandardWatchEventKinds.ENTRY_CREATE,
		                StandardWatchEventKinds.ENTRY_DELETE,
		                StandardWatchEventKinds.ENTRY_MODIFY);

				boolean isResourceDir;
				
				// The flag is checked only between batches, because take() blocks until events
				// arrive or the service is closed. The key must be reset after each batch, or it
				// stops delivering events.
				while ( !shutdownInProgress ) {
					// Wait for events on the watched directory.
					key = watcher.take();

					// Process the events received so far.
					for ( WatchEvent<?> event : key.pollEvents() ) {
						// Overflow events match none of the branches below and are dropped, so
						// changes lost to an overflow are never recorded.
						WatchEvent.Kind<?> kind = event.kind();

						// Take action depending on the type of the event
						if ( kind == StandardWatchEventKinds.ENTRY_CREATE) {
							isResourceDir = isResourceDir( event );
							// The directory check runs when the event is processed. An entry
							// removed before then is recorded as a file_create.
							registerResourceChange( event, isResourceDir ? ResourceChange.ResourceChangeType.folder_create : ResourceChange.ResourceChangeType.file_create );
						} else if ( kind == StandardWatchEventKinds.ENTRY_DELETE ) {
							// The deleted entry no longer exists, so it cannot be told apart as a
							// file or a folder. That is why a combined type is used.
							registerResourceChange( event, ResourceChange.ResourceChangeType.file_or_folder_delete );							
						} else if ( kind == StandardWatchEventKinds.ENTRY_MODIFY ) {
							isResourceDir = isResourceDir( event );
							
							if ( isResourceDir ) {
								// Modify events on folders are only logged and never recorded as
								// changes.
								logger.info( "Unsupported modification event on folder with path [" + ((Path) event.context()).toString() + "]" );
							} else {
								registerResourceChange( event, ResourceChange.ResourceChangeType.file_update );
							}
						}
					}

					// Reset the event watch key to now be able to get more events on this directory.
					key.reset();
				}
				
				logger.info( "Shutting down. Thread terminating" );
				
			} catch ( IOException | InterruptedException e ) {
				// A failed register or an interruption ends the thread. No new watcher is started.
				logger.error( "Error watching directory [" + dirPath + "] via resource driver '" + getName() + "'", e );
			} catch ( ClosedWatchServiceException  e ) {
				// This is the normal exit path once shutdown has closed the watch service.
				logger.info( "Watcher closed. Thread terminating" );
			}
		}
	}
}
