// Stand-in for the host application's TraceableInputStreamWrapper (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Passes every call to the wrapped stream; on close logs at debug level the path, bytes read and
 * time open.
 */
public class TraceableInputStreamWrapper extends FilterInputStream {
	private static final Log logger = LogFactory.getLog(TraceableInputStreamWrapper.class);

	private final String path;
	private final long openTime = System.nanoTime();
	private long bytesRead;

	public TraceableInputStreamWrapper(InputStream original, String path) {
		super(original);
		this.path = path;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			bytesRead++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0)
			bytesRead += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		if (skipped > 0)
			bytesRead += skipped;
		return skipped;
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (logger.isDebugEnabled())
			logger.debug("closed input stream on [" + path + "]: " + bytesRead + " bytes in "
					+ ((System.nanoTime() - openTime) / 1000000.0) + " ms");
	}
}
