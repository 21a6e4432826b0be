// Stand-in for the host application's AuthInfo (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.auth;

/**
 * What a driver needs to open an authenticated session; the drivers define what it carries.
 */
public class AuthInfo {
}
