/*
 * Authenticates username/password logins against the local user store, while also accepting
 * passwords carried over from a migrated system. setZoneName reads the migration field name from
 * properties and, if one is set, loads a MigrationPasswordHash by reflection; setZoneName must run
 * before authenticate, or the hash stays null and every login takes the normal path. When a user
 * has a non-empty migrated-password custom attribute, the supplied password is hashed and compared
 * with it instead. A successful migrated login produces a token marked TRUE, and that token's
 * synchDone clears the attribute, so later logins use the normal check.
 */
package com.novell.teaming.spring.security;

import com.novell.teaming.migration.MigrationPasswordHash;

import java.util.HashMap;
import java.util.Map;

import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.CustomAttribute;
import org.kablink.teaming.domain.NoUserByTheNameException;
import org.kablink.teaming.domain.NoWorkspaceByTheNameException;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.module.profile.ProfileModule;
import org.kablink.teaming.runas.RunasCallback;
import org.kablink.teaming.runas.RunasTemplate;
import org.kablink.teaming.security.authentication.PasswordDoesNotMatchException;
import org.kablink.teaming.security.authentication.UserAccountNotActiveException;
import org.kablink.teaming.security.authentication.UserDoesNotExistException;
import org.kablink.teaming.spring.security.SynchNotifiableAuthentication;
import org.kablink.teaming.spring.security.ZoneAwareLocalAuthenticationProviderImpl;
import org.kablink.teaming.util.ReflectHelper;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.SpringContextUtil;
import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.security.userdetails.UsernameNotFoundException;

public class MigrationAwareZoneAwareLocalAuthenticationProvider extends ZoneAwareLocalAuthenticationProviderImpl {

    private String migrationPasswordFieldName;
    private MigrationPasswordHash migrationPasswordHash;

