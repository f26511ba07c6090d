package de.talnovik.fellowkv2extractplugin.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods to deal with Regex expressions
 *
 *
 */
public class RegexUtils {
	/**
	 * Checks passed String is Matched towards the specified expression
	 * 
	 * @param matchString
	 *            Input String to get checked if pattern matches or not
	 * @param pattern
	 *            Pattern for the Regular expression
	 * @return Boolean argument to match the input String with the pattern
	 */
	public static boolean regexMatches(final String matchString, final String pattern) {
		boolean isMatched = Boolean.FALSE;
		// The pattern is compiled again on every call; an invalid pattern throws
		// PatternSyntaxException.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(matchString);
		// find() succeeds when any part of the string matches; it does not require the whole
		// string to match, so anchors belong in the pattern.
		if (m.find()) {
			isMatched = Boolean.TRUE;
		}
		return isMatched;
	}
}
