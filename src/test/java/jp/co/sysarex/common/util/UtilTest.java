/*
 * Checks a set of static helpers, one test each: getter-based sorting, object-to-string
 * serialisation and compression, Excel serial numbers, tar.gz creation and extraction, re-decoding
 * of ISO-8859-1 text, and string and date parsing. Files go under a JUnit temporary folder, and
 * the two local helpers share one pattern so expected dates can be written as plain text.
 */
package jp.co.sysarex.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 共通ユーティリティのテスト.
 */
class UtilTest {

	/** ソート対象 */
	public static class Row {
		private String name;
		private Integer rank;
		Row(String name, Integer rank) {
			this.name = name;
			this.rank = rank;
		}
		public String getName() { return name; }
		public Integer getRank() { return rank; }
		public String toString() { return name + rank; }
	}

	@TempDir
	Path tmp;

	/**
	 * Both helpers use the same pattern and the default time zone, so a parsed date formats back
	 * to the same text.
	 */
	private static Date date(String value) throws ParseException {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(value);
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}

	@Test
	void dataSortByGetters() {
		DataSort sort = new DataSort(Row.class);
		Row[] rows = { new Row("b", 2), new Row("a", 2), new Row("c", null), new Row("a", 1) };
		// Ascending rank, then descending name: the null rank sorts first, then a1, and the two
		// rank-2 rows by name descending give b2 before a2.
		DataSort.SortKey[] keys = { sort.getSortKey("getRank", null, DataSort.EnumSortType.SORT_ASC), sort.getSortKey("getName", null, DataSort.EnumSortType.SORT_DESC) };
		sort.sort(rows, keys);
		assertEquals("[cnull, a1, b2, a2]", java.util.Arrays.toString(rows));

		ArrayList<Row> list = new ArrayList<Row>(List.of(rows));
		// Descending rank puts the null rank last, and the tied b2 and a2 keep the order they
		// already had.
		sort.sort(list, new DataSort.SortKey[] { sort.getSortKey("getRank", null, DataSort.EnumSortType.SORT_DESC) });
		assertEquals("[b2, a2, a1, cnull]", list.toString());

		assertNull(sort.getSortKey("getNothing", null, DataSort.EnumSortType.SORT_ASC));
	}

	@Test
	void objectStrings() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", List.of(1, 2, 3));
		String text = ObjectUtil.toString(map);
		// The serialised text must be a single line and must read back to an equal map.
		assertFalse(text.contains("\n"));
		assertEquals(map, ObjectUtil.toObject(text));

		String value = "日本語テキスト ".repeat(20);
		String compressed = ObjectUtil.getComplessString(value);
		assertTrue(compressed.length() < value.getBytes(StandardCharsets.UTF_8).length);
		assertEquals(value, ObjectUtil.getDeComplessString(compressed));

