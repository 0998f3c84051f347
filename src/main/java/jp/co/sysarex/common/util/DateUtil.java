/*
 * Parses date, time and date-time strings into java.util.Date in the system default time zone.
 * Each public method matches the whole string against one pattern, and parse collects the numeric
 * groups that matched into an int array. toDate then checks the year range and the calendar. A
 * null input gives null; text that does not match, or is not a real date, raises ParseException.
 */
package jp.co.sysarex.common.util;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日付文字列の解析ユーティリティ.
 * <p>
 * 日付は yyyy-MM-dd、yyyy/MM/dd、yyyy.MM.dd、yyyy年MM月dd日（年は1～2桁の場合2000年代）、
 * 時刻は HH:mm:ss、H時m分s秒 の形式を受け付ける。
 *
 */
public class DateUtil {

	/** 日付の形式 */
	private static final String DATE = "(\\d{1,4})(?:-(\\d{1,2})-(\\d{1,2})|/(\\d{1,2})/(\\d{1,2})|\\.(\\d{1,2})\\.(\\d{1,2})|年(\\d{1,2})月(\\d{1,2})日)";

	/** 時刻の形式 */
	private static final String TIME = "(?:(\\d{1,2}):(\\d{2}):(\\d{2})|(\\d{1,2})時(\\d{1,2})分(\\d{1,2})秒)";

	/** 日付の正規表現 */
	private static final Pattern DATE_PATTERN = Pattern.compile(DATE);

	/** 時刻の正規表現 */
	private static final Pattern TIME_PATTERN = Pattern.compile(TIME);

	/** 日時の正規表現 */
	private static final Pattern DATETIME_PATTERN = Pattern.compile(DATE + " ?" + TIME);

	/** 受け付ける年の下限 */
	private static final int MIN_YEAR = 1900;

	/** 受け付ける年の上限 */
	private static final int MAX_YEAR = 2999;

	/**
	 * 日付文字列を解析する.
	 *
	 * @param value 日付文字列
	 * @return 日付（nullの場合はnull）
	 * @throws ParseException 日付として解析できない場合
	 */
	public static Date parseStrDate(String value) throws ParseException {
		int[] v = parse(DATE_PATTERN, value);
		return v == null ? null : toDate(v[0], v[1], v[2], 0, 0, 0, value);
	}

	/**
	 * 時刻文字列を解析する（日付は1970/01/01）.
	 *
	 * @param value 時刻文字列
	 * @return 時刻（nullの場合はnull）
	 * @throws ParseException 時刻として解析できない場合
	 */
	public static Date parseStrTime(String value) throws ParseException {
		int[] v = parse(TIME_PATTERN, value);
		return v == null ? null : toDate(1970, 1, 1, v[0], v[1], v[2], value);
	}

	/**
	 * 日時文字列を解析する.
	 *
	 * @param value 日時文字列
	 * @return 日時（nullの場合はnull）
	 * @throws ParseException 日時として解析できない場合
	 */
	public static Date parseStrDateTime(String value) throws ParseException {
		int[] v = parse(DATETIME_PATTERN, value);
		return v == null ? null : toDate(v[0], v[1], v[2], v[3], v[4], v[5], value);
	}

	/**
	 * 文字列全体を形式に照合し、値のある数値グループを順に返す.
	 */
	private static int[] parse(Pattern pattern, String value) throws ParseException {
		if (value == null) {
			return null;
		}
		Matcher m = pattern.matcher(value);
		if (!m.matches()) {
			throw new ParseException("Unparseable date: \"" + value + "\"", 0);
		}
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Exactly one alternative of each part matches, so the non-null groups come out as year,
		// month, day and then hour, minute, second, whichever separator was used.
		for (int i = 1; i <= m.groupCount(); i++) {
			if (m.group(i) != null) {
				list.add(Integer.parseInt(m.group(i)));
			}
		}
		// Only a one- or two-digit year is shifted: "24/3/5" becomes 2024, while a three-digit
		// "999" stays and fails the range check; the time pattern is skipped because its first
		// group is an hour.
		if (pattern != TIME_PATTERN && m.group(1).length() <= 2) {
			list.set(0, list.get(0) + 2000);
		}
		return list.stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * 暦として正しい日時に変換する.
	 */
	private static Date toDate(int year, int month, int day, int hour, int minute, int second, String value) throws ParseException {
		try {
			// LocalDateTime.of rejects impossible values such as February 30 or hour 24 with
			// DateTimeException, which is turned into ParseException just like the year check.
			if (year < MIN_YEAR || year > MAX_YEAR) {
				throw new DateTimeException("year");
			}
			LocalDateTime ldt = LocalDateTime.of(year, month, day, hour, minute, second);
			return Date.from(ldt.atZone(ZoneId.systemDefault()).toInstant());
		}
		catch (DateTimeException e) {
			throw new ParseException("Invalid date: \"" + value + "\"", 0);
		}
	}
}
