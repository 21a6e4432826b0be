// Stand-in for the host application's IndexingJournal (one deferred index write; not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/** The operation's arguments are kept Java-serialized, so each of them must be Serializable. */
@Entity
@Table(name = "SS_IndexingJournal")
public class IndexingJournal {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String nodeName;
	private String indexName;
	private String operationName;
	@Lob
	@Column(name = "operationArgs")
	private byte[] serializedOperationArgs;

	protected IndexingJournal() {
	}

	public IndexingJournal(String nodeName, String indexName, String operationName, Object[] operationArgs) {
		this.nodeName = nodeName;
		this.indexName = indexName;
		this.operationName = operationName;
		this.serializedOperationArgs = serialize(operationArgs);
	}

	public Long getId() {
		return id;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getIndexName() {
		return indexName;
	}

	public String getOperationName() {
		return operationName;
	}

	public Object[] getOperationArgs() {
		if (serializedOperationArgs == null)
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(serializedOperationArgs))) {
			return (Object[]) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot read the arguments of journal record " + id, e);
		}
	}

	private static byte[] serialize(Object[] args) {
		if (args == null)
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(args);
		} catch (IOException e) {
			throw new IllegalArgumentException("Journal operation arguments must be serializable", e);
		}
		return bytes.toByteArray();
	}
}
