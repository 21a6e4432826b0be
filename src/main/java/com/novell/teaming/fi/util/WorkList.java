package com.novell.teaming.fi.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.kablink.teaming.util.SPropsUtil;

/**
 * A list of synchronization work kept in a file by its id, so that it can be built, closed, and
 * later reopened and read back in the order it was put. The file lives in the directory named by
 * the "fi.worklist.dir" setting (by default "worklist" under the temporary directory), one item per
 * line.
 */
public class WorkList {

	public static final int ADD_DIRECTORY = 1;
	public static final int ADD_FILE = 2;
	public static final int MODIFY_FILE = 3;
	public static final int DELETE_DIRECTORY = 4;
	public static final int DELETE_FILE = 5;
	public static final int DELETE_ENTRY = 6;

	private final String id;
	private BufferedWriter writer;
	private BufferedReader reader;
	/**
	 * Library paths of the folders that failed to be added while this list was processed.
	 */
	private final Set<String> failedToAddFolders = new HashSet<String>();

	private WorkList(String id) {
		this.id = id;
	}

	/**
	 * Starts an empty list with that id, replacing any list kept under it.
	 */
	public static WorkList newWorkList(String id) throws IOException {
		File file = getFile(id);
		Files.createDirectories(file.getParentFile().toPath());
		WorkList workList = new WorkList(id);
		workList.writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
		return workList;
	}

	/**
	 * Opens the list kept under that id for reading, from its first item.
	 */
	public static WorkList openWorkList(String id) throws IOException {
		WorkList workList = new WorkList(id);
		workList.reader = Files.newBufferedReader(getFile(id).toPath(), StandardCharsets.UTF_8);
		return workList;
	}

	/**
	 * Removes the list kept under that id, if any.
	 */
	public static void delete(String id) throws IOException {
		Files.deleteIfExists(getFile(id).toPath());
	}

	private static File getFile(String id) {
		if (id == null || id.isEmpty() || id.contains("/") || id.contains("\\") || id.startsWith("."))
			throw new IllegalArgumentException("Invalid work list id [" + id + "]");
		String dir = SPropsUtil.getString("fi.worklist.dir", "");
		if (dir.trim().isEmpty())
			dir = new File(System.getProperty("java.io.tmpdir"), "worklist").getPath();
		return new File(dir, id + ".worklist");
	}

	public String getId() {
		return id;
	}

	public void close() throws IOException {
		try {
			if (writer != null)
				writer.close();
		} finally {
			writer = null;
			if (reader != null)
				reader.close();
			reader = null;
		}
	}

	public void putAddDirectory(String libraryPath, String resourcePath) throws IOException {
		put(new WorkItem(ADD_DIRECTORY, libraryPath, resourcePath, null, null, null));
	}

	public void putAddFile(String libraryPath, String resourcePath, long lastModified) throws IOException {
		put(new WorkItem(ADD_FILE, libraryPath, resourcePath, lastModified, null, null));
	}

	public void putModifyFile(String libraryPath, String resourcePath, long lastModified) throws IOException {
		put(new WorkItem(MODIFY_FILE, libraryPath, resourcePath, lastModified, null, null));
	}

	public void putDeleteDirectory(String libraryPath) throws IOException {
		put(new WorkItem(DELETE_DIRECTORY, libraryPath, null, null, null, null));
	}

	public void putDeleteFile(String libraryPath) throws IOException {
		put(new WorkItem(DELETE_FILE, libraryPath, null, null, null, null));
	}

	public void putDeleteEntry(Long folderId, Long entryId) throws IOException {
		put(new WorkItem(DELETE_ENTRY, null, null, null, folderId, entryId));
	}

	private void put(WorkItem item) throws IOException {
		if (writer == null)
			throw new IllegalStateException("Work list [" + id + "] is not open for writing");
		writer.write(item.toLine());
		writer.newLine();
	}

	/**
	 * The next item in the order put, or null after the last. A line that cannot be read as an
	 * item throws IllegalArgumentException; the next call goes on with the line after it.
	 */
	public WorkItem nextItem() throws IOException, IllegalArgumentException {
		if (reader == null)
			throw new IllegalStateException("Work list [" + id + "] is not open for reading");
		String line = reader.readLine();
		if (line == null)
			return null;
		return WorkItem.fromLine(line);
	}

