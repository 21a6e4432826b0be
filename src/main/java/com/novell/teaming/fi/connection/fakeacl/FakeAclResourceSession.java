package com.novell.teaming.fi.connection.fakeacl;

import com.novell.teaming.fi.connection.impl.AbstractAclResourceSession;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceDriver;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.fi.connection.acl.AclItem;
import org.kablink.teaming.fi.connection.acl.ResourceChange;
import org.kablink.teaming.fi.connection.acl.ResourceItem;
import org.kablink.teaming.util.SPropsUtil;

/**
 * This is a FAKE <code>ResourceSession</code> implementation that adds a fake ACL, to be used for testing purposes.
 * 
 * See FakeAclResourceDriver for related documentation.
 */
public class FakeAclResourceSession extends AbstractAclResourceSession {
    /**
     * Only used by the ACL, permission and visibility methods. Every resource operation goes to
     * the wrapped session.
     */
    private static final Log logger = LogFactory.getLog(FakeAclResourceSession.class);
    /**
     * All path, content and existence calls are delegated to this session. close() closes it as
     * well.
     */
    private ResourceSession resourceSession;
    /**
     * Picks which fake permissions apply. A null userName is treated as unrestricted: "owner"
     * permission and everything that exists is visible.
     */
    private String userName;
    /**
     * The isDir hint last passed to setPath. It stays null until then, and is also null when the
     * caller did not know the type. areVisible uses it to restore the hint exactly as given.
     */
    private Boolean pathRepresentsDirectory;

    public FakeAclResourceSession(FakeAclResourceDriver driver, ResourceSession resourceSession, String userName) {
        super(driver);
        this.resourceSession = resourceSession;
        this.userName = userName;
    }


    /**
     * Returns the fake ACL associated with the resource represented by this session. The fake ACL set contains these
     * elements:
     * 
     * o A viewer element 'fakeviewer' that is associated with the 'read' permission. o An editor element 'fakeeditor'
     * that is associated with the 'write' permission. o A contributor element 'fakeowner' that is associated with the
     * 'owner' permission. o One of these viewer elements is associated with the 'read' permission (depending on whether
     * the resource represented by this session is a file or folder): o The viewer element 'fakefolderviewer' for a
     * folder o The viewer element 'fakefileviewer' for a file.
     * 
     * @return the fake ACL
     */
    @Override
    public Set<AclItem> getAcl() {
        // Fresh sets on every call, so callers may modify the returned ACL without affecting later
        // calls.
        Set<String> viewerPrincipalIds = new HashSet<String>();
        Set<String> editorPrincipalIds = new HashSet<String>();
        Set<String> contributorPrincipalIds = new HashSet<String>();

        // Viewers
        viewerPrincipalIds.add("fakeviewer");

        // Editors
        editorPrincipalIds.add("fakeeditor");

        // Contributors
        contributorPrincipalIds.add("fakeowner");

        // "fakefolderviewer" is a reader of this folder
        if (isDirectory()) {
            viewerPrincipalIds.add("fakefolderviewer");

        } else { // "fakefileviewer" is a reader of this file
            viewerPrincipalIds.add("fakefileviewer");
        }

        Set<AclItem> acl = new HashSet<AclItem>();

        // Every entry uses principal ID type "name". The permission strings are the same three
        // that getPermissionName returns.
        acl.add(new AclItem("read", "name", viewerPrincipalIds));
        acl.add(new AclItem("write", "name", editorPrincipalIds));
        acl.add(new AclItem("owner", "name", contributorPrincipalIds));

        return acl;
    }


    /**
     * Returns the path of the resource associated with this session. This path is a driver-dependant string that is
     * used to identify the resource.
     * 
     * @return path of the resource
     */
    @Override
    public String getPath() {
        return resourceSession.getPath();
    }


    /**
     * Returns the handle of the resource associated with this session. This handle is a driver-dependant string that is
     * used to identify the resource.
     * 
     * @return handle of the resource
     */
    @Override
    public String getHandle() {
        return resourceSession.getHandle();
    }


    /**
     * Returns an implementation-dependant name associated with the resource.
     * 
     * @return name of the resource
     */
    @Override
    public String getName() {
        return resourceSession.getName();
    }


