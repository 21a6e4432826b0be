// Stand-in for the host application's EmptyInputData (not in this repository): input data that holds no value.
package org.kablink.teaming.module.shared;

public class EmptyInputData implements InputDataAccessor {

	public String getSingleValue(String key) {
		return null;
	}
}
