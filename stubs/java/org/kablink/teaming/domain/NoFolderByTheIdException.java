// Stand-in for the host application's NoFolderByTheIdException (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

public class NoFolderByTheIdException extends NoBinderByTheIdException {

	public NoFolderByTheIdException(Long folderId) {
		super("No folder with the id " + folderId);
	}
}