    /**
     * Sets the path of the resource associated with this session and returns the session as a convenience. This path is
     * not verified as a valid resource path.
     * 
     * @param resourcePath valid path of the resource
     * @param resourceHandle (optional) valid driver-dependant handle
     * @param isDir (optional) for folder or file resources. If null, the caller does not know what type of resource the
     *        path refers to.
     * @return resource session object
     * @throws UncheckedIOException for an I/O error
     */
    @Override
    public ResourceSession setPath(String resourcePath, String resourceHandle, Boolean isDir)
            throws UncheckedIOException {
        resourceSession.setPath(resourcePath, resourceHandle, isDir);
        // Record the hint after delegating, so a failing delegate leaves the previous hint in
        // place.
        pathRepresentsDirectory = isDir;
        return this;
    }


    /**
     * Sets the path of the resource associated with this session to a child of the given parent and returns the session
     * as a convenience. This path is not verified as a valid resource path.
     * 
     * @param parentResourcePath valid path of the parent resource
     * @param parentResourceHandle (optional) valid driver-dependant handle
     * @param childResourceName name of the child resource
     * @param childResourceHandle (optional) child handle
     * @param isDir for folder or file resources. If null, the caller does not know what type of resource the path
     *        refers to.
     * @return resource session object
     * @throws UncheckedIOException for an I/O error
     */
    @Override
    public ResourceSession setPath(String parentResourcePath, String parentResourceHandle, String childResourceName,
            String childResourceHandle, Boolean isDir) throws UncheckedIOException {
        resourceSession.setPath(parentResourcePath, parentResourceHandle, childResourceName, childResourceHandle,
            isDir);
        pathRepresentsDirectory = isDir;
        return this;
    }


    /**
     * Closes this session and releases all of the associated resources.
     */
    @Override
    public void close() {
        resourceSession.close();
    }


    /**
     * Returns the epoch time of when the resource was last modified.
     * 
     * @return last modification time
     * @throws FIException
     * @throws UncheckedIOException for an I/O error
     * @throws IllegalStateException if the resource or path does not exist
     */
    @Override
    public long lastModified() throws FIException, UncheckedIOException, IllegalStateException {
        return resourceSession.lastModified();
    }


    /**
     * Does this resource exist?
     * 
     * @return whether the resource exists
     * @throws FIException
     * @throws UncheckedIOException
     * @throws IllegalStateException
     */
    @Override
    public boolean exists() throws FIException, UncheckedIOException, IllegalStateException {
        return resourceSession.exists();
    }


    /**
     * Returns true if the resource is a directory.
     * 
     * @return whether the resource is a directory
     * @throws FIException for a FIA error
     * @throws UncheckedIOException for an unexpected I/O error
     * @throws IllegalStateException if the resource or path does not exist
     */
    @Override
    public boolean isDirectory() throws FIException, UncheckedIOException, IllegalStateException {
        return resourceSession.isDirectory();
    }


    /**
     * Reads the current resource as a file and returns an input stream for reading the underlying data. The caller is
     * responsible for closing the returned stream.
     * 
     * @return input stream for reading the contents of the resource, the stream MUST be closed
     * @throws FIException for a FIA error
     * @throws UncheckedIOException for an unexpected I/O error
     * @throws IllegalStateException if the resource or path does not exist
     */
    @Override
    public InputStream readFile() throws FIException, UncheckedIOException, IllegalStateException {
        return resourceSession.readFile();
    }


    /**
     * Creates or overwrites the file represented by the current path with the input stream's data.
     * 
     * @param in new file's data
     * @param size new file's data size
     * @param lastModTime new file's last modified date or null
     * @throws FIException for a FIA error
     * @throws UncheckedIOException for an I/O error
     * @throws IllegalStateException if the resource or path does not exist
     */
    @Override
    public void writeFile(InputStream in, long size, Long lastModTime) throws FIException, UncheckedIOException,
            IllegalStateException {
        resourceSession.writeFile(in, size, lastModTime);
    }


    /**
     * Creates a folder.
     * 
     * @throws UncheckedIOException for an unexpected I/O error
     * @throws FIException for an established FIA error
     * @throws IllegalStateException if the resource or path does not exist
     */
    @Override
    public void createDirectory() throws FIException, UncheckedIOException, IllegalStateException {
        resourceSession.createDirectory();
    }


    /**
     * Deletes a folder or file.
     * 
     * @throws FIException for a FIA error
     * @throws UncheckedIOException for an unexpected I/O error
     * @throws IllegalStateException if the resource or path does not exist
     */
    @Override
    public void delete() throws FIException, UncheckedIOException, IllegalStateException {
        resourceSession.delete();
    }


