// Stand-in for the host application's InputDataAccessor (not in this repository): only the members this project uses.
package org.kablink.teaming.module.shared;

import java.util.Date;

import org.kablink.teaming.domain.Description;
import org.kablink.teaming.domain.Event;
import org.kablink.teaming.survey.Survey;

/** Read access to the named values of a form or of imported data. */
public interface InputDataAccessor {

	public String getSingleValue(String key);

	public Date getDateValue(String key);

	public Event getEventValue(String key, boolean hasDuration, boolean hasRecurrence);

	public Survey getSurveyValue(String key);

	public Description getDescriptionValue(String key);

	public String[] getValues(String key);

	public boolean exists(String key);

	public Object getSingleObject(String key);

	public int getCount();

	public void setFieldsOnly(Boolean fieldsOnly);

	public boolean isFieldsOnly();
}
