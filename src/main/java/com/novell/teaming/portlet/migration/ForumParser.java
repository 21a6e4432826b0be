package com.novell.teaming.portlet.migration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kablink.teaming.domain.Description;
import org.kablink.teaming.domain.Event;
import org.kablink.teaming.module.shared.InputDataAccessor;
import org.kablink.teaming.survey.Survey;
import org.kablink.util.Validator;
import org.springframework.web.multipart.MultipartFile;

/**
 * Shared pieces for reading forum archives: line reading, name/value arrays, entry decoding and
 * Tcl-style list splitting.
 */
public abstract class ForumParser {
	InputStream	 data;

	// read a line up to '\n'; a '\r' is dropped only when it comes right before the '\n'
	protected static String readLine(InputStream data) throws IOException
	{
		// Each byte becomes one char in the range 0-255, so multi-byte characters are not decoded.
		// At end of stream, whatever was read is returned, or "" if nothing was read.
		StringBuffer buffer = new StringBuffer();
		int r;
		boolean interiorReturn = false;
		while ( (r=data.read()) != -1 ) {
			char c = (char)r;
			if ( c == '\n' ) {
				break;
			}
			// A '\r' is held back until the next char shows it is not the line end. For example,
			// "a\r\rb\r\n" gives "a\r\rb".
			if ( interiorReturn ) {
				buffer.append('\r');
			}
			if ( c != '\r' ) {
				buffer.append(c);
			}
			interiorReturn = (c == '\r');
		}
		return buffer.toString();
	}
	
	// convert an array of strings to a map by interpreting it
	// as name, value, name, value, ...
	static Map<String, String> makeMap(List<String> list) throws ParseException {
		// ["a","1","b","2"] gives {a=1, b=2}. A repeated name keeps its last value, an empty list
		// gives an empty map, and an odd count throws.
		HashMap<String, String> map = new HashMap<String, String>();
		String name = null;
		String value;
		for ( String s: list ) {
			if ( name == null ) {
				name = s;
			} else {
				value = s;
				map.put(name, value);
				name = null;
			}
		}
		if ( name != null ) {
			throw new ParseException("Array cannot be converted into map: " + name, -1);
		}
		return map;
	}
	
	static public class EntryInfo {
		public Long docId;
		public Long parentId;
		public Map<String, String> entryData;
	}
	
	// Entry attributes that are copied into the entry data with a "forum_" prefix.
	static final Set<String> forumDataFields = new HashSet<String>(Arrays.asList(
			new String[]{"documentType", "lastActivity", "workflowModifiedOn", "createdBy",
					"workflowState", "modifiedOn",
					"closedOn", "modifiedBy", "createdOn", "category", "private"} ));
	
	/**
	 * docId is required, and a missing or non-numeric value throws NumberFormatException. parentId
	 * is optional. Later steps overwrite earlier ones: title, then te_values, then de_values, then
	 * the forum_ fields.
	 */
	EntryInfo parseEntry(List<String> list) throws ParseException {
		EntryInfo info = new EntryInfo();
		info.entryData = new HashMap<String, String>();
		Map<String, String> attrs =  makeMap(list);
		info.docId = Long.valueOf(attrs.get("docId"));
		String parentIdText = attrs.get("parentId");
		if ( Validator.isNotNull(parentIdText) )
			info.parentId = Long.valueOf(attrs.get("parentId"));
		else
			info.parentId = null;
		info.entryData.put("title", attrs.get("title"));
		if ( attrs.containsKey("keyValuePairs") ) {
			Map<String, String> kvp = makeMap(TclSplitter.split(attrs.get("keyValuePairs")));
			// We have two things to look for: te_values has attributes to be added to the
			// entry, de_values, special attributes to various items in the definition.
			if ( kvp.containsKey("te_values") ) {
				Map<String, String> customAttrs = makeMap(TclSplitter.split(kvp.get("te_values")));
				for ( Map.Entry<String, String> e : customAttrs.entrySet() ) {
					// Keys ending in ".type" are dropped.
					if ( !e.getKey().endsWith(".type") )
						info.entryData.put(e.getKey(), e.getValue());
				}
			}
			if ( kvp.containsKey("de_values") ) {
				Map<String, String> maybeData = new HashMap<String, String>();
				Map<String, String> customAttrs = makeMap(TclSplitter.split(kvp.get("de_values")));
				for ( Map.Entry<String, String> e : customAttrs.entrySet() ) {
					// "de_3_color" becomes "color" and always overwrites. "de_color" becomes
					// "color" only if no earlier step set it.
					if ( e.getKey().startsWith("de_") ) {
						String realName = e.getKey().substring(3);
						if ( realName.contains("_") ) {
							realName = realName.substring(realName.indexOf('_') + 1);
							info.entryData.put(realName, e.getValue());
						} else {
							maybeData.put(realName, e.getValue());
						}
					}
				}
				// add any attributes found that are not already in
				for ( Map.Entry<String, String> e : maybeData.entrySet() ) {
					if ( !info.entryData.containsKey(e.getKey()) ) {
						info.entryData.put(e.getKey(), e.getValue());
					}
				}
			}
		}
		for ( String fk : forumDataFields ) {
			if ( attrs.containsKey(fk) ) {
				info.entryData.put("forum_" + fk, attrs.get(fk));
			}
		}
		return info;
	}
	
	static class ForumInputData implements InputDataAccessor {
		private boolean fieldsOnly = false;
		/**
		 * These formats are shared by all instances, and SimpleDateFormat keeps mutable state, so
		 * they must not be used by several threads at once.
		 */
		private static SimpleDateFormat[] formats = new SimpleDateFormat[] {new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss"),
			new SimpleDateFormat("MM/dd/yy")};
		Map<String, String> forumData;
		
