// Stand-in for the host application's TempFileUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.kablink.teaming.UncheckedIOException;

public class TempFileUtil {
	/**
	 * Creates a temporary file in the given folder holding the content; the stream is not closed.
	 */
	public static File createTempFileWithContent(String prefix, String suffix, File dir, boolean deleteOnExit,
			InputStream content) throws UncheckedIOException {
		File file = null;
		try {
			file = File.createTempFile(prefix, suffix, dir);
			if (deleteOnExit)
				file.deleteOnExit();
			try (OutputStream out = new FileOutputStream(file)) {
				content.transferTo(out);
			}
			return file;
		} catch (IOException e) {
			if (file != null)
				file.delete();
			throw new UncheckedIOException(e);
		}
	}
}
