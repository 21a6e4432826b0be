// Stand-in for the host application's RelevanceUtils (not in this repository): only the members this project uses.
package org.kablink.teaming.relevance.util;

public class RelevanceUtils {

	/**
	 * The form in which a relevance UUID is indexed in the text of an attachment: without its
	 * hyphens, lower case, so an analyzer keeps it as one term.
	 */
	public static String getSearchableUUID(String relevanceUUID) {
		return relevanceUUID.replace("-", "").toLowerCase();
	}
}
