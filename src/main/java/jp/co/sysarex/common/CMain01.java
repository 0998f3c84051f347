/*
 * Prints the number captured from a sample key of the xc.init.process[N] form; for this input it
 * prints 1.
 */
package jp.co.sysarex.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMain01 {
	public static void main(String[] args) {
		Pattern processPattern = Pattern.compile("^xc\\.init\\.process\\[([0-9]+)\\]$");
		Matcher processMatch = processPattern.matcher("xc.init.process[1]");
		if (processMatch.matches()) {
			System.out.println(processMatch.group(1));
		}
	}
}
