/*
 * Creates Lucene sessions over a configured list of HA nodes. Reads go through a Selector that
 * chooses a node. Writes fan out through HALuceneWriteSession to all nodes, to a named subset for
 * reindexing, or to a single node for synchronization. setNodes must run before setSelector,
 * because the selector is initialized with the node list held at that moment. The Spring lifecycle
 * callbacks start and stop the static executor that write sessions share.
 */
package com.novell.teaming.search.ha;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.search.LuceneReadSession;
import org.kablink.teaming.search.LuceneSessionFactory;
import org.kablink.teaming.search.LuceneWriteSession;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class HALuceneSessionFactory implements LuceneSessionFactory,
		InitializingBean, DisposableBean, HALuceneSessionFactoryMBean {

	/**
	 * List order sets each node's position and the order of the strings returned by getNodesInfo.
	 */
	private List<HALuceneNode> nodes;
	/**
	 * Parallel to nodes, so nodeNames[i] is the name of the node at position i.
	 */
	private String[] nodeNames;
	private Selector selector;

	public void afterPropertiesSet() throws Exception {
		HALuceneWriteSession.initialize();
	}

	public void destroy() throws Exception {
		HALuceneWriteSession.destroy();
	}

	public List<HALuceneNode> getNodes() {
		return nodes;
	}

	/**
	 * Positions follow list order, so nodes [a, b, c] get positions 0, 1 and 2.
	 */
	public void setNodes(List<HALuceneNode> nodes) {
		this.nodes = nodes;

		this.nodeNames = new String[nodes.size()];
		int i = 0;
		for (HALuceneNode node : nodes) {
			this.nodeNames[i] = node.getName();
			node.setPosition(i++);
		}

	}

	public Selector getSelector() {
		return selector;
	}

	public void setSelector(Selector selector) {
		// Initialized with whatever nodes are set now, which is null if setNodes has not run yet.
		selector.initialize(this.nodes);
		this.selector = selector;
	}

	public String[] getNodeNames() {
		return nodeNames;
	}

	@Override
	public String[] getNodesInfo() {
		String[] nodesInfo = new String[this.nodes.size()];
		for (int i = 0; i < nodesInfo.length; i++) {
			nodesInfo[i] = this.nodes.get(i).infoAsString();
		}
		return nodesInfo;
	}

	@Override
	public LuceneReadSession openReadSession() throws LuceneException {
		return new HALuceneReadSession(this.selector);
	}

	@Override
	public LuceneWriteSession openWriteSession(String[] nodeNames) throws LuceneException {
	    // A null array means a normal write to every node; otherwise only the named nodes are
	    // written to.
	    if(nodeNames == null) {
	        return openWriteSessionNormal();
	    } else {
	        return openWriteSessionForReindexing(nodeNames);
	    }
	}
	
	// Request type 1: normal write
	protected LuceneWriteSession openWriteSessionNormal()
	    throws LuceneException {
        return new HALuceneWriteSession(this.nodes, HALuceneNode.REQUEST_TYPE_NORMAL);
	}

    // Request type 2: reindexing
    protected LuceneWriteSession openWriteSessionForReindexing(String[] nodeNames)
        throws LuceneException {
        return new HALuceneWriteSession(
                toNodes(nodeNames), HALuceneNode.REQUEST_TYPE_REINDEXING);
    }
	
	// Request type 3: synchronization
	public LuceneWriteSession openWriteSessionForSynchronization(String nodeName)
			throws LuceneException {
		return new HALuceneWriteSession(
				toNodes(new String[] { nodeName }), HALuceneNode.REQUEST_TYPE_SYNCH);
	}

	@Override
	public Map<String, String> getDisplayProperties() {
		// Raw empty map, so no display properties are reported.
		return Collections.EMPTY_MAP;
	}

	/**
	 * Duplicate names yield duplicate entries, so the same node would get two write sessions.
	 */
	private List<HALuceneNode> toNodes(String[] nodeNames) {
		List<HALuceneNode> list = new ArrayList<HALuceneNode>();
		for (int i = 0; i < nodeNames.length; i++) {
			list.add(toNode(nodeNames[i]));
		}

		return list;
	}

	/**
	 * Name matching ignores case and takes the first match; an unknown name throws before any
	 * write session is opened.
	 */
	private HALuceneNode toNode(String nodeName) throws IllegalArgumentException {
		for (HALuceneNode node : this.nodes) {
			if (nodeName.equalsIgnoreCase(node.getName())) {
				return node;
			}
		}
		
		throw new IllegalArgumentException("The node - " + nodeName + " - is not found"); 
	} // end toNode()
} // end HALuceneSessionFactory
