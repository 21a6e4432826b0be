/*
 * Chooses which HA Lucene node serves a read, from a node list set by initialize. selectForRead
 * scans readwrite nodes in rotation, starting after the previously chosen node. It prefers nodes
 * reporting no deferred update log records, then nodes with no recent open error, then nodes with
 * no recent run error, and compareErrorTime decides what counts as recent. When no readwrite node
 * is eligible, it falls back to a writeonly node and then to any node that is not excluded,
 * logging a warning. The last chosen position is shared state, guarded by synchronization.
 */
package com.novell.teaming.search.ha;

import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.util.SPropsUtil;

public class DefaultSelector implements Selector {
	private Log logger = LogFactory.getLog(getClass());
	private List<HALuceneNode> nodes;
	/**
	 * Index of the last node returned; -1 makes the first rotation start at index 0.
	 */
	private int readNodePos = -1;
	
	@Override
	public void initialize(List<HALuceneNode> nodes) {
		// initialize must run before selectForRead, which reads nodes without a null check.
		if (nodes == null || nodes.size() == 0) throw new IllegalArgumentException("Requires at least one node");
		this.nodes = nodes;
	}

	private boolean excluded(String nodeName, Set<String> exclusionNodeNames) {
		if (exclusionNodeNames == null) return false;
		return exclusionNodeNames.contains(nodeName);
	}
	
	@Override
	public synchronized HALuceneNode selectForRead(Set<String> exclusionNodeNames) {
		HALuceneNode node;
		int selPos, size = nodes.size();

		Integer bestPos = null;
		Long bestOpenErrorTime = null;
		Long bestRunErrorTime = null;
		boolean bestNdul = true;
		for (int pos = 0; pos < size; ++pos) {
			// With 3 nodes and readNodePos 1, positions are visited in the order 2, 0, 1, so a tie
			// goes to the node that follows the last one used.
			selPos = (readNodePos + 1 + pos) % size;
			node = nodes.get(selPos);
			if (excluded(node.getName(), exclusionNodeNames)) continue;
			if (!node.getAccessMode().equals("readwrite")) continue;
			if (bestPos == null) {
				bestPos = selPos;
				bestNdul = node.getNoDeferredUpdateLogRecords();
				bestOpenErrorTime = node.getLastOpenErrorTime();
				bestRunErrorTime = node.getLastRunErrorTime();
				continue;
			}
			// A node without the flag never displaces a best that has it, and a node with the flag
			// always displaces a best without it.
			if (bestNdul) {
				if (!node.getNoDeferredUpdateLogRecords()) continue;
			} else {
				if (node.getNoDeferredUpdateLogRecords()) {
					bestPos = selPos;
					bestNdul = true;
					bestOpenErrorTime = node.getLastOpenErrorTime();
					bestRunErrorTime = node.getLastRunErrorTime();
					continue;
				}
			}
			// Look at error history
			// First examine open error time
			int openCompare;
			{	
				Long openErrorTime = node.getLastOpenErrorTime();
				openCompare = compareErrorTime(bestOpenErrorTime, "best", openErrorTime, node.getName());
				// A positive result means the current best has a more recent open error than this
				// node, so this node takes over; a negative result keeps the best and skips the
				// run error check.
				if (openCompare > 0) {
					bestPos = selPos;
					bestOpenErrorTime = openErrorTime;
					bestRunErrorTime = node.getLastRunErrorTime();
					continue;
				}
			}
			// Now examine run error time
			if (openCompare >= 0) {
				Long runErrorTime = node.getLastRunErrorTime();
				int runCompare = compareErrorTime(bestRunErrorTime, "best", runErrorTime, node.getName());
				if (runCompare > 0) {
					bestPos = selPos;
					bestRunErrorTime = runErrorTime;
					continue;
				}
			}
		}
		
		if (bestPos != null) {
			readNodePos = bestPos;
			return nodes.get(bestPos);
		}
		
		// Give preference to write only node
		for (int pos = 0; pos < size; ++pos) {
			// The fallback scans start at index 0 rather than at the rotation point, so the
			// eligible node with the lowest index wins.
			selPos = pos;
			node = nodes.get(selPos);
			if (excluded(node.getName(), exclusionNodeNames)) continue;
			if (node.getAccessMode().equals("writeonly")) {
				logger.warn("There must be at least one Lucene node allowing read access."
						+ " Go to Site Administration->Search Index->Nodes to configure:"
						+ " Temporarily using "
						+ node.getName()
						+ " for read instead.");
				readNodePos = selPos;
				return node;
			}
		}

		// Just select the first eligible node
		for (int pos = 0; pos < size; ++pos) {
			selPos = pos;
			node = nodes.get(selPos);
			if (excluded(node.getName(), exclusionNodeNames)) continue;
			logger.warn("There must be at least one Lucene node allowing read access."
					+ " Go to Site Administration->Search Index->Nodes to configure:"
					+ " Temporarily using "
					+ node.getName()
					+ " for read instead.");
			readNodePos = selPos;
			return node;
		}
		// Only reached when every node is excluded.
		return null;
	}

	/**
	 * Compare the error times.
	 * 
	 * A missing error time, or one older than the condone time, counts as no 
	 * recent error and ranks lowest. Two recent error times are compared by value.
	 * 
	 * @return negative if first ranks below second, zero if equal, positive if first ranks above second
	 */
	private int compareErrorTime(Long first, String name1, Long second, String name2) {
		
		// The property is read on every call, and the default of 60 gives 60000 ms. With a current
		// time of 1000000, a first of 970000 is recent and gives 1 against a null second. A first
		// of 900000 is condoned and gives -1 against a second of 980000.
		long condoneTime = SPropsUtil.getInt("lucene.ha.error.condone.time", 60)*1000L;
		long currentTime = System.currentTimeMillis();
		int result;
		if (first == null) {
			if (second == null) {
				result = 0;
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + "; " + name2 + "=" + second);
			} else if ((currentTime-second) < condoneTime) {
				result = -1;
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + "; " + name2 + "=" + second);
			} else {
				result = 0;
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + "; " + name2 + "=" + second + " (condoned)");
			}
		} else if ((currentTime-first) < condoneTime) {
			if (second == null) {
				result = 1;
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + "; " + name2 + "=" + second);
			} else if ((currentTime-second) < condoneTime) {
				// When both errors are recent, the later timestamp ranks above, so the node that
				// failed more recently loses.
				result = first.compareTo(second);
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + "; " + name2 + "=" + second);
			} else {
				result = 1;
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + "; " + name2 + "=" + second + " (condoned)");
			}
		} else {
			if (second == null) {
				result = 0;
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + " (condoned); " + name2 + "=" + second);
			} else if ((currentTime-second) < condoneTime) {
				result = -1;
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + " (condoned); " + name2 + "=" + second);
			} else {
				result = 0;
				if (logger.isTraceEnabled()) logger.trace(name1 + "=" + first + " (condoned); " + name2 + "=" + second + " (condoned)");
			}
		}
		return result;
	}
}
