// Stand-in for the host application's EntityIdentifier (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

public class EntityIdentifier {

	public enum EntityType {
		workspace,
		folder,
		template,
		folderEntry,
		user,
		group
	}
}
