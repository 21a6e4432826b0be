/*
 * Reads a forum archive as a series of text command lines and passes entries and attached files to
 * a caller-supplied handler as they appear. parse drives the walk: getCommand reads a line and
 * checks its first word, getArray reads the length-prefixed Tcl-style list after most commands,
 * and makeMap or parseEntry turn that list into attributes. Every step shares one input stream, so
 * each record, file bytes included, must be fully consumed before the next command line is read.
 */
package com.novell.teaming.portlet.migration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.activation.FileTypeMap;

import org.kablink.teaming.module.shared.InputDataAccessor;
import org.springframework.web.multipart.MultipartFile;

public class ForumExportParser extends ForumParser {
	InputStream	data;
	
	// These strings are the verbatim values that appear in forum archive files
	// for these commands.
	static final String Export_header = "Export_header"; // Always occurs once, at the beginning
	static final String Export_trailer = "Export_trailer"; // Always occurs once, at the end
	/**
	 * Apart from the header and trailer, these names mark sections whose list is read, and then
	 * used only for entries, templates and files.
	 */
	static final String Export_Templates = "Export_Templates";
	static final String Export_Commands = "Export_Commands";
	static final String Export_Workflow = "Export_Workflow";
	static final String Export_Attributes = "Export_Attributes";
	static final String Export_Properties = "Export_Properties";
	static final String Entry_record = "Entry_record";
	static final String File_header = "File_header";
	static final String File_trailer = "File_trailer";
	static final String Array = "Array";

	// read a line, split into words (by ' '), return as array of words
	static String[] getCommand(InputStream data, String expected) throws ParseException, IOException {
		String line = readLine(data);
		String[] cmd = line.split(" ");
		if ( cmd.length == 0 ) {
			throw new ParseException("Empty line found instead of command", -1);
		}
		if ( (expected != null) && ! expected.equals(cmd[0]) ) {
			throw new ParseException("Expected " + expected + ", found " + cmd[0], -1);
		}
		return cmd;
	}
	
	// fetches a numeric argument from a command line.
	public Long getNumericArgument(String cmd[], int argNumber) throws ParseException, IOException {
		if ( cmd.length <= argNumber) {
			throw new ParseException(cmd[0] + " requires a numeric argument", -1);
		}
		try {
			return Long.valueOf(cmd[1]);
		} catch ( NumberFormatException e ) {
			throw new ParseException(cmd[0] + " expects a numeric argument, not " + cmd[1], -1);
		}
	}

	// read an Array command, convert to a list
	public List<String> getArray(InputStream data) throws IOException, ParseException {
		String cmd[] = getCommand(data, Array);
		long size = getNumericArgument(cmd, 1).longValue();
		if ( size < 0 || size > Integer.MAX_VALUE ) {
			throw new ParseException(cmd[0] + " has an invalid size: " + size, -1);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		long remaining = size;
		while ( remaining > 0 ) {
			int len = data.read(chunk, 0, (int) Math.min(chunk.length, remaining));
			if ( len == -1 ) {
				throw new ParseException("Unexpected end of data in " + cmd[0], -1);
			}
			out.write(chunk, 0, len);
			remaining -= len;
		}
		String buf = new String(out.toByteArray());
		List<String> items = TclSplitter.split(buf);
		// Consumes the line end after the counted bytes so the next getCommand starts on a fresh
		// command.
		readLine(data);
		return items;
	}
	
	/**
	 * handleFile must read the file's bytes from the given stream before returning, since the
	 * parser next expects File_trailer.
	 */
	public interface ForumElementHandler {
		void handleEntry(Long entryNumber, Long parentEntryNumber, InputDataAccessor entryData);
		void handleFile(long fileSize, Long entryNumber, MultipartFile file) throws IOException;
	}
	
	public void parse(InputStream data, ForumElementHandler handler) throws IOException, ParseException {
		boolean allDone = false;
		String[] cmd = getCommand(data, Export_header);
		List<String> list = null;
		Map<String, String> map;
		map = makeMap(getArray(data));
		// The starting folder is not used, but it must be numeric
		Long.valueOf(map.get("e_startingFolder"));
		while ( data.available() > 0 && !allDone ) {
			cmd = getCommand(data, null);
			// Every command except the trailer and templates is followed by an attribute array;
			// File_header and Entry_record use it below.
			if ( ! Export_trailer.equals(cmd[0]) ) {
				if ( ! Export_Templates.equals(cmd[0]) ) {
					list = getArray(data);
				}
			}
			if ( Export_trailer.equals(cmd[0]) ) {
				allDone = true;
			} else if ( Export_Templates.equals(cmd[0]) ) {
				cmd = getCommand(data, File_header);
				Long size = getNumericArgument(cmd, 1);
				list = getArray(data);
				// Template file content is discarded, not passed to the handler.
				data.skip(size);
				cmd = getCommand(data, File_trailer);
				list = getArray(data);
			} else if ( File_header.equals(cmd[0]) ) {
				Long size = getNumericArgument(cmd, 1);
				String filename;
				String contentType;
				File originalFile;
				Long entryNumber;
				
				// The array read with this header gives the file path and owning entry id; only
				// the last path component names the upload and sets its content type.
				map = makeMap(list);
				originalFile = new File(map.get("e_fileSpec"));
				entryNumber = Long.valueOf(map.get("e_docId"));
				filename = originalFile.getName();
				contentType = FileTypeMap.getDefaultFileTypeMap().getContentType(filename);
				handler.handleFile(size, entryNumber, new MultipartFileSimulator(filename, contentType, size, data));
				cmd = getCommand(data, File_trailer);
				list = getArray(data);
			} else if ( Entry_record.equals(cmd[0]) ) {
				EntryInfo info = parseEntry(list);
				handler.handleEntry(info.docId, info.parentId, new ForumInputData(info.entryData));
			} 
		}
	} 

	/**
	 * Prints each record of the archive named by the first argument, skipping file bytes so
	 * parsing stays aligned.
	 */
	public static void main(String[] args) {
		try {
			ForumExportParser parser = new ForumExportParser();
			parser.parse(new FileInputStream(args[0]), new ForumElementHandler() {

				public void handleEntry(Long entryNumber, Long parentEntryNumber, InputDataAccessor entryData) {
					System.out.println("Entry number: " + entryNumber);
				}

				public void handleFile(long size, Long entryNumber, MultipartFile file) throws IOException {
					System.out.println("File, length = " + size);
					file.getInputStream().skip(size);
				}
				
			});
		} catch ( Exception e ) {
			System.err.println("Exception: " + e);
			e.printStackTrace();
		}
	}
}
