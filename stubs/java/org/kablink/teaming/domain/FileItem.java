// Stand-in for the host application's FileItem (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.Embeddable;

@Embeddable
public class FileItem {

	private String name;

	public FileItem() {
	}

	public FileItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
