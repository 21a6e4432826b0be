// Stand-in for the host application's BinderProcessor (not in this repository): only the members this project uses.
package org.kablink.teaming.module.binder.processor;

import java.util.Map;

import org.kablink.teaming.domain.Binder;

/**
 * The processor that carries out a binder's core operations.
 */
public interface BinderProcessor {

	/** Deletes the binder and what it holds; deleteMirroredSource also removes a mirrored resource. */
	void deleteBinder(Binder binder, boolean deleteMirroredSource, Map options);
}
