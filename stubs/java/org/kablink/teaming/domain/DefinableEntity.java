// Stand-in for the host application's DefinableEntity (base of binders and entries; not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.Embedded;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.dom4j.Document;
import org.kablink.teaming.domain.EntityIdentifier.EntityType;

@MappedSuperclass
public abstract class DefinableEntity {

	@Id
	@GeneratedValue
	private Long id;
	private Long zoneId;
	private String title;
	private boolean deleted;
	@ManyToOne
	private Definition entryDef;
	@Embedded
	private HistoryStamp creation;
	@Embedded
	private HistoryStamp modification;

	public Long getId() {
		return id;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Definition getEntryDef() {
		return entryDef;
	}

	public void setEntryDef(Definition entryDef) {
		this.entryDef = entryDef;
	}

	/** The parsed definition document of this entity's definition, or null without one. */
	public Document getEntryDefDoc() {
		return entryDef == null ? null : entryDef.getDefinition();
	}

	public HistoryStamp getCreation() {
		return creation;
	}

	public void setCreation(HistoryStamp creation) {
		this.creation = creation;
	}

	public void setModification(HistoryStamp modification) {
		this.modification = modification;
	}

	public abstract EntityType getEntityType();
}
