package com.melbevan.it.util;

import com.melbevan.it.exception.FordProgrammingException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

/**
 * This class is designed to scan strings for HTML and JavaScript character sequences and do required substitutions,
 * such as inserting escape sequences and translating special to plain characters.
 */
public class StringEncoder {
	private static final String  CLASS_NAME = StringEncoder.class.getName();
	private static final ILogger log        = LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * Parallel arrays: the character at index i is replaced by the string at index i, so the
	 * lengths must match.
	 */
	public static final char[]   HTML_CHARACTERS      = { '<',     '>',     '"',      '\'',  '&',    };
	/**
	 * Encoding is a single pass, so the '&' inside earlier replacements is never escaped again.
	 */
	public static final String[] HTML_REPLACEMENTS    = { "&lt;",  "&gt;",  "&quot;", "&#39;", "&amp;" };
	public static final char[]   JAVASCRIPT_CHARACTERS   = { '"',    '\'',    '\\', };
	public static final String[] JAVASCRIPT_REPLACEMENTS = { "\\\"", "\\'",  "\\\\" };
	
	/** Default Constuctor provided but all methods are static */
	public StringEncoder() {}
	/** Encodes (replaces) special HTML markup characters for display inside HTML
	 *  These characters are:
	 *  <pre>
	 *  Character   Replacement
	 *  &lt;         &amp;lt;
	 *  &gt;         &amp;gt;
	 *  "            &amp;quot;
	 *  '            &amp;#39;
	 *  &amp;        &amp;amp;
	 *  </pre> 
	 *  
	 * @param inputString  The string to be searched for characters to encode
	 * @return             A string in which instances of the HTML markup characters 
	 *                     has been replaced by HTML display escape sequences.
	 */
	public static String encodeCharactersForHtml(String inputString) {
		final String METHOD_NAME = "encodeCharactersForHtml";
		log.entering(CLASS_NAME, METHOD_NAME);
			
		String outputString = encodeCharacters(inputString, HTML_CHARACTERS, HTML_REPLACEMENTS);
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return(outputString);
	}

	/** Encodes (replaces) special JavaScript characters (markup) for inclusion inside JavaScript
	 * These characters are:
	 * <pre>
	 *    Character   Replacement
	 *    "           \"
	 *    '           \'
	 *    \           \\
	 * </pre> 
	 *  
	 * @param inputString  The string to be searched for characters to encode
	 * @return             A string in which instances of the Javascript markup characters 
	 *                     has been replaced by Java display escape sequences.
	 */
	public static String encodeCharactersForJavaScript(String inputString) {
		final String METHOD_NAME = "encodeCharactersForJavaScript";
		log.entering(CLASS_NAME, METHOD_NAME);
			
		String outputString = encodeCharacters(inputString, JAVASCRIPT_CHARACTERS, JAVASCRIPT_REPLACEMENTS);
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return(outputString);
	}
	
	/** Tests if a string contains any HTML markup
	*/
	public static boolean containsHtmlCharacters(String inputString) {
		final String METHOD_NAME = "containsHtmlCharacters";
		log.entering(CLASS_NAME, METHOD_NAME);
			
		boolean contains = containsCharacters(inputString, HTML_CHARACTERS); 
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return(contains);
	}
	
	/** Tests if a string contains any JavaScript markup
	*/
	public static boolean containsJavaScriptCharacters(String inputString) {
		final String METHOD_NAME = "containsJavaScriptCharacters";
		log.entering(CLASS_NAME, METHOD_NAME);
			
		boolean contains = containsCharacters(inputString, JAVASCRIPT_CHARACTERS); 
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return(contains);
	}
	
	public static boolean containsCharacters(String inputString, char[] scanList) {
		final String METHOD_NAME = "containsCharacters";
		log.entering(CLASS_NAME, METHOD_NAME);
		boolean contains=true;
		
		// A null input throws NullPointerException here.
		char[] inputCharacters = inputString.toCharArray();
		
		// Search for first occurance of any replace character
		int firstPos = scanForCharacters(inputCharacters, scanList);
		if(firstPos == -1) contains = false; 
			
		log.exiting(CLASS_NAME, METHOD_NAME);
		return(contains);
	}
	
    /** Generic methods that search for character sequences from a list and replaces them
     *  into a list of replacement strings
     * <pre>
     * Algorithm:
     * 	 Scan input string for first occurance of any character from character list
     * 	 Copy portion before that character into output string buffer. 
     *   While more input remains
     * 		Copy character or replacement string to output string buffer 
     * </pre>
	 * @param inputString        The string to be searched for characters to encode
	 */
	public static String encodeCharacters(String inputString, char[] characterList, String[] replacementList) {
		String METHOD_NAME = "encodeCharacters";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		// Mismatched lists are rejected before any scanning.
		if( characterList.length != replacementList.length ) {
			String msg = "Character List length does not equal Replacment List Length";
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
			throw new FordProgrammingException(msg);
		}
		
		char[] inputCharacters = inputString.toCharArray();
		
		// Search for first occurance of any replace character
		int firstPos = scanForCharacters(inputCharacters, characterList);
		String outputString = null;
		//   Copy portion before that character into output string buffer. 
		if( firstPos != -1 ) {
			// The prefix before the first match has no special characters and is copied in one
			// piece.
			StringBuffer outputBuffer = new StringBuffer(inputString.substring(0,firstPos));
			//   While more input remains
			for(int i = firstPos; i < inputCharacters.length; ) {
				boolean foundIt = false;
				//Copy character or replacement string to output string buffer 
				for(int j = 0; j < characterList.length; j++) {
					if(inputCharacters[i]==characterList[j]) {
						outputBuffer.append(replacementList[j]);
						foundIt = true;
						break;
					}
				}
				if(!foundIt) outputBuffer.append(inputCharacters[i]);
				i++;
			}
			outputString = outputBuffer.toString();
		} else 
			outputString = inputString;
	
		log.exiting(CLASS_NAME, METHOD_NAME);
		return(outputString);
	}
	
	/**
	 * Scans a character array look for occurrence of any in a set of characters.
	 * @param inputCharacters        Characters to scan
	 * @param scanList               Array of characters to search for
	 * @return  the numeric position of the first occurance of any character from scanList within inputCharacters[], or -1
	 */
	private static int scanForCharacters(char[] inputCharacters, char[] scanList) {
		// Cost is input length times list length.
		int firstPos = -1;
		for(int i = 0; i < inputCharacters.length; i++) {
			for(int j = 0; j < scanList.length; j++) {
				if(inputCharacters[i] == scanList[j]) { firstPos = i; return(firstPos); }
			}
		}
		return(firstPos);
	}
}
