/*
 * Turns one quarantine line of the form wildcard(...) or regex(...) into a case-insensitive
 * pattern that must match the whole candidate. create returns null for other types or for regexes
 * that fail to compile. Matchers sort by regex text, so a TreeSet keeps one per distinct regex.
 */
package com.lanvalix.fss.security.agent.analysis;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class QuarantineMatcher implements Comparable<QuarantineMatcher>{

	/**
	 * Group 1 is the type word and group 2 is everything between the first '(' and the last ')';
	 * any trailing text is ignored, e.g. "wildcard( *.jsp )x" gives value " *.jsp ".
	 */
	private static final Pattern EXPRESSION_PATTERN = Pattern.compile("(?i)^\\s*(\\w*)\\s*\\((.*)\\).*$");
	private static final Set<Character> SENSITIVE_REGEX_CHARACTERS = new HashSet<Character>(Arrays.asList('-', 
				'.', ',', '(', ')', '[', ']', '<', '>', '{', '}',
				'$', '^', '\\', '\'', '=', '|', '+'));
	
	private Pattern pattern = null;
	private String expression = null;
	
	public QuarantineMatcher(String expression, String regex) throws PatternSyntaxException {
		this.expression = expression;
		pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}
	
	public boolean matches(String candidate) {
		// The candidate is trimmed and lower-cased first and must match in full, not just contain
		// the pattern.
		return candidate != null && pattern.matcher(candidate.trim().toLowerCase()).matches();
	}
	
	public String getRegex() {
		return pattern.toString();
	}
	
	public String getExpression() {
		return expression;
	}
	
	@Override
	public String toString() {
		return getRegex();
	}

	@Override
	public int compareTo(QuarantineMatcher o) {
		// Two matchers with the same regex compare equal even if their expressions differ in case
		// or spacing.
		return pattern.pattern().compareTo(o.pattern.pattern());
	}
	
	public static QuarantineMatcher create(String expression) {
		QuarantineMatcher quarantinePattern = null;
		if(expression != null && expression.length() > 0) {
			Matcher matcher = EXPRESSION_PATTERN.matcher(expression.trim());
			
			String convertedRegex = null;
			
			if(matcher.matches()) {
				String type = matcher.group(1).trim();
				String value = matcher.group(2).trim();
				
				if("wildcard".equalsIgnoreCase(type)) {
					convertedRegex = convertWildcard(value.toLowerCase());
				} else if("regex".equalsIgnoreCase(type)) {
					convertedRegex = value;
				} 				
				
				if(convertedRegex != null) {
					try {
						quarantinePattern = new QuarantineMatcher(expression, convertedRegex);
					} catch(PatternSyntaxException ex) {
						ex.printStackTrace();
					}
				}
			} 
		}
		return quarantinePattern;
	}
	
	/*
	 * Converts a wildcard expression into a case-insensitive regex; either path
	 * separator matches both '/' and '\'.
	 */
	static String convertWildcard(final String expression) {
		StringBuilder result = new StringBuilder("(?i)");
		if(expression != null && expression.length() > 0) {			
			for(char ch : expression.toCharArray()) {
				if(ch == '*') {
					result.append(".*");
				} else if(ch == '?') {
					// '?' matches zero or one character, so "a?.txt" becomes "(?i)a.{0,1}\.txt"
					// and also matches "a.txt".
					result.append(".{0,1}");
				} else if(ch == '/' || ch == '\\') {
					result.append("(\\/|\\\\)");
				} else {
					if(SENSITIVE_REGEX_CHARACTERS.contains(ch)) {
						result.append("\\");
					}
					result.append(ch);
				}
			}
		}
		return result.toString();
	}
}
