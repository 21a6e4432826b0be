// Stand-in for the host application's RequestContextHolder (not in this repository): only the members this project uses.
package org.kablink.teaming.context.request;

public class RequestContextHolder {
	private static final ThreadLocal<RequestContext> context = new ThreadLocal<>();

	/** The calling thread's context, or null when none is set. */
	public static RequestContext getRequestContext() {
		return context.get();
	}

	/** Sets the calling thread's context; null clears it. */
	public static void setRequestContext(RequestContext requestContext) {
		if (requestContext == null)
			context.remove();
		else
			context.set(requestContext);
	}
}