	public void addFailedToAddFolder(String libraryPath) {
		failedToAddFolders.add(libraryPath);
	}

	/**
	 * Whether the library path lies under a folder that failed to be added, e.g. "/a/b/c.txt"
	 * when "/a/b" failed.
	 */
	public boolean isAffectedByFailedToAddFolders(String libraryPath) {
		for (String folder : failedToAddFolders) {
			String prefix = folder.endsWith("/") ? folder : folder + "/";
			if (libraryPath.startsWith(prefix))
				return true;
		}
		return false;
	}

	/**
	 * One piece of work. Its type (see processWorkItem in PlusFolderModule) tells which values it has:
	 * 1 add folder and 2 add file (library and resource paths, and for a file its last-modified
	 * time), 3 modify file (the same as 2), 4 delete folder and 5 delete file (library path), 6
	 * delete entry (folder and entry ids).
	 */
	public static class WorkItem {
		private final int type;
		private final String libraryPath;
		private final String resourcePath;
		private final Long lastModified;
		private final Long folderId;
		private final Long entryId;

		private WorkItem(int type, String libraryPath, String resourcePath, Long lastModified, Long folderId,
				Long entryId) {
			this.type = type;
			this.libraryPath = libraryPath;
			this.resourcePath = resourcePath;
			this.lastModified = lastModified;
			this.folderId = folderId;
			this.entryId = entryId;
		}

		public int getType() {
			return type;
		}

		public String getLibraryPath() {
			return libraryPath;
		}

		public String getResourcePath() {
			return resourcePath;
		}

		public Long getLastModified() {
			return lastModified;
		}

		public Long getFolderId() {
			return folderId;
		}

		public Long getEntryId() {
			return entryId;
		}

		/**
		 * Fields separated by tabs; a null is an empty field and a string is written after "=" with
		 * '\', tab and line breaks escaped, so "" and null stay apart.
		 */
		String toLine() {
			return type + "\t" + encode(libraryPath) + "\t" + encode(resourcePath) + "\t" + encode(lastModified)
					+ "\t" + encode(folderId) + "\t" + encode(entryId);
		}

		static WorkItem fromLine(String line) throws IllegalArgumentException {
			String[] fields = line.split("\t", -1);
			if (fields.length != 6)
				throw new IllegalArgumentException("Invalid work item [" + line + "]");
			int type = Integer.parseInt(fields[0]);
			if (type < ADD_DIRECTORY || type > DELETE_ENTRY)
				throw new IllegalArgumentException("Invalid work item type in [" + line + "]");
			return new WorkItem(type, decodeString(fields[1], line), decodeString(fields[2], line),
					decodeLong(fields[3]), decodeLong(fields[4]), decodeLong(fields[5]));
		}

		private static String encode(Long value) {
			return value == null ? "" : value.toString();
		}

		private static String encode(String value) {
			if (value == null)
				return "";
			return "=" + value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
		}

		private static Long decodeLong(String field) throws NumberFormatException {
			return field.isEmpty() ? null : Long.valueOf(field);
		}

		private static String decodeString(String field, String line) throws IllegalArgumentException {
			if (field.isEmpty())
				return null;
			if (field.charAt(0) != '=')
				throw new IllegalArgumentException("Invalid work item [" + line + "]");
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < field.length(); i++) {
				char c = field.charAt(i);
				if (c == '\\' && i + 1 < field.length()) {
					char n = field.charAt(++i);
					sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			switch (type) {
			case ADD_DIRECTORY:
				return "add folder " + libraryPath + " from " + resourcePath;
			case ADD_FILE:
				return "add file " + libraryPath + " from " + resourcePath + " (modified " + lastModified + ")";
			case MODIFY_FILE:
				return "modify file " + libraryPath + " from " + resourcePath + " (modified " + lastModified + ")";
			case DELETE_DIRECTORY:
				return "delete folder " + libraryPath;
			case DELETE_FILE:
				return "delete file " + libraryPath;
			case DELETE_ENTRY:
				return "delete entry " + entryId + " of folder " + folderId;
			default:
				return "type " + type;
			}
		}
	}
}
