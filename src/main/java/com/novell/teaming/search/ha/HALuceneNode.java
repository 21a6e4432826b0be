/*
 * Wraps one index node's LuceneSessionFactory and keeps per-index state for that node, keyed by
 * the current index name from SearchUtils.getIndexName(). The node's database record is found or
 * created lazily through the IndexNodeManager, and its id is cached per index name, so the
 * manager, name and position must be set before any method that reads the record. Read sessions
 * delegate each call and turn runtime failures into LuceneException after recording a run-error
 * time. Write sessions choose a policy by request type: normal writes fall back to the journal
 * when no session is open or a write fails, while reindexing and synch writes throw.
 */
package com.novell.teaming.search.ha;

import com.novell.teaming.search.WriteUtil;
import com.novell.teaming.search.indexnode.IndexNodeManager;
import com.novell.teaming.search.journal.JournalException;
import com.novell.teaming.search.journal.JournalManager;
import com.novell.teaming.search.remote.RemoteLuceneSessionFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.kablink.teaming.context.request.RequestContext;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.lucene.Hits;
import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.search.LuceneReadSession;
import org.kablink.teaming.search.LuceneSessionFactory;
import org.kablink.teaming.search.LuceneWriteSession;
import org.kablink.teaming.search.SearchUtils;
import org.kablink.teaming.util.NLT;

/**
 * Provides functionality for an individual node.
 */
public class HALuceneNode {
	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * Request types select the open and write policy of HANodeLuceneWriteSession; its constructor
	 * rejects any other value with IllegalArgumentException.
	 */
	static final int REQUEST_TYPE_NORMAL = 1;
	static final int REQUEST_TYPE_REINDEXING = 2;
	static final int REQUEST_TYPE_SYNCH = 3;

	private IndexNodeManager indexNodeManager;
	private JournalManager journalManager;

	/**
	 * Both error maps hold System.currentTimeMillis() values keyed by index name, so one node
	 * instance tracks failures separately for each index; a later error overwrites the earlier
	 * time.
	 */
	private ConcurrentMap<String, Long> lastOpenErrorTimes = new ConcurrentHashMap<String, Long>();
	private ConcurrentMap<String, Long> lastRunErrorTimes = new ConcurrentHashMap<String, Long>();
	/**
	 * Index name to node record id, filled on the first getIndexNodeId call for that index and
	 * never cleared.
	 */
	private ConcurrentMap<String, String> indexNodeIdMap = new ConcurrentHashMap<String, String>();

	/**
	 * origName keeps the configured case for the localized title lookup; lowerCaseName is the
	 * identity used for record lookup, journaling and log prefixes.
	 */
	private String origName;
	private String lowerCaseName;
	private LuceneSessionFactory sessionFactory;
	private int position; // position in the list of index nodes

	protected IndexNodeManager getIndexNodeManager() {
		return indexNodeManager;
	}

	public void setIndexNodeManager(IndexNodeManager indexNodeManager) {
		this.indexNodeManager = indexNodeManager;
	}

	protected JournalManager getJournalManager() {
		return journalManager;
	}

	public void setJournalManager(JournalManager journalManager) {
		this.journalManager = journalManager;
	}

	/**
	 * Indicate if the node's user mode access allows any access.
	 */
	public boolean isUserModeAccessAllowed() {
		// The record is fetched again on every call, so an access change made elsewhere takes
		// effect on the next check; any value other than "noaccess" counts as allowed.
		String userModeAccess = _getIndexNode().getUserModeAccess();
		return !userModeAccess.equals("noaccess");
	}

	/**
	 * Returns the value of the index node user mode access.
	 */
	public String getAccessMode() {
		return _getIndexNode().getUserModeAccess();
	}

	/**
	 * Returns true if the node has no deferred update log records,
	 * i.e. it is not out-of-synch.
	 */
	public boolean getNoDeferredUpdateLogRecords() {
		return _getIndexNode().getNoDeferredUpdateLogRecords();
	}

