/*
 * A Spring bean that creates remote read and write sessions aimed at one host and RMI port.
 * afterPropertiesSet fills in any missing value, first from the properties file and then from a
 * built-in default, so it must run before any session is opened. Each open call builds a new
 * session object. The host and port are also exposed through the MBean getters and through a
 * display map.
 */
package com.novell.teaming.search.remote;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.search.AbstractLuceneSessionFactory;
import org.kablink.teaming.search.LuceneReadSession;
import org.kablink.teaming.search.LuceneWriteSession;
import org.kablink.teaming.util.SPropsUtil;
import org.springframework.beans.factory.InitializingBean;

public class RemoteLuceneSessionFactory extends
		AbstractLuceneSessionFactory implements InitializingBean, RemoteLuceneSessionFactoryMBean {

	protected Log logger = LogFactory.getLog(getClass());
	
	private String indexHost;
	private String rmiPort;

	/* (non-Javadoc)
	 * @see com.novell.teaming.search.remote.RemoteLuceneSessionFactoryMBean#getIndexHost()
	 */
	@Override
	public String getIndexHost() {
		return indexHost;
	}

	public void setIndexHost(String indexHost) {
		this.indexHost = indexHost;
	}

	/* (non-Javadoc)
	 * @see com.novell.teaming.search.remote.RemoteLuceneSessionFactoryMBean#getRmiPort()
	 */
	@Override
	public String getRmiPort() {
		return rmiPort;
	}

	public void setRmiPort(String rmiPort) {
		this.rmiPort = rmiPort;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Resolution order is the bean property, then lucene.index.hostname, then localhost. An
		// empty string is treated the same as null.
		if ( (indexHost == null) || (indexHost.equals("")) ) {
			logger.debug("indexHost property unspecified in the bean definition - reading it from properties file");
			indexHost = SPropsUtil.getString("lucene.index.hostname", "");
			if (indexHost.equals("")) {
				logger.warn("indexHost unspecified in the properties file - using localhost");
				indexHost = "localhost";
			}
		}
		// If neither the bean nor the properties file sets a port, it falls back to the string
		// "1199". The port is kept as a string throughout.
		if ( (rmiPort == null) || (rmiPort.equals("")) ) {
			logger.debug("rmiPort property unspecified in the bean definition - reading it from properties file");
			rmiPort = SPropsUtil.getString("lucene.rmi.port", "");
			if (rmiPort.equals("")) {
				logger.warn("rmiPort unspecified in the properties file - using 1199");
				rmiPort = "1199";
			}
		}
	}

	public LuceneReadSession openReadSession(String indexName)
			throws LuceneException {
		// A new session is created on each call and nothing is cached here.
		return new RemoteLuceneReadSession(indexName, indexHost, rmiPort);
	}

	public LuceneWriteSession openWriteSession(String indexName)
			throws LuceneException {
		return new RemoteLuceneWriteSession(indexName, indexHost, rmiPort);
	}
	
	/**
	 * The keys are human-readable labels, and the values are whatever afterPropertiesSet left in
	 * the fields.
	 */
	public Map<String, String> getDisplayProperties() {
		HashMap map = new HashMap();
		map.put("Host", indexHost);
		map.put("RMI port", rmiPort);
		return map;
	}

}
