package com.novell.teaming.search.ha;

/**
 * Management view of the nodes, giving one info string per node in node order.
 */
public interface HALuceneSessionFactoryMBean {
	
	/*
	 * This method returns an array that contains 
	 * the information of each node formatted as a string
	 */
	String[] getNodesInfo();
}
