// Stand-in for the host application's InputDataAccessor (not in this repository): only the members this project uses.
package org.kablink.teaming.module.shared;

/** Read access to the named values of a form or of imported data. */
public interface InputDataAccessor {

	public String getSingleValue(String key);
}