    /**
     * Returns the names of the objects within the current resource. The path to the folder is not included in the
     * names.
     * 
     * @return names of the child objects
     * @throws FIException for a FIA error
     * @throws IllegalStateException if the resource or path does not exist
     */
    @Override
    public String[] listNames() throws FIException, IllegalStateException {
        return resourceSession.listNames();
    }


    /**
     * Returns the associated resource driver.
     * 
     * @return the resource driver
     */
    @Override
    public ResourceDriver getResourceDriver() {
        return driver;
    }


    @Override
    public long getContentLength() throws FIException, IllegalStateException {
        return resourceSession.getContentLength();
    }


    @Override
    public void move(String targetDirectoryResourcePath, String targetDirectoryResourceHandle, String targetName)
            throws FIException, IllegalStateException {
        resourceSession.move(targetDirectoryResourcePath, targetDirectoryResourceHandle, targetName);
    }

    
    @Override
    public String getOwnerPrincipalId() {
        // The owner is read from the fake.acl.owner property, defaulting to "fakeeditor". It is
        // independent of the "fakeowner" contributor in getAcl.
        return SPropsUtil.getString("fake.acl.owner", "fakeeditor");
    }

    
    @Override
    public String getOwnerPrincipalIdType() {
        return "";
    }


    @Override
    public boolean isAclInherited() {
        if (isDirectory())
            // Fake folders and files always inherit from their parent
            return true;

        else
            return true;
    }


    /**
     * Lists the real children of the current folder and filters them with the FAKE ACL to allow/hide the children from
     * the current user.
     */
    @Override
    public List<ResourceItem> getChildren(boolean directoryOnly, boolean includeAclInfoForFolder,
            boolean includeAclInfoForFile, boolean includeOwnerInfo) {
        
        // A null listing is passed through as null, not turned into an empty list.
        String[] names = listNames();
        if (names == null) {
            return null;
        } else if (names.length == 0) {
            return new ArrayList<ResourceItem>();
        }
        // The loop moves this session onto each child, so the parent's path and handle are
        // captured first to return to it afterwards.
        String thisPath = getPath();
        String thisHandle = getHandle();
        ArrayList<ResourceItem> list = new ArrayList<ResourceItem>(names.length);
        
        // start with the real children ... including everything real
        for (String name : names) {
            // Null handle and null isDir, so the type of each child is asked of the wrapped
            // session.
            setPath(thisPath, thisHandle, name, null, null);
            if (isDirectory()) {
                list.add(ResourceItem.directory(thisPath, name, isAclInherited(), getOwnerPrincipalId(), getOwnerPrincipalIdType()));
            } else if (!directoryOnly) {
                list.add(ResourceItem.file(thisPath, name, lastModified(), getContentLength(), isAclInherited(), getOwnerPrincipalId(), getOwnerPrincipalIdType()));
            }
        }
        // Back on the parent, but with a null isDir hint even if one was known before the call.
        setPath(thisPath, thisHandle, null);
        
        // remove from the list based on the fake ACLs assigned to the session
        if (userName != null && !(
                userName.equals("fakeviewer")
                || userName.equals("fakeeditor")
                || userName.equals("fakeowner")
                || userName.equals("fakefileviewer"))) {
            
            // Example: children "a" (folder) and "b.txt" give ["a"] for fakefolderviewer and []
            // for an unlisted user.
            if (userName.equals("fakefolderviewer")) {
                 // this user can only read folders
                ArrayList<ResourceItem> dirOnlyList = new ArrayList<ResourceItem>();
                for (ResourceItem item : list) {
                    if (item.isDirectory())
                        dirOnlyList.add(item);
                }
                return dirOnlyList;
            }
               
            // based on the above logic, the current user has no permissions here
            list.clear();
        }
        
        // this user has permissions ... no adjustment required
        return list;
    }


    /**
     * Returns the permission name associated with a resource for the session's username. The file system's user name
     * isn't provided by the caller.
     * 
     * @param groupIds map of group IDs that the current user belongs to as follows: {"sam"=file system samaccount names,
     *        "fqdn"=file system FQDNs}
     */
    @Override
    public String getPermissionName(Map<String, List<String>> groupIds) throws FIException, UncheckedIOException {
        // Each name maps to exactly one of "read", "write", "owner" or null. fakefolderviewer on a
        // file, fakefileviewer on a folder, and any unlisted name all fall through to null.
        if (userName == null) {
            return "owner";
            
        } else if (userName.equals("fakeviewer")) {
            return "read";
            
        } else if (userName.equals("fakeeditor")) {
            return "write";
            
        } else if (userName.equals("fakeowner")) {
            return "owner";
            
        } else if (userName.equals("fakefolderviewer")) {
            // all folders are view:able, but not files
            if (isDirectory())
                return "read";
            
        } else if (userName.equals("fakefileviewer")) {
            // all files are view:able, but not folders
            if (!isDirectory())
                return "read";
        }

        return null; // permissionless
    }


