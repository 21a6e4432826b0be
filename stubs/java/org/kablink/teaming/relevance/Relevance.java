// Stand-in for the host application's Relevance (not in this repository): only the members this project uses.
package org.kablink.teaming.relevance;

import java.io.IOException;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.kablink.teaming.domain.Attachment;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.util.AllModulesInjected;

public interface Relevance {

	public String addAttachment(Binder binder, DefinableEntity entity, Attachment att);

	public Attachment getAttachment(AllModulesInjected bs, String relevanceUUID);

	public Log getRelevanceLogger();

	public Set<Attachment> getRelevantAttachments(AllModulesInjected bs, String relevanceUUID) throws IOException;

	public void removeAttachment(Attachment att);
}
