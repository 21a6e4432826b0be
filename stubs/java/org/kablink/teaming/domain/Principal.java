// Stand-in for the host application's Principal (base of users and groups; not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity
@Table(name = "SS_Principals")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "principalType")
public abstract class Principal {

	@Id
	@GeneratedValue
	private Long id;
	private Long zoneId;
	private String name;
	/** Reserved principals (admin, everyone, file sync agent, ...) are known by this id within their zone. */
	private String internalId;
	private boolean deleted;
	private boolean disabled;
	/** LDAP distinguished name. */
	private String foreignName;
	private String typelessDN;
	private String objectSid;
	private String domainName;
	private String samAccountName;
	@Embedded
	private IdentityInfo identityInfo = new IdentityInfo();

	public Long getId() {
		return id;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public String getForeignName() {
		return foreignName;
	}

	public void setForeignName(String foreignName) {
		this.foreignName = foreignName;
	}

	public void setTypelessDN(String typelessDN) {
		this.typelessDN = typelessDN;
	}

	public void setObjectSid(String objectSid) {
		this.objectSid = objectSid;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getSamAccountName() {
		return samAccountName;
	}

	public void setSamAccountName(String samAccountName) {
		this.samAccountName = samAccountName;
	}

	public IdentityInfo getIdentityInfo() {
		if (identityInfo == null)
			identityInfo = new IdentityInfo();
		return identityInfo;
	}

	public void setIdentityInfo(IdentityInfo identityInfo) {
		this.identityInfo = identityInfo;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Principal) || id == null)
			return false;
		return id.equals(((Principal) obj).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return name + "(" + id + ")";
	}
}