		public ForumInputData( Map<String, String> forumData ) {
			this.forumData = forumData;
		}

		public String getSingleValue(String key) {
			return forumData.get(key);
		}

		private static Date parseDate(String text) {
			// The first format that parses wins. For example, "2004/05/06-07:08:09" matches the
			// first format and "05/06/04" the second. If neither parses, the result is null.
			for ( SimpleDateFormat sdf : formats ) {
				try {
					return sdf.parse(text);
				} catch ( ParseException e ) {}
			}
			return null;
		} 
		
		public Date getDateValue(String key) {
			String textVal = getSingleValue(key);
			if ( textVal != null ) {
				return parseDate(textVal);
			}
			return null;
		}

		public Event getEventValue(String key, boolean hasDuration, boolean hasRecurrence) {
			return null;
		}

		public Survey getSurveyValue(String key) {
			return null;
		}

		public Description getDescriptionValue(String key) {
			return new Description(getSingleValue(key));
		}

		public String[] getValues(String key) {
			if ( forumData.containsKey(key) ) {
				// The stored string is split as a Tcl list, so "{a b} c" gives ["a b", "c"].
				List<String> parts = TclSplitter.split((forumData.get(key)));
				return parts.toArray(new String[0]);
			}
			return null;
		}

		public boolean exists(String key) {
			return forumData.containsKey(key);
		}

		public Object getSingleObject(String key) {
			return getSingleValue(key);
		}

		public int getCount() {
			return forumData.size();
		}

		public void setFieldsOnly(Boolean fieldsOnly) {
			this.fieldsOnly = fieldsOnly;
		}

		public boolean isFieldsOnly() {
			return fieldsOnly;
		}
		
	}

	/**
	 * Splits text on spaces, with curly braces grouping words, in the manner of Tcl lists.
	 */
	static class TclSplitter {
		
		// Reads the next item from an iterator into a StringBuffer. Returns the
		// next word up to a space outside curly braces, or everything between
		// curly braces. Does not return curly braces.
		static String nextToken( CharacterIterator iter ) {
			StringBuffer buf = new StringBuffer();
			// skip leading whitespace
			for ( char c = iter.current(); c == ' '; c = iter.next() ) {};
			// At the end yet? If so, return null
			char c = iter.current();
			if ( c == CharacterIterator.DONE ) {
				return null;
			}
			// first non-whitespace
			int depth = 0;
			if ( c == '{' ) {
				depth = 1; // we just started
				c = iter.next(); // don't copy the leading {
			}
			while ( c != CharacterIterator.DONE ) {
				if ( c == '\\' ) {
					// escape character
					c = iter.next();
					if ( c == CharacterIterator.DONE ) {
						// a trailing backslash is kept as is
						buf.append("\\");
						break;
					}
				} else if ( (c == ' ') && (depth == 0) ){
					// end of this word
					break;
				} else if ( c == '}' ) {
					if ( --depth == 0 ) { // we've reached the end of the list
						iter.next(); // skip over the }
						break;
					}
				} else if ( c == '{' ) {
					depth++;
				}
				buf.append(c);
				c = iter.next();
			}
			return buf.toString();
		}
		
	/**
	 * Only ' ' separates words; tabs and newlines are kept inside them. An empty or all-space text
	 * gives an empty list.
	 */
	public static List<String> split(String text) {
		LinkedList<String> list = new LinkedList<String>();
		String s;
		CharacterIterator iter = new StringCharacterIterator(text);
		iter.first();
		while ( (s = nextToken(iter)) != null ) {
			list.add(s);
		}
		return list;
	}
}

	/**
	 * ForumExportParser declares its own ForumElementHandler with the same methods, and parse
	 * takes that one.
	 */
	public interface ForumElementHandler {
		void handleEntry(Long entryNumber, Long parentEntryNumber, InputDataAccessor entryData);
		void handleFile(long fileSize, Long entryNumber, MultipartFile file) throws IOException;
	}
	
	
    // Exposes the next size bytes of the archive stream as a MultipartFile object
	static class MultipartFileSimulator implements MultipartFile {
		String name;
		String contentType;
		long size;
		InputStream stream;

		// MultipartFile objects do not have to be closed. ForumExportParser
		// is using the same input stream for all files in the archive,
        // so we have to prevent MultipartFile objects from closing
		// the stream.
		static class UnclosableStream extends InputStream {
			
			InputStream in;
			int maxSize;
			
			public UnclosableStream(InputStream in, int maxSize)
			{
				this.in = in;
				this.maxSize = maxSize;
			}
			
			@Override
			public int available() {
				// Reports the number of bytes still allowed, not what the underlying stream holds.
				return maxSize;
			}

			@Override
			public int read() throws IOException {
				// The default bulk reads of InputStream call read(), so this limit also applies to
				// them.
				if ( maxSize > 0 ) {
					maxSize--;
					return in.read();
				}
				return -1;
			}
			
			@Override
			public void close() throws IOException {
				// the shared archive stream is left open
			}
		}
		
		public MultipartFileSimulator(String name, String contentType, long size,
				InputStream stream) {
			this.name = name;
			this.contentType = contentType;
			this.size = size;
			this.stream = new UnclosableStream(stream, (int)size);
		}

		public byte[] getBytes() {
			return null;
		}

		public String getContentType() {
			return contentType;		}

		public InputStream getInputStream() {
			return stream;
		}

		public String getName() {
			return name;
		}

		public String getOriginalFilename() {
			return name;
		}

		public long getSize() {
			return size;
		}

		public boolean isEmpty() {
			return size == 0;
		}

		public void transferTo(File dest) {
		}
		
	}
}
