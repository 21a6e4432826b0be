// Stand-in for the host application's ResourceDriverConfig (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

public class ResourceDriverConfig {

	public enum ChangeDetectionMechanism {
		none,
		log
	}

	private ChangeDetectionMechanism changeDetectionMechanism = ChangeDetectionMechanism.none;

	public ChangeDetectionMechanism getChangeDetectionMechanism() {
		return changeDetectionMechanism;
	}

	public void setChangeDetectionMechanism(ChangeDetectionMechanism changeDetectionMechanism) {
		this.changeDetectionMechanism = changeDetectionMechanism;
	}
}