		File file = tmp.resolve("object.bin").toFile();
		ObjectUtil.writeObject(file, map);
		assertEquals(map, ObjectUtil.readObject(file));
		Files.writeString(file.toPath(), "not an object");
		// A file that holds no serialised object reads back as null rather than throwing.
		assertNull(ObjectUtil.readObject(file));
		// 書けなかった場合は例外を返す
		assertThrows(IOException.class, () -> ObjectUtil.writeObject(tmp.resolve("none/object.bin").toFile(), map));
	}

	@Test
	void excelSerials() throws Exception {
		// 41698 is the serial for 2014/02/28 at midnight, and the reverse conversion must give the
		// same day.
		assertEquals(new BigDecimal(41698), SerialUtil.dateToSerial(date("2014/02/28 00:00:00")));
		assertEquals("2014/02/28 00:00:00", format(SerialUtil.serialToDate(new BigDecimal(41698))));
		// Excel は 1900/02/29 (60) を数えるので、3/1 は 61、2/28 は 59
		assertEquals(new BigDecimal(59), SerialUtil.dateToSerial(date("1900/02/28 00:00:00")));
		assertEquals(new BigDecimal(61), SerialUtil.dateToSerial(date("1900/03/01 00:00:00")));
		assertEquals("1900/03/01 00:00:00", format(SerialUtil.serialToDate(new BigDecimal(61))));
		assertEquals("1900/02/28 00:00:00", format(SerialUtil.serialToDate(new BigDecimal(59))));

		// 18:00 is 18/24 = 0.75 of a day; compareTo is used because BigDecimal equals also
		// compares scale.
		assertEquals(0, new BigDecimal("0.75").compareTo(SerialUtil.timeToSerial(Time.valueOf("18:00:00"))));
		assertEquals(Time.valueOf("06:30:15"), SerialUtil.serialToTime(SerialUtil.timeToSerial(Time.valueOf("06:30:15"))));

		// Date and time add up: 41698 for the day plus 6/24 = 0.25 for 06:00.
		assertEquals(0, new BigDecimal("41698.25").compareTo(SerialUtil.dateTimeToSerial(date("2014/02/28 06:00:00"))));
		assertEquals("2014/02/28 06:00:00", format(SerialUtil.serialToDateTime(new BigDecimal("41698.25"))));
	}

	@Test
	void tarGzRoundTripSkipsEntriesOutsideTarget() throws Exception {
		Path src = Files.createDirectories(tmp.resolve("src/sub"));
		Files.writeString(src.resolve("a.txt"), "AAA");
		Files.writeString(tmp.resolve("src/b.txt"), "BBB");
		Path tar = tmp.resolve("out.tar.gz");
		// Each entry pairs a source file with its path inside the archive, so sub/a.txt recreates
		// the sub folder on extraction.
		TarCompressorUtil.createTarGz(List.of(new TarCompressorUtil.FileEntry(src.resolve("a.txt"), "sub/a.txt"),
				new TarCompressorUtil.FileEntry(tmp.resolve("src/b.txt"), "b.txt")), tar);
		Path out = tmp.resolve("out");
		TarCompressorUtil.extractTarGz(tar, out);
		assertEquals("AAA", Files.readString(out.resolve("sub/a.txt")));
		assertEquals("BBB", Files.readString(out.resolve("b.txt")));

		Path evil = tmp.resolve("evil.tar.gz");
		try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(evil)); TarArchiveOutputStream tarOut = new TarArchiveOutputStream(os)) {
			// The entry name climbs out of the target with ../, and extraction must not write
			// escaped.txt into tmp.
			TarArchiveEntry entry = new TarArchiveEntry("../escaped.txt");
			entry.setSize(1);
			tarOut.putArchiveEntry(entry);
			tarOut.write('x');
			tarOut.closeArchiveEntry();
		}
		TarCompressorUtil.extractTarGz(evil, tmp.resolve("evil"));
		assertFalse(Files.exists(tmp.resolve("escaped.txt")));
	}

	@Test
	void encodingReDecodesIso88591() throws Exception {
		// The MS932 bytes are held one char per byte through ISO-8859-1, and getString must
		// recover the original text.
		String read = new String("日本語".getBytes("MS932"), "ISO-8859-1");
		assertEquals("日本語", EncodingUtil.getEncoding("MS932").getString(read));
		assertThrows(IllegalArgumentException.class, () -> EncodingUtil.getEncoding("NO-SUCH-ENCODING"));
	}

	@Test
	void stringUtil() throws Exception {
		byte[] bytes = { 0, 1, (byte)0xff, 'a' };
		assertEquals("AAH/YQ==", StringUtil.encodeBase64(bytes));
		// The MIME decoder skips the CRLF inside the text, so wrapped Base64 still decodes.
		assertArrayEquals(bytes, StringUtil.decodeBase64("AAH/\r\nYQ=="));
		assertEquals(java.sql.Date.valueOf("2022-03-27"), StringUtil.toDate("2022年03月27日"));
		// Month 13 makes the parser throw, which toDate turns into null.
		assertNull(StringUtil.toDate("2022-13-01"));
		assertNull(StringUtil.toDate(null));
		assertEquals("", StringUtil.toString(null));
		assertEquals("1,2,3", StringUtil.toString(new int[] { 1, 2, 3 }));
		// A null element becomes an empty string through the recursive toString, leaving a
		// trailing comma.
		assertEquals("a,", StringUtil.toString(new String[] { "a", null }));
		assertEquals("12", StringUtil.toString(12));
	}

	@Test
	void dateUtil() throws Exception {
		assertEquals("2002/03/07 00:00:00", format(DateUtil.parseStrDate("2-3-7")));
		assertEquals("2022/03/27 00:00:00", format(DateUtil.parseStrDate("22.03.27")));
		assertEquals("1970/01/01 01:02:03", format(DateUtil.parseStrTime("1時2分3秒")));
		assertEquals("2022/12/31 23:59:59", format(DateUtil.parseStrDateTime("2022年12月31日23時59分59秒")));
		assertEquals("2022/12/31 23:59:59", format(DateUtil.parseStrDateTime("2022-12-31 23:59:59")));
		assertNull(DateUtil.parseStrDate(null));
		// Rejected: a missing day, trailing text, a year out of range, day 32 and mixed
		// separators.
		for (String invalid : new String[] { "2022-03-", "2022/03/27a", "1000-01-01", "2022-01-32", "2022-03/27" }) {
			assertThrows(ParseException.class, () -> DateUtil.parseStrDate(invalid), invalid);
		}
		// Seconds are required in both the colon form and the kanji form, and hour 25 is out of
		// range.
		for (String invalid : new String[] { "", "12:00", "25:00:00", "12時00分" }) {
			assertThrows(ParseException.class, () -> DateUtil.parseStrTime(invalid), invalid);
		}
		// A non-existent 30 February, a one-digit second, a trailing space and milliseconds are
		// all rejected.
		for (String invalid : new String[] { "2022/02/30 23:59:59", "2022-12-31 23:59:1", "2022-12-31 23:59:59 ", "2022/12/31 23:59:59.123" }) {
			assertThrows(ParseException.class, () -> DateUtil.parseStrDateTime(invalid), invalid);
		}
	}
}
