// Stand-in for the host application's EmptyInputData (not in this repository): input data that holds no value.
package org.kablink.teaming.module.shared;

import java.util.Date;

import org.kablink.teaming.domain.Description;
import org.kablink.teaming.domain.Event;
import org.kablink.teaming.survey.Survey;

public class EmptyInputData implements InputDataAccessor {

	private boolean fieldsOnly = false;

	public String getSingleValue(String key) {
		return null;
	}

	public Date getDateValue(String key) {
		return null;
	}

	public Event getEventValue(String key, boolean hasDuration, boolean hasRecurrence) {
		return null;
	}

	public Survey getSurveyValue(String key) {
		return null;
	}

	public Description getDescriptionValue(String key) {
		return null;
	}

	public String[] getValues(String key) {
		return null;
	}

	public boolean exists(String key) {
		return false;
	}

	public Object getSingleObject(String key) {
		return null;
	}

	public int getCount() {
		return 0;
	}

	public void setFieldsOnly(Boolean fieldsOnly) {
		this.fieldsOnly = fieldsOnly;
	}

	public boolean isFieldsOnly() {
		return fieldsOnly;
	}
}
