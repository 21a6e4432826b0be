/*
 * Exposes the archive store's name and root path for JMX management.
 */
package com.novell.teaming.repository.archive.impl;

public interface ArchiveStoreImplMBean {
    public String getName();
    public String getRootPath();
}
