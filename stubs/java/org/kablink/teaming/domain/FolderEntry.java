// Stand-in for the host application's FolderEntry (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.kablink.teaming.domain.EntityIdentifier.EntityType;

@Entity
@Table(name = "SS_FolderEntries")
public class FolderEntry extends Entry {

	@ManyToOne
	private Folder parentFolder;
	/** The entry this one replies to, or null for a top entry. */
	@ManyToOne
	private FolderEntry parentEntry;
	@OneToMany(mappedBy = "owner", fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
	@Fetch(FetchMode.SELECT)
	private Set<Attachment> attachments = new HashSet<Attachment>();

	@Override
	public EntityType getEntityType() {
		return EntityType.folderEntry;
	}

	public Folder getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(Folder parentFolder) {
		this.parentFolder = parentFolder;
	}

	public FolderEntry getParentEntry() {
		return parentEntry;
	}

	public void setParentEntry(FolderEntry parentEntry) {
		this.parentEntry = parentEntry;
	}

	public Set<Attachment> getAttachments() {
		return attachments;
	}

	public void addAttachment(Attachment attachment) {
		attachment.setOwner(this);
		attachments.add(attachment);
	}

	/** The attachment with that id, or null. */
	public Attachment getAttachment(String attachmentId) {
		for (Attachment attachment : attachments) {
			if (attachment.getId().equals(attachmentId))
				return attachment;
		}
		return null;
	}

	/** The current (not version) file attachment with that file name, or null. */
	public FileAttachment getFileAttachment(String fileName) {
		for (Attachment attachment : attachments) {
			if (attachment instanceof FileAttachment && !(attachment instanceof VersionAttachment)) {
				FileAttachment fa = (FileAttachment) attachment;
				if (fa.getFileItem() != null && fileName.equals(fa.getFileItem().getName()))
					return fa;
			}
		}
		return null;
	}
}
