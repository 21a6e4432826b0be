// Stand-in for the host application's RunAsyncCallback (not in this repository): only the members this project uses.
package org.kablink.teaming.runasync;

public interface RunAsyncCallback<T> {

	T doAsynchronously() throws Exception;
}
