/*
 * Read-only management view of the remote index host and RMI port.
 */
package com.novell.teaming.search.remote;

public interface RemoteLuceneSessionFactoryMBean {

	public abstract String getIndexHost();

	public abstract String getRmiPort();

}
