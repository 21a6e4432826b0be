// Stand-in for the host application's Group (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@DiscriminatorValue("group")
public class Group extends Principal {

	/** Users and groups directly in this group. */
	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "SS_GroupMembers")
	private Set<Principal> members = new HashSet<Principal>();

	public Set<Principal> getMembers() {
		return members;
	}
}
