// Stand-in for the host application's Survey (not in this repository): only the members this project uses (none).
package org.kablink.teaming.survey;

public class Survey {
}
