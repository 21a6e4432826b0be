// Stand-in for an authenticated ACL resource driver the host hands in (another plug-in driver): a local directory.
package org.kablink.teaming.fi.connection.auth;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.InitializeException;
import org.kablink.teaming.fi.auth.AuthException;
import org.kablink.teaming.fi.auth.AuthInfo;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.fi.connection.acl.AclItemPermissionMapper;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMapper;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;
import org.kablink.teaming.fi.connection.acl.ResourceChange;
import org.kablink.teaming.fi.connection.acl.ResourceItem;

import com.novell.teaming.fi.connection.cloudfolders.CommonAccessAclItemPermissionMapper;
import com.novell.teaming.fi.connection.cloudfolders.CommonAccessAclItemPrincipalMapper;
import com.novell.teaming.fi.connection.file.FileResourceDriver;
import com.novell.teaming.fi.connection.impl.AbstractAuthAclResourceDriver;
import com.novell.teaming.fi.connection.impl.AbstractAuthAclResourceSession;

/**
 * Files under the root path, read and written through a FileResourceDriver. A session opens only with
 * auth info this driver issued (retrieveAuthInfo); other auth info is refused. Owners are "dbid" principals, so
 * the Common Access mappers serve it.
 */
public class DirectoryAuthAclResourceDriver extends AbstractAuthAclResourceDriver {

	private final FileResourceDriver files = new FileResourceDriver();
	private final AclItemPermissionMapper permissionMapper = new CommonAccessAclItemPermissionMapper();
	private final AclItemPrincipalMapper principalMapper = new CommonAccessAclItemPrincipalMapper();

	/** The auth info of one user, by uuid. */
	public static class DirectoryAuthInfo extends AuthInfo {
		private final String uuid;

		DirectoryAuthInfo(String uuid) {
			this.uuid = uuid;
		}

		@Override
		public String toString() {
			return "{uuid=" + uuid + "}";
		}
	}

	@Override
	public void initialize() throws InitializeException, UncheckedIOException {
		files.setName(getName());
		files.setRootPath(getRootPath());
		files.initialize();
	}

	@Override
	public AclItemPermissionMapper getAclItemPermissionMapper() {
		return permissionMapper;
	}

	@Override
	public AclItemPrincipalMapper getAclItemPrincipalMapper() {
		return principalMapper;
	}

	@Override
	public String getRegisteredRoleTypeName() {
		return "filr";
	}

	@Override
	public AuthInfo retrieveAuthInfo(String uuid) throws FIException, UncheckedIOException {
		if (uuid == null)
			throw new FIException("fi.error.auth.no.uuid", getName());
		return new DirectoryAuthInfo(uuid);
	}

	@Override
	public AclResourceSession openSessionWithAuth(AuthInfo authInfo) throws AuthException, FIException, UncheckedIOException {
		if (!(authInfo instanceof DirectoryAuthInfo))
			throw new AuthException("Auth info " + authInfo + " was not issued by driver " + getName());
		return new Session(this, files.openSession());
	}

	/** Every call on the resource goes to a file session. */
	static class Session extends AbstractAuthAclResourceSession {
		private final ResourceSession files;

		Session(DirectoryAuthAclResourceDriver driver, ResourceSession files) {
			super(driver);
			this.files = files;
		}

		public String getPath() { return files.getPath(); }
		public String getHandle() { return files.getHandle(); }
		public String getName() { return files.getName(); }
		public void close() { files.close(); }
		public long lastModified() { return files.lastModified(); }
		public boolean exists() { return files.exists(); }
		public boolean isDirectory() { return files.isDirectory(); }
		public InputStream readFile() { return files.readFile(); }
		public void writeFile(InputStream in, long size, Long lastModTime) { files.writeFile(in, size, lastModTime); }
		public void createDirectory() { files.createDirectory(); }
		public void delete() { files.delete(); }
		public String[] listNames() { return files.listNames(); }
		public long getContentLength() { return files.getContentLength(); }

		public ResourceSession setPath(String resourcePath, String resourceHandle, Boolean isDir) {
			files.setPath(resourcePath, resourceHandle, isDir);
			return this;
		}

		public ResourceSession setPath(String parentResourcePath, String parentResourceHandle, String childResourceName,
				String childResourceHandle, Boolean isDir) {
			files.setPath(parentResourcePath, parentResourceHandle, childResourceName, childResourceHandle, isDir);
			return this;
		}

		public void move(String targetDirectoryResourcePath, String targetDirectoryResourceHandle, String targetName) {
			files.move(targetDirectoryResourcePath, targetDirectoryResourceHandle, targetName);
		}

		/** The directory or file at the path, with the tree's owner. */
		public ResourceItem getResource(boolean includeAclInfo, boolean includeOwnerInfo) {
			if (isDirectory())
				return ResourceItem.directory(getPath(), isAclInherited(), getOwnerPrincipalId(), getOwnerPrincipalIdType());
			return ResourceItem.file(getPath(), lastModified(), getContentLength(), isAclInherited(),
					getOwnerPrincipalId(), getOwnerPrincipalIdType());
		}

		/** No change log is kept: null. */
		public SortedSet<ResourceChange> getChangesSince(long timestamp, int maxResults) {
			return null;
		}

		/** The children in name order; null when the path is not a directory. */
		protected List<ResourceItem> getChildrenWithoutAcl(boolean directoryOnly) {
			String[] names = files.listNames();
			if (names == null)
				return null;
			String parent = files.getPath();
			List<ResourceItem> children = new ArrayList<ResourceItem>();
			ResourceSession child = ((DirectoryAuthAclResourceDriver) driver).files.openSession();
			for (String name : names) {
				child.setPath(parent, name);
				if (child.isDirectory())
					children.add(ResourceItem.directory(child.getPath(), null, null, null));
				else if (!directoryOnly)
					children.add(ResourceItem.file(child.getPath(), child.lastModified(), child.getContentLength()));
			}
			return children;
		}
	}
}
