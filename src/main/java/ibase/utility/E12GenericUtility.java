/*
 * Turns null strings into empty ones and trims the whitespace around all other values.
 */
package ibase.utility;

public class E12GenericUtility {

	// Returns "" for null, else the value trimmed
	public static String checkNull(String value)
	{
		return value == null ? "" : value.trim();
	}
}
