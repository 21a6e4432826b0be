package com.novell.teaming.fi.connection.file;

import com.novell.teaming.fi.connection.impl.AbstractResourceSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceSession;

/**
 * A session on a FileResourceDriver's directory tree. Handles are kept as given and not used.
 * Operations on a resource that must exist throw IllegalStateException when it does not.
 */
public class FileResourceSession extends AbstractResourceSession {

	private String path;
	private String handle;

	public FileResourceSession(FileResourceDriver driver) {
		super(driver);
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getHandle() {
		return handle;
	}

	@Override
	public String getName() {
		return driver.getResourceName(checkPath());
	}

	@Override
	public ResourceSession setPath(String resourcePath, String resourceHandle, Boolean isDir)
			throws UncheckedIOException {
		path = driver.normalizedResourcePath(resourcePath);
		handle = resourceHandle;
		return this;
	}

	@Override
	public ResourceSession setPath(String parentResourcePath, String parentResourceHandle,
			String childResourceName, String childResourceHandle, Boolean isDir) throws UncheckedIOException {
		path = driver.normalizedResourcePath(parentResourcePath, childResourceName);
		handle = childResourceHandle;
		return this;
	}

	@Override
	public void close() {
		path = null;
		handle = null;
	}

	@Override
	public long lastModified() throws FIException, UncheckedIOException, IllegalStateException {
		return existingFile().lastModified();
	}

	@Override
	public boolean exists() throws FIException, UncheckedIOException, IllegalStateException {
		return file().exists();
	}

	@Override
	public boolean isDirectory() throws FIException, UncheckedIOException, IllegalStateException {
		return file().isDirectory();
	}

	/**
	 * The caller closes the stream.
	 */
	@Override
	public InputStream readFile() throws FIException, UncheckedIOException, IllegalStateException {
		File file = existingFile();
		if (file.isDirectory())
			throw new IllegalStateException("Resource [" + this + "] is a directory");
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Creates or replaces the file, and the directories above it that are missing. The stream is
	 * read to its end and left open. The size is not checked; a non-null lastModTime (epoch
	 * milliseconds) becomes the file's modification time.
	 */
	@Override
	public void writeFile(InputStream in, long size, Long lastModTime)
			throws FIException, UncheckedIOException, IllegalStateException {
		File file = file();
		if (file.isDirectory())
			throw new IllegalStateException("Resource [" + this + "] is a directory");
		try {
			File parent = file.getParentFile();
			if (parent != null)
				Files.createDirectories(parent.toPath());
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (lastModTime != null)
			file.setLastModified(lastModTime.longValue());
	}

	/**
	 * Creates the directory and the directories above it that are missing.
	 */
	@Override
	public void createDirectory() throws FIException, UncheckedIOException, IllegalStateException {
		try {
			Files.createDirectories(file().toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Deletes the file, or the directory with everything in it. The driver's root is not deleted.
	 */
	@Override
	public void delete() throws FIException, UncheckedIOException, IllegalStateException {
		if (checkPath().isEmpty())
			throw new FIException("fi.error.cannot.delete.root", driver.getName());
		Path root = existingFile().toPath();
		try {
			Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
					if (e != null)
						throw e;
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The names in the directory, sorted; null when the resource is not a directory.
	 */
	@Override
	public String[] listNames() throws FIException, IllegalStateException {
		String[] names = file().list();
		if (names != null)
			Arrays.sort(names);
		return names;
	}

	/**
	 * The file's size in bytes; 0 for a directory.
	 */
	@Override
	public long getContentLength() throws FIException, IllegalStateException {
		File file = existingFile();
		return file.isDirectory() ? 0 : file.length();
	}

	/**
	 * Moves the resource to the given name in the target directory, made if missing, replacing
	 * nothing. The session then points at the new place.
	 */
	@Override
	public void move(String targetDirectoryResourcePath, String targetDirectoryResourceHandle, String targetName)
			throws FIException, IllegalStateException {
		File source = existingFile();
		String targetPath = driver.normalizedResourcePath(targetDirectoryResourcePath, targetName);
		File target = fileDriver().getFile(targetPath);
		if (target.exists())
			throw new FIException("fi.error.target.exists", targetPath);
		try {
			File parent = target.getParentFile();
			if (parent != null)
				Files.createDirectories(parent.toPath());
			Files.move(source.toPath(), target.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		path = targetPath;
		handle = null;
	}

	private FileResourceDriver fileDriver() {
		return (FileResourceDriver) driver;
	}

	private String checkPath() {
		if (path == null)
			throw new IllegalStateException("No path is set on the session [" + driver + "]");
		return path;
	}

	private File file() {
		return fileDriver().getFile(checkPath());
	}

	private File existingFile() {
		File file = file();
		if (!file.exists())
			throw new IllegalStateException("Resource [" + this + "] does not exist");
		return file;
	}
}
