// Stand-in for the host application's Function (a role; not in this repository): only the members this project uses.
package org.kablink.teaming.security.function;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SS_Functions")
public class Function {

	@Id
	@GeneratedValue
	private Long id;
	private Long zoneId;
	private String name;

	public Function() {
	}

	public Long getId() {
		return id;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public void setName(String name) {
		this.name = name;
	}
}
