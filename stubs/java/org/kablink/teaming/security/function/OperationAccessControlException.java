// Stand-in for the host application's OperationAccessControlException (not in this repository): only the members this project uses.
package org.kablink.teaming.security.function;

import org.kablink.teaming.security.AccessControlException;

public class OperationAccessControlException extends AccessControlException {

	public OperationAccessControlException(String userName, String operationName, String objectName) {
		super("User [" + userName + "] is not allowed to perform [" + operationName + "] on [" + objectName + "]");
	}
}
