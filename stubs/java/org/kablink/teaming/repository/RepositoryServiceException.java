// Stand-in for the host application's RepositoryServiceException (not in this repository): only the members this project uses.
package org.kablink.teaming.repository;

public class RepositoryServiceException extends RuntimeException {
}