    /**
     * Returns whether the resource associated with this session is visible to the session's username. The file system's
     * user name isn't provided by the caller.
     * 
     * @return whether the resource exists and is visible to the session's username
     */
    @Override
    public boolean isVisible(Map<String, List<String>> groupIds) throws FIException, UncheckedIOException {
        
        // Being visible also requires the resource to exist. For fakefolderviewer the directory
        // check runs before exists(), and a file returns false without any existence check.
        if (userName == null) {
            // everything visible
            return resourceSession.exists();
            
        } else if (userName.equals("fakeviewer")
                || userName.equals("fakeeditor")
                || userName.equals("fakeowner")) {
                
            return resourceSession.exists();
            
        } else if (userName.equals("fakefolderviewer")) {
            // all folders are view:able, but not files
            if (isDirectory())
                return resourceSession.exists();
            
        } else if (userName.equals("fakefileviewer")) {
            // everything visible
            return resourceSession.exists();
        }

        return false; // permissionless
    }


    /**
     * Returns a map telling for each of the given resource paths whether it is visible by the session's username.
     * 
     * The file system's user name isn't provided by the caller. This implementation uses multiple calls to isVisible()
     * and restores the session's path afterwards.
     * 
     * @return map of resource path to visibility
     * @throws FIException
     * @throws UncheckedIOException
     */
    @Override
    public Map<String, Boolean> areVisible(Map<String, Boolean> resourcePaths, Map<String, List<String>> groupIds)
            throws FIException, UncheckedIOException {
        HashMap<String, Boolean> result = new HashMap<String, Boolean>();
        // Path, hint and handle are saved because each lookup below repoints this session.
        String pathSaved = this.getPath(); // save the current path
        // Uses the stored hint rather than isDirectory(), so the restore passes back what the
        // caller originally gave, including null, without touching the resource.
        Boolean isDirSaved = getPathRepresentsDirectory();
        String handleSaved = this.getHandle();

        for (Map.Entry<String, Boolean> entry : resourcePaths.entrySet()) {
            // Each key is looked up with no handle, and its map value is used as the isDir hint.
            // An empty map yields an empty result, and the path is reset unchanged.
            setPath(entry.getKey(), null, entry.getValue()); // lookup each item on the current path
            result.put(entry.getKey(), isVisible(groupIds));
        }

        setPath(pathSaved, handleSaved, isDirSaved);
        return result;
    }


    /**
     * Reads a resource from the file system.
     * 
     * @param includeAclInfo Whether additional information about file systems ACLs associated with resources is
     *        included with the basic resource information.
     * @param includeOwnerInfo Whether owner information is included with the basic resource information.
     */
    @Override
    public ResourceItem getResource(boolean includeAclInfo, boolean includeOwnerInfo) throws FIException,
            UncheckedIOException {
        // Only the file branch reads the modification time and length. Both branches take the
        // owner from getOwnerPrincipalId.
        if (isDirectory()) {
            return ResourceItem.directory(getPath(), isAclInherited(), getOwnerPrincipalId(), getOwnerPrincipalIdType());
        } else {
            return ResourceItem.file(getPath(), lastModified(), getContentLength(), isAclInherited(), getOwnerPrincipalId(), getOwnerPrincipalIdType());
        }
    }


    /**
     * Gets the file system folders and files that changed since a certain time. This implementation delegates to the
     * fake driver.
     */
    @Override
    public SortedSet<ResourceChange> getChangesSince(long timestamp, int maxResults) throws FIException, UncheckedIOException {
        // The constructor only accepts a FakeAclResourceDriver, which it passes to the superclass
        // as the driver this cast relies on.
        return ((FakeAclResourceDriver) driver).getChangesSince(this.getPath(), timestamp, maxResults);
        
    }

    
    /**
     * Null if setPath was never called or was called with an unknown type.
     */
    protected Boolean getPathRepresentsDirectory() {
        return pathRepresentsDirectory;
    }
}
