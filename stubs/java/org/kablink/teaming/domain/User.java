// Stand-in for the host application's User (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.MapKeyColumn;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@DiscriminatorValue("user")
public class User extends Principal {

	/** The internal id of each zone's own administrator account, the zone's super user. */
	public static final String SUPER_USER_INTERNALID = "402883b90d0de1f3010d0df5582b000b";

	private String password;
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@CollectionTable(name = "SS_CustomAttributes")
	@MapKeyColumn(name = "attributeName")
	@Column(name = "attributeValue", length = 4000)
	private Map<String, String> customAttributes = new HashMap<String, String>();

	public boolean isSuper() {
		return SUPER_USER_INTERNALID.equals(getInternalId());
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The attribute of that name, or null when the user has none. */
	public CustomAttribute getCustomAttribute(String name) {
		if (!customAttributes.containsKey(name))
			return null;
		return new CustomAttribute(name, customAttributes.get(name));
	}

	/** Sets (a null value removes) the attribute of that name; values are kept as text. */
	public void addCustomAttribute(String name, Object value) {
		if (value == null)
			customAttributes.remove(name);
		else
			customAttributes.put(name, value.toString());
	}
}
