// Stand-in for the host application's SpringContextUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Declared as a bean of the running context, which it keeps statically for code that is not a bean.
 */
public class SpringContextUtil implements ApplicationContextAware {
	private static volatile ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext ac) throws BeansException {
		applicationContext = ac;
	}

	public static ApplicationContext getApplicationContext() {
		if (applicationContext == null)
			throw new IllegalStateException("No Spring application context is running");
		return applicationContext;
	}

	public static Object getBean(String name) {
		return getApplicationContext().getBean(name);
	}
}
