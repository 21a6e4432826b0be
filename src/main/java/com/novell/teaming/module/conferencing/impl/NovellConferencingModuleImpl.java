/*
 * Client for a remote conferencing server, spoken to as JSON over HTTP: it logs users in, caches
 * one auth token per user, and schedules, starts, checks and ends meetings. Each call builds a
 * JSONObject, posts it through sendRPC, and passes the reply to parseResponse. parseResponse turns
 * any result other than "true" into a ConferencingException, with a code from mapError.
 * afterPropertiesSet must run before login or logout, because it creates m_sessionMap. The meeting
 * methods take the user key, send it as the account name, and look up that user's stored token, so
 * a token header is only sent after a successful login for that key.
 */
package com.novell.teaming.module.conferencing.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.module.conferencing.ConferencingException;
import org.kablink.teaming.module.conferencing.ConferencingModule;
import org.kablink.teaming.module.conferencing.MeetingInfo;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class NovellConferencingModuleImpl extends CommonDependencyInjection implements ConferencingModule, 
																				NovellConferencingModuleImplMBean, InitializingBean, DisposableBean {

	/**
	 * Key names used in the JSON request and response objects exchanged with the server.
	 */
	private static final String CONFERENCING_ATTR_ACCOUNT= 				"account";
	private static final String CONFERENCING_ATTR_GROUP=				"group";
	private static final String CONFERENCING_ATTR_PASSWORD= 			"password";
	private static final String CONFERENCING_ATTR_AUTH_TOKEN=			"authToken";
	private static final String CONFERENCING_ATTR_ACCOUNT_NAME=			"accountName";
	private static final String CONFERENCING_ATTR_ROOM_NAME= 			"roomName";
	private static final String CONFERENCING_ATTR_ATTENDEE_KEY= 		"attendeeKey";
	private static final String CONFERENCING_ATTR_DISPLAY_NAME= 		"displayName";
	private static final String CONFERENCING_ATTR_LOBBY_ENABLED= 		"lobbyEnabled";
	private static final String CONFERENCING_ATTR_MEETING_EXISTS=		"meetingExists";
	private static final String CONFERENCING_ATTR_SESSION_KEY=			"sessionKey";
	private static final String CONFERENCING_ATTR_ATTENDEES=			"attendees";
	private static final String CONFERENCING_ATTR_START_DATE=			"startDate";
	private static final String CONFERENCING_ATTR_START_HOUR=			"startHour";
	private static final String CONFERENCING_ATTR_START_MINUTE=			"startMinute";
	private static final String CONFERENCING_ATTR_TIME_AMPM=			"timeAMPM";
	private static final String CONFERENCING_ATTR_AGENDA=				"agenda";
	private static final String CONFERENCING_ATTR_MEETING_NAME=			"meetingName";
	private static final String CONFERENCING_ATTR_MEETING_LENGTH=		"meetingLengthMinutes";
	private static final String CONFERENCING_ATTR_SEND_INVITE=			"sendInvite";
	private static final String CONFERENCING_ATTR_MEETING_RECURRANCE=	"meetingRecurrance";
	
	private static final String CONFERENCING_DEFAULT_GROUP=				"all";
	private static final String CONFERENCING_DEFAULT_ROOM=				"default";
	
	/**
	 * Paths appended to m_url to form the address of each remote call.
	 */
	private static final String METHOD_AUTH_LOGIN=					"/api/auth/login";
	private static final String METHOD_AUTH_VERIFY=					"/api/auth/verify";
	private static final String METHOD_AUTH_LOGOUT=					"/api/auth/logout";
	private static final String METHOD_CONF_START_MEETING=			"/api/conf/start_meeting";
	private static final String METHOD_PRTL_CREATE_SCHEDULE=		"/api/prtl/create_schedule";
	private static final String METHOD_CONF_END_MEETING=			"/api/conf/end_meeting";
	private static final String METHOD_CONF_CHECK_MEETING=			"/api/conf/check_meeting";
	
	
	
	/**
	 * Base address of the server. login, scheduleMeeting and startMeeting refuse to run when it is
	 * null or empty.
	 */
	private String m_url;
	/**
	 * User key to auth token. Null until afterPropertiesSet runs. A synchronized HashMap, as
	 * users log in and out at once; emptied on every restart.
	 */
	private Map<String, String> m_sessionMap;
	/**
	 * Reported through the MBean; none of the calls here check it before contacting the server.
	 */
	private boolean m_enabled = false;
	
	private Log logger = LogFactory.getLog( getClass() );
	
	public void setConferencingURL(String url) {
		m_url = url;
	}// end setConferencingURL() 
	
	public String getConferencingURL()
	{
		return m_url;
	}
	
	public void setEnabled( boolean b )
	{
		m_enabled = b;
	}// end setEnabled()

	@Override
	public boolean isEnabled()
{
		return m_enabled;
	}// end isEnabled()
	
	@Override
	public void afterPropertiesSet() throws Exception {

		// Wrapped so that concurrent login, logout and lookup calls see a consistent map.
		m_sessionMap = Collections.synchronizedMap(new HashMap<String, String>());
		
	}// end afterPropertiesSet()
	
	@Override
	public void destroy() throws Exception {
	}// end destroy()
	
	/**
	 * Log the user in, reusing a still valid authToken if one exists.
	 */
	@Override
	public void login(String user, String pwd) throws ConferencingException
	{
		String authToken;

		// Configuration is checked before the arguments, so a missing URL gives code 3 even when
		// the user or password is null.
		if ( m_url == null || m_url.length() == 0 )
			throw new ConferencingException( 3, "Invalid configuration. Conferencing URL not set." );
		
		if ( user == null || pwd == null )
			throw new ConferencingException( 4, "Invalid parameters." );

		// A cached token is reused only if the server confirms it. A token that fails verification
		// falls through to a fresh login, which replaces it.
		authToken = m_sessionMap.get(user);
		if( authToken != null && authToken.length() > 0 )
		{
			// We already have an authToken for this user, so verify it.
			if ( verifyAuthToken( authToken ) == true )
			{
				// Yes
				return;
			}
		}

		authToken = "";
		
		try
		{
			JSONObject requestObject = new JSONObject();
			requestObject.put(CONFERENCING_ATTR_GROUP, CONFERENCING_DEFAULT_GROUP);
			requestObject.put(CONFERENCING_ATTR_ACCOUNT, user);
			requestObject.put(CONFERENCING_ATTR_PASSWORD, pwd);

			// The empty token means sendRPC adds no auth header to the login request.
			JSONObject respObj = sendRPC( m_url, METHOD_AUTH_LOGIN, "", requestObject );
			parseResponse( respObj );
			
			JSONObject dataObj = respObj.getJSONObject( "response" );
			
			JSONObject authParamsObj = dataObj.getJSONObject( "authParams" );
			String template = authParamsObj.getString( "role" );
			// The token is accepted only when the role in response.authParams starts with a fixed
			// prefix, with either case for its first letter. Any other role gives code 3, and
			// nothing is cached.
			if ( template.startsWith( "novell" ) || template.startsWith( "Novell" ))
				authToken = dataObj.getString( CONFERENCING_ATTR_AUTH_TOKEN );
			else
				throw new ConferencingException( 3, "Not a Novell Conferencing template." );
			
			// Stored only after the role check passes; it overwrites any earlier token for this
			// user.
			m_sessionMap.put( user, authToken );
		}
		catch( net.sf.json.JSONException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "Unable to parse response." );
		}
		catch( IOException ex )
		{
			logger.error( ex );
			// I/O failures share code 2 with parse failures but carry an empty message.
			throw new ConferencingException( 2, "" );
		}

	}// end login()

	/**
	 * Verify the authToken.
	 */
	private boolean verifyAuthToken( String authToken ) throws ConferencingException
	{
		// An empty token is rejected without contacting the server.
		if ( authToken == null || authToken.length() == 0 )
		{
			return false;
		}
		
		try
		{
			JSONObject requestObject = new JSONObject();
			requestObject.put(CONFERENCING_ATTR_AUTH_TOKEN, authToken);

			JSONObject respObj = sendRPC( m_url, METHOD_AUTH_VERIFY, authToken, requestObject );
			parseResponse( respObj );
		}
		catch( Exception ex )
		{
			// Every failure counts as invalid, including network errors and a non-true result from
			// parseResponse, so login then performs a full login.
			return false;
		}

		return true;
	}// end verifyAuthToken()

	@Override
	public void logout( String user) throws ConferencingException {

		String authToken = m_sessionMap.get(user);
		// A user with no cached token is treated as already logged out.
		if( authToken == null || authToken.length() == 0 )
			return;

		try
		{
			JSONObject requestObject = new JSONObject();
			requestObject.put(CONFERENCING_ATTR_AUTH_TOKEN, authToken);

			// The entry is removed only after the server confirms the logout; on any exception the
			// token stays cached.
			JSONObject respObj = sendRPC( m_url, METHOD_AUTH_LOGOUT, authToken, requestObject );
			parseResponse( respObj );
			
			// remove the user from the sessionMap
			m_sessionMap.remove( user );
		}
		catch( JSONException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "JSON Exception encountered." );
		}
		catch( IOException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "I/O Exception encountered." );
		}
		
	}// end logout()
	

	@Override
	public MeetingInfo scheduleMeeting( String authToken, MeetingInfo meetingInfo ) throws ConferencingException 
	{
		if ( m_url == null || m_url.length() == 0 )
			throw new ConferencingException( 3, "Invalid configuration. Conferencing URL not set." );
		
		JSONObject request = new JSONObject();
		try {
			request.put( CONFERENCING_ATTR_GROUP, CONFERENCING_DEFAULT_GROUP );
			request.put( CONFERENCING_ATTR_ROOM_NAME, CONFERENCING_DEFAULT_ROOM );
			// The authToken parameter is sent as the account name here and later used as the key
			// for the stored token.
			request.put( CONFERENCING_ATTR_ACCOUNT_NAME, authToken );
			
			String sMeetingName = meetingInfo.getTitle();
			if ( sMeetingName != null && sMeetingName.length() > 0 )
				request.put( CONFERENCING_ATTR_MEETING_NAME, sMeetingName );

			String sMeetingAgenda = meetingInfo.getAgenda();
			if ( sMeetingAgenda != null && sMeetingAgenda.length() > 0 )
				request.put( CONFERENCING_ATTR_AGENDA, sMeetingAgenda );

			String sMeetingPassword = meetingInfo.getMeetingPassword();
			if ( sMeetingPassword != null && sMeetingPassword.length() > 0 )
				request.put( CONFERENCING_ATTR_ATTENDEE_KEY, sMeetingPassword );

			String sDisplayName = meetingInfo.getHostDisplayName();
			if ( sDisplayName != null && sDisplayName.length() > 0 )
				request.put( CONFERENCING_ATTR_DISPLAY_NAME, sDisplayName );
			
			// Add email of attendees (AKA participants).
			String emails = "";
			// Participants are joined with commas and no spaces; two participants x and y give
			// "x,y". With none, the attendees key is left out.
			Iterator<String> iter = meetingInfo.getParticipantIterator();
			if ( iter.hasNext() == true )
				emails += iter.next();
			
			while ( iter.hasNext() == true )
				emails += ("," + iter.next());

			if ( emails.length() > 0 )
				request.put( CONFERENCING_ATTR_ATTENDEES, emails );

			// Add the start date
			try
			{
				// Reformats the stored yyyy-MM-dd date with a full month name, two-digit day and
				// four-digit year. The month name follows the JVM default locale. An unparsable
				// date is logged and the start date is omitted, but scheduling continues.
				SimpleDateFormat sdf = new SimpleDateFormat();
				
				sdf.applyPattern( "yyyy-MM-dd" );
				Date d = sdf.parse( meetingInfo.getStartDate() );

				sdf.applyPattern( "MMMMM dd, yyyy" );
				request.put( CONFERENCING_ATTR_START_DATE, sdf.format( d ) );
			}
			catch( ParseException ex )
			{
				logger.error( ex );
			}
			
			// Handle the start time
			{
				String AMPM;
				
				// Converts the 24-hour value to 12-hour form with a marker: 15 becomes 3 PM, 12
				// stays 12 PM, 0 becomes 12 AM, and 9 stays 9 AM.
				Integer hour = meetingInfo.getStartHour();
				if( hour > 12 )
				{
					hour = hour - 12;
					AMPM = "PM";
				}
				else if( hour == 12 )
				{
					AMPM = "PM";				
				}
				else
				{
					if( hour == 0 ) hour = 12;
					AMPM = "AM";
				}
				Integer minute = meetingInfo.getStartMinute();	
		        request.put( CONFERENCING_ATTR_START_HOUR, hour.toString() );
				request.put( CONFERENCING_ATTR_START_MINUTE, minute.toString() );
				request.put( CONFERENCING_ATTR_TIME_AMPM, AMPM );
			}

			// Add the meeting duration 
			{
				// A duration of zero or less leaves the length out of the request.
				int mins = meetingInfo.getDuration();
				if( mins > 0 )
					request.put( CONFERENCING_ATTR_MEETING_LENGTH, mins );
			}
						
			// Add the recurrence info.
			{
				String recur = "";
				// Daily, weekly and monthly recurrences map to the server's codes; any other value
				// sends no recurrence key.
				switch ( meetingInfo.getRecurrance() )
				{
				case Daily:
					recur = "DAILY";
					break;
					
				case Weekly:
					recur = "WEEKLY";
					break;
					
				// Monthly is only supported as 'monthly on date number'.
				case Monthly:
					recur = "MON_DATE";
					break;

				default:
					break;
				}
				
				if ( recur.length() > 0 )
					request.put( CONFERENCING_ATTR_MEETING_RECURRANCE, recur );
			}

			request.put( CONFERENCING_ATTR_LOBBY_ENABLED, "false" );
			request.put( CONFERENCING_ATTR_SEND_INVITE, "true" );
			

			// Replaces the user key with that user's cached token. A key with no entry gives null,
			// and the request then goes out without an auth header.
			authToken = m_sessionMap.get( authToken );
			JSONObject respObj = sendRPC( m_url, METHOD_PRTL_CREATE_SCHEDULE, authToken, request );
			parseResponse( respObj );
		}
		catch( net.sf.json.JSONException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "Unable to parse response." );
		}
		catch( IOException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "" );
		}

		// Return the passed in meetingInfo
		return meetingInfo;
	}

	/**
	 * Use the /api/conf/start_meeting to start a meeting.
	 */
	@Override
	public String startMeeting( String authToken, MeetingInfo meetingInfo ) throws ConferencingException {

		String sMeetingURL = "";
		
		if ( m_url == null || m_url.length() == 0 )
			throw new ConferencingException( 3, "Invalid configuration. Conferencing URL not set." );
		
		try
		{
			JSONObject requestObject = new JSONObject();
			requestObject.put(CONFERENCING_ATTR_GROUP, CONFERENCING_DEFAULT_GROUP);
			requestObject.put(CONFERENCING_ATTR_ROOM_NAME, CONFERENCING_DEFAULT_ROOM);
			requestObject.put(CONFERENCING_ATTR_ACCOUNT_NAME, authToken);
			requestObject.put(CONFERENCING_ATTR_LOBBY_ENABLED, "false");
			
			String sMeetingPassword = meetingInfo.getMeetingPassword();
			if ( sMeetingPassword != null && sMeetingPassword.length() > 0 )
				requestObject.put(CONFERENCING_ATTR_ATTENDEE_KEY, sMeetingPassword);
			
			String sDisplayName = meetingInfo.getHostDisplayName();
			if ( sDisplayName != null && sDisplayName.length() > 0 )
				requestObject.put(CONFERENCING_ATTR_DISPLAY_NAME, sDisplayName);
			
			// Add email of attendees (AKA participants).
			String emails = "";
			Iterator<String> iter = meetingInfo.getParticipantIterator();
			if ( iter.hasNext() == true )
				emails += iter.next();
			
			while ( iter.hasNext() == true )
				emails += ("," + iter.next());

			if ( emails.length() > 0 )
				requestObject.put( CONFERENCING_ATTR_ATTENDEES, emails );

			authToken = m_sessionMap.get( authToken );
			
			// The meeting link sent back to the caller is the configured URL, then
			// /console?authToken=, then the stored token.
			JSONObject respObj = sendRPC( m_url, METHOD_CONF_START_MEETING, authToken, requestObject );
			parseResponse( respObj );
							
			// Build the meeting URL
			sMeetingURL = m_url + "/console?" + CONFERENCING_ATTR_AUTH_TOKEN + "=" + authToken;
		}
		catch( net.sf.json.JSONException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "Unable to parse response." );
		}
		catch( IOException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "" );
		}

		return sMeetingURL;
	}// end startMeeting()

	@Override
	public boolean isMeetingRunning( String authToken ) throws ConferencingException {
		boolean isRunning = false;
		
		try
		{
			JSONObject requestObject = new JSONObject();
			requestObject.put(CONFERENCING_ATTR_GROUP, CONFERENCING_DEFAULT_GROUP);
			requestObject.put(CONFERENCING_ATTR_ACCOUNT_NAME, authToken);
			requestObject.put(CONFERENCING_ATTR_ROOM_NAME, CONFERENCING_DEFAULT_ROOM);

			// The account name was put in the request before this lookup, so the user key, not the
			// token, goes in the body.
			authToken = m_sessionMap.get( authToken );
			JSONObject respObj = sendRPC( m_url, METHOD_CONF_CHECK_MEETING, authToken, requestObject );
			parseResponse( respObj );
	 
			JSONObject dataObj = respObj.getJSONObject( "response" );
			String meetingExists = dataObj.getString( CONFERENCING_ATTR_MEETING_EXISTS );
			// The flag arrives as a string, and only the exact value "true" counts as running.
			if ( meetingExists.equals( "true" ) )
				isRunning = true;
		}
		catch( JSONException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "JSON Exception encountered." );
		}
		catch( IOException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "I/O Exception encountered." );
		}
		
		return isRunning;
	}// end isMeetingRunning()

	@Override
	public void endMeeting( String authToken ) throws ConferencingException {

		try
		{
			JSONObject requestObject = new JSONObject();
			// with no sessionKey, End Meeting will end a running meeting associated with the currently logged in account.
			requestObject.put(CONFERENCING_ATTR_SESSION_KEY, "");

			// Only the token header identifies whose meeting ends, because the session key is left
			// empty.
			authToken = m_sessionMap.get( authToken );
			JSONObject respObj = sendRPC( m_url, METHOD_CONF_END_MEETING, authToken, requestObject );
			parseResponse( respObj );
		}
		catch( JSONException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "JSON Exception encountered." );
		}
		catch( IOException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "I/O Exception encountered." );
		}
		
	}// end endMeeting()
	
	/**
	 * Translate error codes returned from method calls.
	 */
	private int mapError( String sError )
	{
		// The four authentication and credential reasons all share code 1; NoActiveMeeting gives
		// 6, InvalidAttendeeKey gives 7, and any other reason gives 5.
		if(	sError.equals( "auth.failed" )				|| 
			sError.equals( "credentials.invalid" )		||		
			sError.equals( "fs.auth.failed" )			|| 
			sError.equals( "fs.credentials.invalid" )	)
		
			return 1;

		if ( sError.equals( "NoActiveMeeting" ) )
			return 6;
		
		if ( sError.equals( "InvalidAttendeeKey" ) )
			return 7;
		
		return 5;
	}// end mapError();
	
	/**
	 * Check the supplied response for success or failure.
	 * @param response
	 * @throws ConferencingException
	 */
	private void parseResponse( JSONObject response ) throws ConferencingException
	{
		try {
			String sSuccess = response.getString( "result" );
			// A missing result key, or a missing reason on failure, raises a JSONException that is
			// reported as code 2.
			if ( sSuccess.equals( "true" ) == false )
			{
				String sReason = response.getString( "reason" );
				throw new ConferencingException( mapError( sReason ), "Reason returned: " + sReason );
			}
		}
		catch( net.sf.json.JSONException ex )
		{
			logger.error( ex );
			throw new ConferencingException( 2, "Unable to parse response." );
		}
	}// end parseResponse()

	/**
	 * Post the request to the conferencing server and return the parsed JSON response.
	 * 
	 * @param url
	 * @param cmd
	 * @param authToken
	 * @param requestObject
	 * @throws JSONException
	 * @throws IOException
	 */
	private JSONObject sendRPC( String url, String cmd, String authToken, JSONObject requestObject ) throws JSONException, IOException 
	{
		// The method path is appended directly, so m_url must not end with a slash, or the address
		// gets a double slash.
		URL dimdim = new URL( url + cmd );
		HttpURLConnection conn = (HttpURLConnection) dimdim.openConnection();
		// Enabling output makes HttpURLConnection send the request as a POST.
		conn.setDoOutput(true);
		conn.setDoInput(true);
		
		// The token header is added only for a non-empty token, so login and unknown users send no
		// header.
		if ( authToken != null && !authToken.equals( "" ) )
		{
			conn.setRequestProperty("X-Dimdim-Auth-Token", authToken);
		}
		
		String strJSON = "";
		// The writer and reader are closed on every path, and the connection when a call fails.
		try ( OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream()) )
		{
			// The body is the form field request= followed by the JSON, URL-encoded as UTF-8.
			out.write("request=" + URLEncoder.encode(requestObject.toString(), "UTF-8"));
			out.flush();
			out.close();
			try ( BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream())) )
			{
				String strResponse;
				// Response lines are joined without separators, so the JSON text must not depend
				// on line breaks.
				while((strResponse = in.readLine()) != null )
				{
					strJSON += strResponse;
				}
			}
		}
		catch( IOException ex )
		{
			conn.disconnect();
			throw ex;
		}
		
		// Parses the whole body and casts it to a JSONObject.
		return (net.sf.json.JSONObject) net.sf.json.JSONSerializer.toJSON(strJSON);
	}// end sendRPC()

}// end NovellConferencingModuleImpl
