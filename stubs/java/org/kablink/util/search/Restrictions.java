// Stand-in for the host application's search Restrictions (not in this repository): only the members this project uses.
package org.kablink.util.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Restrictions {
	/** A field that must hold one of the values. */
	public static class In {
		private final String fieldName;
		private final List<String> values;

		In(String fieldName, String[] values) {
			this.fieldName = fieldName;
			this.values = Collections.unmodifiableList(Arrays.asList(values.clone()));
		}

		public String getFieldName() {
			return fieldName;
		}

		public List<String> getValues() {
			return values;
		}

		@Override
		public String toString() {
			return fieldName + " in " + values;
		}
	}

	public static In in(String fieldName, String[] values) {
		return new In(fieldName, values);
	}
}
