/*
 * Builds FIRepositorySession objects whose resource sessions come from an injected
 * ResourceDriverManager, looked up by driver name. Only openSession(String) yields sessions; the
 * no-argument form throws. The lifecycle hooks are empty, and the factory reports versioning as
 * supported while version deletion and smart checkin are not. Data sources are built through the
 * inner FIRepositoryDataSource.
 */
package com.novell.teaming.repository.fi.impl;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceDriverManager;
import org.kablink.teaming.repository.RepositoryServiceException;
import org.kablink.teaming.repository.RepositorySession;
import org.kablink.teaming.repository.fi.impl.AbstractFIRepositorySessionFactoryAdapter;

public class FIRepositorySessionFactoryAdapterImpl
		extends AbstractFIRepositorySessionFactoryAdapter {
	private ResourceDriverManager resourceDriverManager; 
	
	protected ResourceDriverManager getResourceDriverManager() {
		return resourceDriverManager;
	}
	
	/**
	 * Must be set before openSession(String) is called, because that method dereferences it.
	 */
	public void setResourceDriverManager(ResourceDriverManager value) {
		this.resourceDriverManager = value;		
	}

	public void initialize() throws RepositoryServiceException, UncheckedIOException {
	}

	public boolean isVersionDeletionAllowed() {
		return false;
	}

	public RepositorySession openSession() throws RepositoryServiceException,
			UncheckedIOException {
		// openSession(String) taking a resource driver name should be used instead.
		throw new UnsupportedOperationException();		
	}

	public RepositorySession openSession(String resourceDriverName) 
			throws FIException,	UncheckedIOException {
		// Each call gets a session from the driver manager and wraps it in a new
		// FIRepositorySession tied to this factory.
		return new FIRepositorySession(this, getResourceDriverManager().getSession(resourceDriverName));
	}
	
	public void shutdown() {
	}

	public boolean supportVersioning() {
		return true;
	}
	
	public boolean supportSmartCheckin() {
		return false;
	}
	
	public DataSource getDataSourceVersioned(Binder binder, DefinableEntity entry, 
			String relativeFilePath, String versionName, Boolean isEncrypted, byte[] encryptionKey,
			FileTypeMap fileMap) throws RepositoryServiceException, UncheckedIOException {
		// The data source keeps the binder, entry, path, version name and encryption settings, and
		// is bound to this factory instance.
		return new FIRepositoryDataSource(binder, entry, relativeFilePath, versionName, 
				isEncrypted, encryptionKey, fileMap);
	}

	/**
	 * This class is inner and non-static so its constructor can pass the enclosing factory to the
	 * parent data source.
	 */
	public class FIRepositoryDataSource extends AbstractFIRepositorySessionFactoryAdapter.AbstractFIRepositoryDataSource {
		public FIRepositoryDataSource(Binder binder, DefinableEntity entry,
				String relativeFilePath, String versionName, Boolean isEncrypted,
				byte[] encryptionKey, FileTypeMap fileMap) {
			super(FIRepositorySessionFactoryAdapterImpl.this, binder, entry, relativeFilePath, versionName,
					isEncrypted, encryptionKey, fileMap);
		}
	}
}
