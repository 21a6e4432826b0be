// Stand-in for the host application's RunasCallback (not in this repository): only the members this project uses.
package org.kablink.teaming.runas;

public interface RunasCallback {

	Object doAs();
}
