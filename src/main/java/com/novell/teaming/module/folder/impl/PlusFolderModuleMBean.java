/*
 * Declares the management interface PlusFolderModule implements, adding no members.
 */
package com.novell.teaming.module.folder.impl;

import org.kablink.teaming.module.folder.impl.AbstractFolderModuleMBean;

public interface PlusFolderModuleMBean extends AbstractFolderModuleMBean {
}