    @Override
    public void setZoneName(String zoneName) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        super.setZoneName(zoneName);
        // A null or empty property value leaves migrationPasswordHash unset, which turns off the
        // migration path in authenticate.
        migrationPasswordFieldName = SPropsUtil.getString("migration.password.field.name", null);
        if (migrationPasswordFieldName != null && !migrationPasswordFieldName.equals("")) {
            String migrationPasswordHashClassName = SPropsUtil.getString("migration.password.hash.class", "com.novell.teaming.migration.forum.ForumMigrationPasswordHash");
            // newInstance needs a public no-argument constructor; loading or instantiation
            // failures escape through the declared exceptions.
            migrationPasswordHash = (MigrationPasswordHash) ReflectHelper.classForName(migrationPasswordHashClassName).newInstance();

        }
    }

    /**
     * Returns an Authentication or throws. The user is fetched first, so an unknown name fails as
     * UsernameNotFoundException even when the migration path is on.
     */
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        if (migrationPasswordHash != null) {
            try {
                User user = retrieveUser(zoneName, authentication.getName());
                String migratedStoredPassword = getMigratedStoredPasswordValue(user, migrationPasswordFieldName);
                // An absent attribute, a null value or an empty string all mean no pending
                // migrated password, including after synchDone has cleared it.
                if (migratedStoredPassword == null || migratedStoredPassword.equals("")) {
                    return doAuthenticate(authentication);
                } else  {
                    // The stored value goes to the hash together with the supplied password, and
                    // the result must equal the stored string exactly. A null password hashes to
                    // null and so always fails the comparison.
                    String migrationHashedCredentials = migrationHashPassword((String) authentication.getCredentials(), migratedStoredPassword);
                    if (migratedStoredPassword.equals(migrationHashedCredentials)) {
                        // synchDone clears the migrated field only when its extraInfo is
                        // Boolean.TRUE, the value passed here.
                        return outputAuthentication(authentication, user, Boolean.TRUE);
                    } else {
                        throw new BadCredentialsException("Bad credentials", new PasswordDoesNotMatchException("Migrated password does not match for user [" + zoneName + "," + authentication.getName() + "]"));
                    }
                }
            } catch (UserDoesNotExistException e) {
                throw new UsernameNotFoundException("No such user", e);
            } catch (UserAccountNotActiveException e) {
                // Account-state failures are reported as not-found rather than as a credentials
                // error.
                throw new UsernameNotFoundException("User account disabled or deleted", e);
            }
        } else {
            return doAuthenticate(authentication);
        }
    }

    public boolean supports(Class authentication) {
        // Accepts UsernamePasswordAuthenticationToken and any subclass of it.
        return (UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication));
    }

    public static class MigrationAwareSynchNotifiableAuthentication extends UsernamePasswordAuthenticationToken
            implements SynchNotifiableAuthentication  {

        /**
         * The fields are transient, so a serialized and restored token has them null and synchDone
         * then does nothing.
         */
        private transient User user;
        private transient Object extraInfo;
        private transient MigrationPasswordHash migrationPasswordHash;
        private transient String migrationPasswordFieldName;

        public MigrationAwareSynchNotifiableAuthentication(Object principal, Object credentials,
                                                           GrantedAuthority[] authorities, User user, Object extraInfo, MigrationPasswordHash migrationPasswordHash,
                                                           String migrationPasswordFieldName) {
            super(principal, credentials, authorities);

            this.user = user;
            this.extraInfo = extraInfo;
            this.migrationPasswordHash = migrationPasswordHash;
            this.migrationPasswordFieldName = migrationPasswordFieldName;
        }

        public void synchDone() {
            // Writing an empty string, rather than removing the attribute, is enough: authenticate
            // treats an empty value as no migrated password.
            if (migrationPasswordHash != null && Boolean.TRUE.equals(extraInfo)) {
                Map mods = new HashMap();
                // clear the migrated password after a successful migrated login
                mods.put(migrationPasswordFieldName, "");

                getProfileModule().modifyUserFromPortal(user, mods, null);
            }
        }


    }

    protected UsernamePasswordAuthenticationToken newUsernamePasswordAuthenticationToken(User
                                                                                                 user, Object extraInfo, Object principal, Object credentials, GrantedAuthority[] authorities) {

        // Copies the provider's migration settings into each token, so synchDone can work without
        // a reference back to the provider.
        return new MigrationAwareSynchNotifiableAuthentication(principal, credentials, authorities, user, extraInfo, migrationPasswordHash, migrationPasswordFieldName);
    }

    private String migrationHashPassword(String password, String storedPassword) throws AuthenticationException {
        if (password == null) return null;

        try {
            // Any exception from the hash implementation is turned into BadCredentialsException,
            // so a hashing failure looks like a wrong password.
            return this.migrationPasswordHash.hashPassword(password, storedPassword);
        } catch (Exception e) {
            throw new BadCredentialsException("Bad credentials", e);
        }
    }

    private String getMigratedStoredPasswordValue(User user, String migrationPasswordFieldName) {
        CustomAttribute passwordAttr = user.getCustomAttribute(migrationPasswordFieldName);
        if (passwordAttr == null) return null;
        Object value = passwordAttr.getValue();
        if (value == null) return null;
        // The attribute value may be any object; its toString form is what gets compared with the
        // hashed credentials.
        return value.toString();
    }

    private User retrieveUser(final String zoneName, final String username) throws UserDoesNotExistException {

        // look up the user as the zone admin
        return (User) RunasTemplate.runasAdmin(new RunasCallback() {
            public Object doAs() {
                try {
                    return getProfileDao().findUserByName(username, zoneName);
                } catch (NoWorkspaceByTheNameException e) {
                    // A missing workspace and a missing user both become the same
                    // UserDoesNotExistException message.
                    throw new UserDoesNotExistException("Authentication failed: Unrecognized user [" + zoneName + "," + username + "]", e);
                } catch (NoUserByTheNameException e) {
                    throw new UserDoesNotExistException("Authentication failed: Unrecognized user [" + zoneName + "," + username + "]", e);
                }
            }
        }, zoneName);
    }

    private static ProfileDao getProfileDao() {
        // The bean is looked up in the Spring context on each call rather than cached in a field.
        return (ProfileDao) SpringContextUtil.getBean("profileDao");
    }

    private static ProfileModule getProfileModule() {
        return (ProfileModule) SpringContextUtil.getBean("profileModule");
    }
}
