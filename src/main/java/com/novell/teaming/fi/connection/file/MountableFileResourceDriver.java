/*
 * Extends the file resource driver so that on a Linux host a mount script runs after the base
 * initialization and an unmount script runs before the base shutdown. Both lifecycle methods build
 * a command of the same shape: sudo, then the script path, then the configured arguments. Each
 * runs that command, logs its stdout at info and its stderr at warn, and then logs the exit value.
 * Errors raised while running a script are logged and not rethrown, so neither lifecycle call
 * fails because of its script. The matching argument array must be set before each lifecycle call
 * on Linux.
 */
package com.novell.teaming.fi.connection.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.util.DirPath;

/**
 * File resource driver that, on Linux, runs the create_fs.sh script through sudo
 * when it is initialized and the delete_fs.sh script when it is shut down.
 * The configured mount and unmount command arguments are passed to the scripts.
 */
public class MountableFileResourceDriver extends FileResourceDriver {

	private static Log logger = LogFactory.getLog(MountableFileResourceDriver.class);
	
	/**
	 * Arguments placed after the create_fs.sh path. Its length is read before the try block, so on
	 * Linux a null value makes initialize() throw instead of being logged.
	 */
	private String[] mountCommandArguments;
	
	private String[] unmountCommandArguments;

	public void setMountCommandArguments(String[] cmdargs) {
		this.mountCommandArguments = cmdargs;
	}

	public void setUnmountCommandArguments(String[] cmdargs) {
		this.unmountCommandArguments = cmdargs;
	}

	@Override
	public void initialize() throws FIException, UncheckedIOException {
		// Base initialization runs first, so if it throws, the mount script never runs.
		super.initialize();
		if (isLinux()) {
			// The script is looked up two directories above the webapp root, under bin/filr.
			String scriptWithFullPath = DirPath.getWebappRootDirPath() + "/../../bin/filr/create_fs.sh";
			// Two slots are reserved for sudo and the script path; with arguments {"a","b"} the
			// array becomes {"/usr/bin/sudo", script, "a", "b"}.
			String[] cmdarray = new String[mountCommandArguments.length + 2];
			cmdarray[0] = "/usr/bin/sudo";
			cmdarray[1] = scriptWithFullPath;
			System.arraycopy(mountCommandArguments, 0, cmdarray, 2, mountCommandArguments.length);
			try {
				Process process = Runtime.getRuntime().exec(cmdarray);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
				StringBuilder sb = new StringBuilder();;
				String line = null;
				while ((line = stdInput.readLine()) != null) {
					// Lines are appended without separators, so output lines "x" and "y" are
					// logged as "xy".
					sb.append(line);
				}
				String msg = sb.toString();
				if (msg != null && msg.length() > 0) {
					logger.info("From create_fs.sh stdout: " + msg);

				}
				stdInput.close();
				BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				sb = new StringBuilder();;
				line = null;
				while((line = stdError.readLine()) != null) {
					sb.append(line);
				}
				msg = sb.toString();
				if (msg != null && msg.length() > 0) {
					logger.warn("From create_fs.sh stderr: " + msg);
				}
				// Both streams are drained to end-of-stream before waiting; a non-zero exit value
				// is only logged as a warning and is never thrown.
				int exitValue = process.waitFor();
				if (exitValue == 0) {
					logger.info("Initialize: Execution of script [" + 
							scriptWithFullPath + "] terminated with exit value of " + 
							exitValue);
				} else {
					logger.warn("Initialize: Execution of script [" + 
							scriptWithFullPath + "] terminated with exit value of " + 
							exitValue);
				}
			} catch (InterruptedException e) {
				logger.error("Initialize: Error executing script [" + scriptWithFullPath + "]", e);
			} catch (IOException e) {
				logger.error("Initialize: Error executing script [" + scriptWithFullPath + "]", e);
			} catch (NullPointerException e) {
				// Catches a NullPointerException raised inside the try, for example by exec when
				// an argument element is null; like the other failures, it is logged and not
				// rethrown.
				logger.error("Initialize: Error executing script [" + scriptWithFullPath + "]", e);
			}
		}
	}
	
	@Override
	public void shutdown() {
		if (isLinux()) {
			String scriptWithFullPath = DirPath.getWebappRootDirPath() + "/../../bin/filr/delete_fs.sh";
			String[] cmdarray = new String[unmountCommandArguments.length + 2];
			cmdarray[0] = "/usr/bin/sudo";
			cmdarray[1] = scriptWithFullPath;
			System.arraycopy(unmountCommandArguments, 0, cmdarray, 2, unmountCommandArguments.length);
			try {
				Process process = Runtime.getRuntime().exec(cmdarray);
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
				StringBuilder sb = new StringBuilder();;
				String line = null;
				while ((line = stdInput.readLine()) != null) {
					sb.append(line);
				}
				String msg = sb.toString();
				if (msg != null && msg.length() > 0) {
					logger.info("From delete_fs.sh stdout: " + msg);
	
				}
				stdInput.close();
				BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				sb = new StringBuilder();;
				line = null;
				while((line = stdError.readLine()) != null) {
					sb.append(line);
				}
				msg = sb.toString();
				if (msg != null && msg.length() > 0) {
					logger.warn("From delete_fs.sh stderr: " + msg);
				}
				int exitValue = process.waitFor();
				if (exitValue == 0) {
					logger.info("Shutdown: Execution of script [" + 
							scriptWithFullPath + "] terminated with exit value of " + 
							exitValue);
				} else {
					logger.warn("Shutdown: Execution of script [" + 
							scriptWithFullPath + "] terminated with exit value of " + 
							exitValue);
				}
			} catch (InterruptedException e) {
				logger.error("Shutdown: Error executing script [" + scriptWithFullPath + "]", e);
			} catch (IOException e) {
				logger.error("Shutdown: Error executing script [" + scriptWithFullPath + "]", e);
			}
		}
		// Base shutdown runs last, after the unmount script, and also when that script failed,
		// because its exceptions are caught above.
		super.shutdown();
	}
	
	private boolean isLinux() {
		String os = System.getProperty("os.name").toLowerCase();
		// Matches substrings of the lowercased os.name, so "Linux" matches through "nux", and any
		// name containing "nix" also counts.
		return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);
	}
}
