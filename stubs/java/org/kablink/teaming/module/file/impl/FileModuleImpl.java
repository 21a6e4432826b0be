// Stand-in for the host application's file module (not in this repository): only the members this project uses.
package org.kablink.teaming.module.file.impl;

import java.io.InputStream;
import java.util.Map;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.module.file.FileModule;
import org.kablink.teaming.module.impl.CommonDependencyInjection;

public class FileModuleImpl extends CommonDependencyInjection implements FileModule {

	public Map<String, Long> getChildrenFileNames(Folder folder) {
		throw new UnsupportedOperationException("not yet");
	}

	public InputStream readFile(Binder binder, DefinableEntity entity, FileAttachment fa) {
		throw new UnsupportedOperationException("not yet");
	}
}
