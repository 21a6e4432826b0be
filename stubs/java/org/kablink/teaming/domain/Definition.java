// Stand-in for the host application's Definition (an XML definition of a form or view; not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

@Entity
@Table(name = "SS_Definitions")
public class Definition {

	@Id
	private String id = UUID.randomUUID().toString().replace("-", "");
	private Long zoneId;
	private String name;
	private String title;
	@Lob
	@Column(name = "xmlDefinition")
	private String xmlDefinition;
	@Embedded
	private HistoryStamp creation;
	@Embedded
	private HistoryStamp modification;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The definition document, parsed from the stored XML, or null when there is none. */
	public Document getDefinition() {
		if (xmlDefinition == null)
			return null;
		try {
			return DocumentHelper.parseText(xmlDefinition);
		} catch (DocumentException e) {
			throw new IllegalStateException("Definition " + id + " holds malformed XML", e);
		}
	}

	public void setDefinition(Document document) {
		this.xmlDefinition = document == null ? null : document.asXML();
	}
}
