package com.novell.teaming.fi.connection.famt;

import com.novell.teaming.fi.connection.impl.AbstractAclItemPermissionMapper;

import org.kablink.teaming.fi.connection.acl.AclItemPermissionMappingException;

/**
 * Teaming's FAMT implementation of AclItemPermissionMapper.
 * 
 * This implementation maps the three permission names used by the driver ("write" for editor, "read" for viewer, and
 * "owner" for contributor) to three Vibe role names ("FilrContributor", "FilrEditor", and "FilrViewer").
 */
public class FamtAclItemPermissionMapper extends AbstractAclItemPermissionMapper {
    /**
     * These three names are the whole accepted set. Anything else, including null, is rejected by
     * both conversions.
     */
    public final static String CONTRIBUTOR = "owner";
    public final static String VIEWER = "read";
    public final static String EDITOR = "write";

    @Override
    protected String toVibeRoleName(String permissionName) throws AclItemPermissionMappingException {
        // Comparing constant-first keeps a null argument on the exception path instead of a
        // NullPointerException.
        if (CONTRIBUTOR.equals(permissionName)) {
            return "__role.FilrContributor";
            
        } else if (VIEWER.equals(permissionName)) {
            return "__role.FilrViewer";
            
        } else if (EDITOR.equals(permissionName)) {
            return "__role.FilrEditor";

        } else
            throw new AclItemPermissionMappingException("Illegal permission name '" + permissionName + "'");
    }

    
    /**
     * Inverse of toVibeRoleName, so each of the three names round-trips unchanged.
     */
    public String toPermissionName(String vibeRoleName) throws AclItemPermissionMappingException {
        if ("__role.FilrContributor".equals(vibeRoleName))
            return CONTRIBUTOR;
        
        else if ("__role.FilrViewer".equals(vibeRoleName))
            return VIEWER;
        
        else if ("__role.FilrEditor".equals(vibeRoleName))
            return EDITOR;
        
        else
            throw new AclItemPermissionMappingException("There is no permission that maps to the Vibe role '" + vibeRoleName + "'");
    }

}
