package com.melbevan.it.util;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

import org.apache.oro.text.perl.Perl5Util;

/**
 * Validates String input data.
 * 
 * 
 */
public class InputValidator
{
	private static final String CLASS_NAME = InputValidator.class.getName();

	private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * Regular expression to check if a String contains only alphanumeric data.
	 */
	public static final String REGEX_ALPHANUMERIC = "^[a-zA-Z0-9. ]+$";

	/**
	 * Regular expression to check if a String contains any default invalid
	 * characters. Invalid characters consist of <, >, parentheses, #, etc.
	 */
	public static final String REGEX_INVALID_INPUT_CHARS = "[<>()#&'\"]";

	/**
	 * Holds no state; instances are interchangeable.
	 */
	public InputValidator()
	{
		final String METHOD_NAME = "InputValidator";
		log.entering(CLASS_NAME, METHOD_NAME);
		

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Checks if a String contains only alphanumeric data. Current allowed
	 * characters are periods (.), spaces ( ), and alphanumeric, 0-9, a-z, A-Z.
	 * 
	 * @param st -
	 *            String to check for invalid characters.
	 * @return Boolean - true if st is alphanumeric, false if not.
	 */
	public boolean isAlphaNumeric(String st)
	{
		final String METHOD_NAME = "isAlphaNumeric";
		log.entering(CLASS_NAME, METHOD_NAME);

		
		boolean val = matches(st, REGEX_ALPHANUMERIC);

		log.exiting(CLASS_NAME, METHOD_NAME);
		
		return val;
	}

	/**
	 * Checks if a String contains any default invalid characters. Invalid
	 * characters consist of <, >, parentheses, #, etc.
	 * 
	 * @param st -
	 *            String to check for invalid characters.
	 * @return Boolean - true if st contains invalid characters, false if not.
	 */
	public boolean containDefaultInvalidChars(String st)
	{
		final String METHOD_NAME = "containDefaultInvalidChars";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		boolean val = matches(st, REGEX_INVALID_INPUT_CHARS);

		log.exiting(CLASS_NAME, METHOD_NAME);
		return val;
	}

	/**
	 * Checks if a String matches a specific Regular expression.
	 * 
	 * @param st -
	 *            String to check for matching expression.
	 * @param regularExpression -
	 *            String containing regular expression to be checked against.
	 * @return Boolean - true if st matches, false if not.
	 */
	public boolean matches(String st, String regularExpression)
	{
		final String METHOD_NAME = "matches";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		boolean matches = false;
		
		Perl5Util p5 = new Perl5Util();
		// The pattern is wrapped in slashes as a Perl match; a regex containing "/" would end the
		// pattern early. A new Perl5Util is built on every call.
		matches = p5.match("/" + regularExpression + "/", st);

		log.exiting(CLASS_NAME, METHOD_NAME);
		return matches;
	}

}
