// Stand-in for the host application's AllModulesInjected (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import org.kablink.teaming.module.binder.BinderModule;
import org.kablink.teaming.module.folder.FolderModule;

public interface AllModulesInjected {
	public BinderModule getBinderModule();

	public FolderModule getFolderModule();
}
