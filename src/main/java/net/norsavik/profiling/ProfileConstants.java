/*
 * Names the session ID item that the broker registers and refreshes.
 */
package net.norsavik.profiling;

public class ProfileConstants {
	public static final String SESSION_ID = "sessionID";

}
