package jp.co.sysarex.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMain01 {
	public static void main(String[] args) {
		Pattern viewerPattern = Pattern.compile("^xc\\.init\\.process\\[([0-9]+)\\]$");
		Matcher viewerMatch = viewerPattern.matcher("xc.init.process[1]");
		if (viewerMatch.matches()) {
			System.out.println(viewerMatch.group(1));
		}
	}
}
