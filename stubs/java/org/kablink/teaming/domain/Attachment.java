// Stand-in for the host application's Attachment (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.UUID;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "SS_Attachments")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "attachmentType")
public abstract class Attachment {

	@Id
	private String id = UUID.randomUUID().toString().replace("-", "");
	@ManyToOne
	private FolderEntry owner;
	private String relevanceUUID;
	@Embedded
	private HistoryStamp modification;

	public String getId() {
		return id;
	}

	public void setOwner(FolderEntry owner) {
		this.owner = owner;
	}

	public String getRelevanceUUID() {
		return relevanceUUID;
	}

	public void setRelevanceUUID(String relevanceUUID) {
		this.relevanceUUID = relevanceUUID;
	}

	public HistoryStamp getModification() {
		return modification;
	}

	public void setModification(HistoryStamp modification) {
		this.modification = modification;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Attachment && id.equals(((Attachment) obj).getId());
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
