// Stand-in for the host application's WriteEntryDataException (not in this repository): only the members this project uses.
package org.kablink.teaming.module.binder.impl;

/**
 * Checked: entry data that could not be written.
 */
public class WriteEntryDataException extends Exception {
}
