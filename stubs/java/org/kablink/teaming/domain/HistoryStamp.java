// Stand-in for the host application's HistoryStamp (who did something, and when; not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class HistoryStamp {

	@ManyToOne
	private Principal principal;
	@Temporal(TemporalType.TIMESTAMP)
	private Date date;

	public HistoryStamp() {
	}

	public HistoryStamp(Principal principal, Date date) {
		this.principal = principal;
		this.date = date;
	}

	public Principal getPrincipal() {
		return principal;
	}

	public Date getDate() {
		return date;
	}
}
