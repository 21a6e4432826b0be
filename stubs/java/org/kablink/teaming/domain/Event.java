// Stand-in for the host application's Event (a calendar event value; not in this repository): the project only names the type.
package org.kablink.teaming.domain;

public class Event {
}
