// Stand-in for the host application's AbstractFolderModuleMBean (not in this repository): only the members this project uses (none).
package org.kablink.teaming.module.folder.impl;

public interface AbstractFolderModuleMBean {
}
