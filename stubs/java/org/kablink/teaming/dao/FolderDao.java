// Stand-in for the host application's FolderDao (not in this repository): only the members this project uses, over Hibernate.
package org.kablink.teaming.dao;

import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.NoFolderByTheIdException;

public class FolderDao extends HibernateDao {

	/** The folder of that id, in that zone unless zoneId is null. */
	public Folder loadFolder(Long folderId, Long zoneId) throws NoFolderByTheIdException {
		Folder folder = execute(session -> session.get(Folder.class, folderId));
		if (folder == null || (zoneId != null && !zoneId.equals(folder.getZoneId())))
			throw new NoFolderByTheIdException(folderId);
		return folder;
	}
}
