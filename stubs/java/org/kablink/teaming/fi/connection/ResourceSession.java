// Stand-in for the host application's ResourceSession (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection;

import java.io.InputStream;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;

/**
 * A session on one resource driver, pointed at one resource path at a time by setPath. Besides the
 * forms the sessions implement, it has the older forms some callers use (setPath without handles,
 * writeFile without size, move without handle, getDriver); AbstractResourceSession joins them.
 */
public interface ResourceSession {

	public String getPath();

	public String getHandle();

	public String getName();

	public ResourceSession setPath(String resourcePath, String resourceHandle, Boolean isDir)
			throws UncheckedIOException;

	public ResourceSession setPath(String parentResourcePath, String parentResourceHandle,
			String childResourceName, String childResourceHandle, Boolean isDir) throws UncheckedIOException;

	public ResourceSession setPath(String resourcePath) throws UncheckedIOException;

	public ResourceSession setPath(String parentResourcePath, String childResourceName) throws UncheckedIOException;

	public void close();

	public long lastModified() throws FIException, UncheckedIOException, IllegalStateException;

	public boolean exists() throws FIException, UncheckedIOException, IllegalStateException;

	public boolean isDirectory() throws FIException, UncheckedIOException, IllegalStateException;

	public InputStream readFile() throws FIException, UncheckedIOException, IllegalStateException;

	public void writeFile(InputStream in, long size, Long lastModTime)
			throws FIException, UncheckedIOException, IllegalStateException;

	public void writeFile(InputStream in) throws FIException, UncheckedIOException, IllegalStateException;

	public void createDirectory() throws FIException, UncheckedIOException, IllegalStateException;

	public void delete() throws FIException, UncheckedIOException, IllegalStateException;

	public String[] listNames() throws FIException, IllegalStateException;

	public long getContentLength() throws FIException, IllegalStateException;

	public void move(String targetDirectoryResourcePath, String targetDirectoryResourceHandle, String targetName)
			throws FIException, IllegalStateException;

	public void move(String targetDirectoryResourcePath, String targetName) throws FIException, IllegalStateException;

	public ResourceDriver getResourceDriver();

	public ResourceDriver getDriver();
}