	public String getId() {
		return getIndexNodeId();
	}
	
	/**
	 * Return name of the index node in lower case.
	 */
	public String getName() {
		return lowerCaseName;
	}
	
	/**
	 * Set name of the index node.
	 */
	public void setName(String name) {
		// With a null name, origName becomes null but lowerCaseName keeps its previous value.
		this.origName = name;
		if (name != null)
			this.lowerCaseName = name.toLowerCase();
	}
	
	/**
	 * Return position of this index node in the list of index nodes.
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * Set position of this index node in the list of index nodes.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public LuceneSessionFactory getSessionFactory() {
		return sessionFactory;
	}
	
	public void setSessionFactory(LuceneSessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * Each call opens a new underlying session; an open failure is recorded as an open error and
	 * rethrown as LuceneException.
	 */
	public LuceneReadSession openReadSession() throws LuceneException {
		return new HANodeLuceneReadSession();
	}

	public LuceneWriteSession openWriteSession(int requestType) throws LuceneException {
		return new HANodeLuceneWriteSession(requestType);
	}

	private String getTitle() {
		// The message key is built from the original-case name, e.g. name "NodeA" looks up
		// "search.ha.node.NodeA"; an empty result falls back to the name itself.
		String title = NLT.get("search.ha.node."+origName,""); // Localized title
		if (title.equals(""))
			title = origName; 
		return title;
	}
	
	private Map<String,String> getDisplayProperties() {
		return sessionFactory.getDisplayProperties();
	}
	
	/**
	 * Returns null when no open error has been recorded for the current index.
	 */
	public Long getLastOpenErrorTime() {
		return lastOpenErrorTimes.get(SearchUtils.getIndexName());
	}

	public Long getLastRunErrorTime() {
		return lastRunErrorTimes.get(SearchUtils.getIndexName());
	}

	private void reportOpenError(Exception e) {
		// Only the time is kept, under the current index name.
		lastOpenErrorTimes.put(SearchUtils.getIndexName(), System.currentTimeMillis());
	}

	private void reportRunError(Exception e) {
		lastRunErrorTimes.put(SearchUtils.getIndexName(), System.currentTimeMillis());
	}

	public IndexNode getIndexNode() {
		// Title and display properties are set on the freshly fetched record each time, so callers
		// get the current localized title and factory properties.
		IndexNode indexNode = _getIndexNode();
		indexNode.setTitle(getTitle());
		indexNode.setDisplayProperties(getDisplayProperties());
		return indexNode;
	}
	
