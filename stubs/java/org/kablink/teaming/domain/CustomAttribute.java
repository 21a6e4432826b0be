// Stand-in for the host application's CustomAttribute (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

public class CustomAttribute {

	private final String name;
	private final Object value;

	public CustomAttribute(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
