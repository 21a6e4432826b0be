// Stand-in for the host application's ArchiveStore (not in this repository): only the members this project uses.
package org.kablink.teaming.repository.archive;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.domain.VersionAttachment;

/**
 * Keeps copies of attachment versions; write returns the path the version was stored under.
 */
public interface ArchiveStore {

	public String write(Binder binder, DefinableEntity entity, VersionAttachment vAtt) throws UncheckedIOException;
}
