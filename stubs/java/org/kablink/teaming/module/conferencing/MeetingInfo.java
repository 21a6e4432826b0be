// Stand-in for the host application's MeetingInfo (not in this repository): only the members this project uses, with their setters.
package org.kablink.teaming.module.conferencing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeetingInfo {

	public enum RecurranceType {
		None,
		Daily,
		Weekly,
		Monthly
	}

	private String title;
	private String agenda;
	private String meetingPassword;
	private String hostDisplayName;
	private List<String> participants = new ArrayList<String>();
	/** yyyy-MM-dd */
	private String startDate;
	/** 0 to 23 */
	private int startHour;
	private int startMinute;
	/** Minutes. */
	private int duration;
	private RecurranceType recurrance = RecurranceType.None;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAgenda() {
		return agenda;
	}

	public void setAgenda(String agenda) {
		this.agenda = agenda;
	}

	public String getMeetingPassword() {
		return meetingPassword;
	}

	public void setMeetingPassword(String meetingPassword) {
		this.meetingPassword = meetingPassword;
	}

	public String getHostDisplayName() {
		return hostDisplayName;
	}

	public void setHostDisplayName(String hostDisplayName) {
		this.hostDisplayName = hostDisplayName;
	}

	public Iterator<String> getParticipantIterator() {
		return participants.iterator();
	}

	public void addParticipant(String email) {
		participants.add(email);
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public RecurranceType getRecurrance() {
		return recurrance;
	}

	public void setRecurrance(RecurranceType recurrance) {
		this.recurrance = recurrance;
	}
}
