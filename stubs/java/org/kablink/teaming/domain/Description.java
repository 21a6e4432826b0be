// Stand-in for the host application's Description (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

public class Description {

	private String text;

	public Description(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
