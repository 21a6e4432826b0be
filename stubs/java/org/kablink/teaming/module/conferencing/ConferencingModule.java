// Stand-in for the host application's ConferencingModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.conferencing;

public interface ConferencingModule {

	public void login(String user, String pwd) throws ConferencingException;

	public void logout(String user) throws ConferencingException;

	public MeetingInfo scheduleMeeting(String authToken, MeetingInfo meetingInfo) throws ConferencingException;

	public String startMeeting(String authToken, MeetingInfo meetingInfo) throws ConferencingException;

	public boolean isMeetingRunning(String authToken) throws ConferencingException;

	public void endMeeting(String authToken) throws ConferencingException;
}
