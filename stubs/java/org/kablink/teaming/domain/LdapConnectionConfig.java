// Stand-in for the host application's LdapConnectionConfig (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SS_LdapConnectionConfig")
public class LdapConnectionConfig {

	@Id
	@GeneratedValue
	private Long id;
	private Long zoneId;
}