	public String infoAsString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name=").append(getName()).append(", title=").append(getTitle());
		// Host and RMI port are appended only for a remote factory, e.g. "name=node1, title=Node
		// 1, indexHost=h, rmiPort=1199".
		if (sessionFactory != null && sessionFactory instanceof RemoteLuceneSessionFactory)
			sb.append(", indexHost=").append(((RemoteLuceneSessionFactory)sessionFactory).getIndexHost()).append(", rmiPort=").append(((RemoteLuceneSessionFactory)sessionFactory).getRmiPort());
		return sb.toString();
	}

	private IndexNode _getIndexNode() {
		return getIndexNodeManager().getIndexNode(getIndexNodeId());
	}

	/**
	 * Find-or-create: if no record matches the lower-case name and index, one is created with this
	 * node's position, and its id is then cached for that index.
	 */
	private String getIndexNodeId() {
		String indexName = SearchUtils.getIndexName();
		
		String indexNodeId = indexNodeIdMap.get(indexName);
		if (indexNodeId == null) {
			IndexNode indexNode = getIndexNodeManager().findIndexNode(this.lowerCaseName, indexName);
			if (indexNode == null)
				indexNode = getIndexNodeManager().createIndexNode(this.lowerCaseName, indexName, this.position);
			
			indexNodeId = indexNode.getId();
			indexNodeIdMap.put(indexName, indexNodeId);
		}
		
		return indexNodeId;
	}

	/**
	 * Each read method records a run-error time and rethrows on any RuntimeException; because
	 * LuceneException is itself caught here, an error from the underlying session is wrapped again
	 * with the node prefix.
	 */
	class HANodeLuceneReadSession implements LuceneReadSession {
		private LuceneReadSession session;

		public HANodeLuceneReadSession() throws LuceneException {
			try {
				// On failure this.session stays unset and the constructor throws, so a half-built
				// session is never returned.
				this.session = sessionFactory.openReadSession();
			}
			catch (RuntimeException e) { 
				reportOpenError(e); 
				throw getLuceneException("Error opening read session", e);
			}
		}

		public ArrayList getSortedTitles(Query query, String sortTitleFieldName, String start, String end, int skipsize)
				throws LuceneException {
			try {
				return session.getSortedTitles(query, sortTitleFieldName, start, end, skipsize);
			}
			catch (RuntimeException e) { 
				reportRunError(e); 
				throw getLuceneException("Error executing getSortedTitles", e);
			}
		}

		public ArrayList getTags(Query query, String tag, String type) throws LuceneException {
			try {
				return session.getTags(query, tag, type);
			}
			catch (RuntimeException e) { 
				reportRunError(e); 
				throw getLuceneException("Error executing getTags", e);
			}
		}

		public ArrayList getTagsWithFrequency(Query query, String tag, String type) throws LuceneException {
			try {
				return session.getTagsWithFrequency(query, tag, type);
			}
			catch (RuntimeException e) { 
				reportRunError(e); 
				throw getLuceneException("Error executing getTagsWithFrequency", e);
			}
		}

		public Hits search(Query query) throws LuceneException {
			try {
				return session.search(query);
			}
			catch (RuntimeException e) { 
				reportRunError(e); 
				throw getLuceneException("Error executing search", e);
			}
		}

		public Hits search(Query query, int offset, int size) throws LuceneException {
			try {
				return session.search(query, offset, size);
			}
			catch (RuntimeException e) { 
				reportRunError(e); 
				throw getLuceneException("Error executing search", e);
			}
		}

		public Hits search(Query query, Sort sort) throws LuceneException {
			try {
				return session.search(query, sort);
			}
			catch (RuntimeException e) { 
				reportRunError(e); 
				throw getLuceneException("Error executing search", e);
			}
		}

		public Hits search(Query query, Sort sort, int offset, int size) throws LuceneException {
			try {
				return session.search(query, sort, offset, size);
			}
			catch (RuntimeException e) { 
				reportRunError(e); 
				throw getLuceneException("Error executing search", e);
			}
		}

		public void close() throws LuceneException {
			// Close is not wrapped, so its failures propagate without being recorded.
			session.close();
		}
	}
	
	/**
	 * Always throws rather than returning; call sites write "throw" only to satisfy the compiler.
	 * A null cause gives a message without one, e.g. "[node1:myindex] Cannot open reindexing write
	 * session: The node is out-of-synch".
	 */
	private LuceneException getLuceneException(String errorMsg, RuntimeException e) {
		if (e != null)
			throw new LuceneException(getNameString()+errorMsg, e);
		else throw new LuceneException(getNameString()+errorMsg);
	}

	private String getNameString() {
		// Prefix format "[name:index] ", with the lower-case node name and the current index name.
		return "["+getName()+":"+SearchUtils.getIndexName()+"] ";
	}

	/**
	 * Normal requests fail the caller on write errors only when the journal they fall back to fails.
	 * Reindexing and synch requests throw instead.
	 */
	class HANodeLuceneWriteSession implements LuceneWriteSession {
		private int requestType;
		private LuceneWriteSession session;
		/**
		 * Captured from the opening thread and restored before every write, so a write run on
		 * another thread still sees the opener's request context when it resolves the index name
		 * and node record.
		 */
		private RequestContext parentRequestContext;

		public HANodeLuceneWriteSession(int requestType) throws LuceneException {
			this.requestType = requestType;
			this.parentRequestContext = RequestContextHolder.getRequestContext();
			// Only normal opening swallows errors; reindexing and synch opening throw
			// LuceneException on failure.
			if (requestType == REQUEST_TYPE_NORMAL)
				openSessionNormal();
			else if (requestType == REQUEST_TYPE_REINDEXING)
				openSessionReindexing();
			else if (requestType == REQUEST_TYPE_SYNCH)
				openSessionSynch();
			else throw new IllegalArgumentException("Illegal request type: "+requestType);
		}

	   	/**
	   	 * Never throws: when access is disallowed, the node is out-of-synch, or opening fails,
	   	 * session stays null and every later write on this session goes to the journal.
	   	 */
	   	protected void openSessionNormal() {
    		if (isUserModeAccessAllowed()) {
    			if (getNoDeferredUpdateLogRecords()) {
	    			try {
	    				session = sessionFactory.openWriteSession(null);
	    				if (logger.isTraceEnabled())
		    				logger.trace(getNameString()+"Opened normal write session");
	    			}
	    			catch (RuntimeException e) {
	     				reportOpenError(e);
	    				// A LuceneException gets a full stack trace only when debug logging is
	    				// enabled, otherwise just its toString; other runtime exceptions always
	    				// log the stack.
	    				if (e instanceof LuceneException) {
	    					if (logger.isDebugEnabled())
	    						logger.error(getNameString()+"Error opening normal write session", e);
	    					else logger.error(getNameString()+"Error opening normal write session: "+e.toString());
	    				}
	    				else logger.error(getNameString()+"Error opening normal write session", e);
	    				
	    				session = null;
	    			}
    			}
    			else {
    				if (logger.isTraceEnabled())
	    				logger.trace(getNameString()+"No normal session opened because node is out-of-synch");
    			}
    		}
			else {
				if (logger.isTraceEnabled())
    				logger.trace(getNameString()+"No normal session opened because access is disallowed for the node");
			}
    	}
		
	   	/**
	   	 * Reindexing requires the node to be in synch both here and again before each write in
	   	 * recheckState.
	   	 */
	   	protected void openSessionReindexing() throws LuceneException {
    		if (getNoDeferredUpdateLogRecords()) {
    			try {
    				session = sessionFactory.openWriteSession(null);
    				if (logger.isTraceEnabled())
	    				logger.trace(getNameString()+"Opened reindexing write session");
    			} 
    			catch (RuntimeException e) {
    				reportOpenError(e);
    				throw getLuceneException("Error opening reindexing write session", e);
    			}
    		}
    		else {
    			throw getLuceneException("Cannot open reindexing write session: The node is out-of-synch", null);
    		}
    	}
		
	   	/**
	   	 * Synch opening ignores both the user access mode and the deferred-log state of the node.
	   	 */
	   	protected void openSessionSynch() throws LuceneException {
    		try {
    			session = sessionFactory.openWriteSession(null);
    			if (logger.isTraceEnabled())
    				logger.trace(getNameString()+"Opened synch write session");
    		} 
    		catch (RuntimeException e) {
    			reportOpenError(e);
    			throw getLuceneException("Error opening synch write session", e);
    		}
    	}
		
		public void addDocuments(ArrayList docs) throws LuceneException, JournalException {
			RequestContextHolder.setRequestContext(parentRequestContext);
			// recheckState runs first because the node's state may have changed since opening; it
			// can close the session, turning this normal write into a journal write, or throw for
			// reindexing.
			recheckState();

			// Normal path: write directly, and on failure or a null session journal the documents
			// instead; if journaling is disabled on the node, the update is only logged at debug
			// level and not kept.
			if (requestType == REQUEST_TYPE_NORMAL) {
				if (session != null) {
					try {
						session.addDocuments(docs);
					}
					catch (RuntimeException e) {
						reportRunError(e);
						logger.error(getNameString()+"Error executing addDocuments", e);
						doJournal(WriteUtil.Operation.addDocuments, docs);
					}
				}
				else doJournal(WriteUtil.Operation.addDocuments, docs);
			}
			else { // types: reindexing and synch
				// The assert acts only with assertions enabled; otherwise a null session throws
				// NullPointerException, which the catch below records as a run error and rethrows
				// as LuceneException.
				assert(session != null);
				try {
					session.addDocuments(docs);
				}
				catch (RuntimeException e) {
					reportRunError(e);
					throw getLuceneException("Error executing addDocuments for "+typeStr(), e);
				}
			}
		}
		
		public void addDeleteDocuments(ArrayList docs) throws LuceneException, JournalException {
			RequestContextHolder.setRequestContext(parentRequestContext);
			recheckState();

			// Same policy as addDocuments: journal for normal requests, throw for reindexing and
			// synch.
			if (requestType == REQUEST_TYPE_NORMAL) {
				if (session != null) {
					try {
						session.addDeleteDocuments(docs);
					}
					catch (RuntimeException e) {
						reportRunError(e);
						logger.error(getNameString()+"Error executing addDeleteDocuments", e);
						doJournal(WriteUtil.Operation.addDeleteDocuments, docs);
					}
				}
				else doJournal(WriteUtil.Operation.addDeleteDocuments, docs);
			}
			else { // types: reindexing and synch
				assert(session != null);
				try {
					session.addDeleteDocuments(docs);
				}
				catch (RuntimeException e) {
					reportRunError(e);
					throw getLuceneException("Error executing addDeleteDocuments for "+typeStr(), e);
				}
			}
		}
		
		public void clearIndex() throws LuceneException, JournalException {
			RequestContextHolder.setRequestContext(parentRequestContext);
			recheckState();

			// clearIndex journals with no arguments, since the operation alone describes it.
			if (requestType == REQUEST_TYPE_NORMAL) {
				if (session != null) {
					try {
						session.clearIndex();
					}
					catch (RuntimeException e) {
						reportRunError(e);
						logger.error(getNameString()+"Error executing clearIndex", e);
						doJournal(WriteUtil.Operation.clearIndex);
					}
				}
				else doJournal(WriteUtil.Operation.clearIndex);
			}
			else { // types: reindexing and synch
				assert(session != null);
				try {
					session.clearIndex();
				}
				catch (RuntimeException e) {
					reportRunError(e);
					throw getLuceneException("Error executing clearIndex for "+typeStr(), e);
				}
			}
		}
		
		public void deleteDocuments(Term term) throws LuceneException, JournalException {
			RequestContextHolder.setRequestContext(parentRequestContext);
			recheckState();

			if (requestType == REQUEST_TYPE_NORMAL) {
				if (session != null) {
					try {
						session.deleteDocuments(term);
					}
					catch (RuntimeException e) {
						reportRunError(e);
						logger.error(getNameString()+"Error executing deleteDocuments", e);
						// The Term is stored as the journal argument, so it must be usable by
						// JournalManager.add.
						doJournal(WriteUtil.Operation.deleteDocuments, term);
					}
				}
				else doJournal(WriteUtil.Operation.deleteDocuments, term);
			}
			else { // types: reindexing and synch
				assert(session != null);
				try {
					session.deleteDocuments(term);
				}
				catch (RuntimeException e) {
					reportRunError(e);
					throw getLuceneException("Error executing deleteDocuments for "+typeStr(), e);
				}
			}
		}
		
		public void optimize() throws LuceneException, JournalException {
			RequestContextHolder.setRequestContext(parentRequestContext);
			recheckState();

			if (requestType == REQUEST_TYPE_NORMAL) {
				if (session != null) {
					try {
						session.optimize();
					}
					catch (RuntimeException e) {
						reportRunError(e);
						logger.error(getNameString()+"Error executing optimize", e);
						// Like clearIndex, optimize is journaled with no arguments.
						doJournal(WriteUtil.Operation.optimize);
					}
				}
				else doJournal(WriteUtil.Operation.optimize);
			}
			else { // types: reindexing and synch
				assert(session != null);
				try {
					session.optimize();
				}
				catch (RuntimeException e) {
					reportRunError(e);
					throw getLuceneException("Error executing optimize for "+typeStr(), e);
				}
			}
		}

		public void close() throws LuceneException {
			// Nulling the field makes a repeated close do nothing.
			if (session != null) {
				session.close();
				session = null;
			}
		}

        /**
         * Unlike close, errors here are only logged as warnings, and the field is nulled in every
         * case so later writes see no session.
         */
        private void closeSessionIfExists() {
            if (session != null) {
				try {
					session.close();
				}
				catch(Exception e) {
					// just log warning message and continue
					logger.warn(e.toString());
				}
				finally {
					session = null;
				}
            }
        }
	
        // Perform journaling (i.e., append the update to the deferred update log records),
        // if journaling is enabled for the index node.
        private void doJournal(WriteUtil.Operation operation, Object... args) {
        	// The enable flag is read from a fresh record each time; the node record is updated
        	// before the journal append, so that update stands even when the append fails.
        	if (_getIndexNode().getEnableDeferredUpdateLog()) {
        		getIndexNodeManager().updateIndexNode(getId(), null, null, Boolean.FALSE);

	        		try {
	        			getJournalManager().add(getName(), SearchUtils.getIndexName(), operation, args);
	        			if (logger.isDebugEnabled())
	        				logger.debug("Created journal record on node "+getName());
	        		}
	        		catch (RuntimeException e) {
	        			// A journal failure reaches the caller, as the update is lost.
	        			logger.warn("Fail to journal on node "+getName()+" ("+getId()+")", e);
	        			// JournalException is thrown even for normal requests, which otherwise
	        			// hide write failures.
	        			throw new JournalException("Fail to journal on node "+getName()+" ("+getId()+")", e);
	        		}
	        	}
        		else if (logger.isDebugEnabled()) {
        			logger.debug("Journal record not created because journaling is not enabled on node "+getName());
        		}
        	}
        
        // This method is called when a write operation is to be performed using an opened session.
        // It rechecks whether the session type is still consistent with the state of the node.
        // If not, it closes the opened session (either the session is later used for journaling
        // or an exception is thrown).
        private void recheckState() throws LuceneException {
        	// Normal requests close the session when access is now disallowed or the node is
        	// out-of-synch, so this and later writes go to the journal; synch requests are not
        	// rechecked.
        	if (requestType == REQUEST_TYPE_NORMAL) {
	        	if (isUserModeAccessAllowed()) {
	        		if (getNoDeferredUpdateLogRecords()) {
	            		// It is ok
	            	}
	        		else { // Out-of-synch, but not reflected in an opened session
	        			closeSessionIfExists();
	        		}
	        	}
	        	else { // access disallowed, but not reflected in an opened session
	        		closeSessionIfExists();
	        	}
        	}
	        else if (requestType == REQUEST_TYPE_REINDEXING) {
        		// Reindexing closes the session and fails as soon as the node has deferred update
        		// log records.
        		if (!getNoDeferredUpdateLogRecords()) {
	        		// Out-of-synch, but not reflected in an opened session
        			closeSessionIfExists();

	        		// throw exception
	        		throw getLuceneException("Re-indexing not allowed because the node is out-of-synch", null);
        		}
        	}
        }
        
        /**
         * Any value that is neither normal nor reindexing reads as "synch"; the constructor admits
         * only the three defined types.
         */
        private String typeStr() {
        	if (requestType == REQUEST_TYPE_NORMAL)
        		return "normal";
        	else if (requestType == REQUEST_TYPE_REINDEXING)
        		return "reindexing";
        	else return "synch";
        }
	}
}
