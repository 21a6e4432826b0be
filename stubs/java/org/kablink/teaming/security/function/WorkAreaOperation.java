// Stand-in for the host application's WorkAreaOperation (not in this repository): only the members this project uses.
package org.kablink.teaming.security.function;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WorkAreaOperation {

	public static final WorkAreaOperation READ_ENTRIES = new WorkAreaOperation("readEntries");
	public static final WorkAreaOperation CREATE_ENTRIES = new WorkAreaOperation("createEntries");
	public static final WorkAreaOperation MODIFY_ENTRIES = new WorkAreaOperation("modifyEntries");
	public static final WorkAreaOperation DELETE_ENTRIES = new WorkAreaOperation("deleteEntries");

	/** The rights that an ACL-aware resource driver controls unless it says otherwise. */
	public static final List<WorkAreaOperation> EXTERNALLY_CONTROLLED_RIGHTS_DEFAULT_AS_LIST =
		Collections.unmodifiableList(Arrays.asList(READ_ENTRIES, CREATE_ENTRIES, MODIFY_ENTRIES, DELETE_ENTRIES));

	private final String name;

	private WorkAreaOperation(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
