// Stand-in for the host application's processor manager (not in this repository): only the members this project uses.
package org.kablink.teaming.module.impl;

import java.util.HashMap;
import java.util.Map;

import org.kablink.teaming.ConfigurationException;

/**
 * The processors, by processor key (as configured: key to processor bean).
 */
public class ProcessorManager {

	private Map<String, Object> processors = new HashMap<String, Object>();

	public void setProcessors(Map<String, Object> processors) {
		this.processors = processors;
	}

	/** The processor the model's key names; a key without one is a configuration error. */
	public Object getProcessor(Object model, String processorKey) {
		Object processor = processors.get(processorKey);
		if (processor == null)
			throw new ConfigurationException("No processor " + processorKey + " for " + model);
		return processor;
	}
}
