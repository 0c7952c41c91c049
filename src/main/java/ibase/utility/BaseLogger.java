/*
 * Prints log messages with their level to standard output; the two object arguments are ignored.
 */
package ibase.utility;

public class BaseLogger {

	// Writes the message with its level to standard output
	public static void log(String level, Object first, Object second, String message)
	{
		System.out.println("[" + level + "] " + message);
	}
}
