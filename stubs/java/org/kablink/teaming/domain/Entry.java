// Stand-in for the host application's Entry (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class Entry extends DefinableEntity {
}
