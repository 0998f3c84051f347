/*
 * Boots the application manager once from a properties file written into target/apptest, then
 * checks the folders and log4j2 file it makes, property lookup with placeholders and defaults, the
 * task-code format and counter, and per-group log folders. The nested Process records each
 * lifecycle callback in one static list. The check in shutdown relies on the calls made in
 * initMakesFoldersLog4j2FileAndStartsProcesses.
 */
package jp.co.sysarex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import jp.co.sysarex.common.log.XCLog;
import jp.co.sysarex.database.XCDBLog;

import org.apache.catalina.core.StandardContext;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * XCAppManager の起動、設定値、タスクコード、ログのテスト (テストが書いた設定フォルダで起動する).
 */
class XCAppManagerTest {

	/** xc.init.process[1] で生成されるイベント処理 */
	public static class Process extends XCEventProcess {
		/**
		 * Static, so the instance the manager builds from xc.init.process[1] reports here; entries
		 * are only ever appended, never cleared between tests.
		 */
		static List<String> calls = new ArrayList<String>();
		public void init() { calls.add("init"); }
		public void startup(ServletContext context) { calls.add("startup"); }
		public void manageStartup(ServletContext context, StandardContext standardContext) { calls.add("manageStartup"); }
		public void shutdown() { calls.add("shutdown"); }
	}

	private static File dir = new File("target/apptest").getAbsoluteFile();

	private static XCAppManager appMng = null;

	@BeforeAll
	static void init() throws Exception {
		FileUtils.deleteQuietly(dir);
		String base = dir.getPath();
		// The [COMPANY_CD] segment of the log path is filled with the log group, as the GRP1
		// folder read later shows, and app.bad holds a non-number for the integer fallback checks.
		FileUtils.writeStringToFile(new File(dir, "WEB-INF/application.properties"), String.join("\n",
				"xc.path.system=" + base + "/system",
				"xc.path.data=" + base + "/data",
				"logging.log4j2.log4j2_xml={xc.path.system}/log4j2.xml",
				"logging.log4j2.path=" + base + "/logs/[COMPANY_CD]",
				"logging.log4j2.defaultGroupName=" + base + "/logs/DEFAULT",
				"xcg.sql.warnTime=100",
				"xc.init.process[1]=" + Process.class.getName(),
				"app.name=base",
				"linux.app.name=linux",
				"app.title={app.name} app",
				"app.path=" + base + "//data//x",
				"app.count=12",
				"app.bad=abc"), StandardCharsets.UTF_8);
		XCAppManager.init(dir.getPath(), "/ctx");
		appMng = XCAppManager.getInstance();
	}

	@AfterAll
	static void shutdown() {
		XCAppManager.shutdown();
		// init comes from XCAppManager.init, the first startup from startup(null), a single
		// manageStartup although it is called twice, the second startup from managerInit, and
		// shutdown from the line above.
		assertEquals(List.of("init", "startup", "manageStartup", "startup", "shutdown"), Process.calls);
	}

	@Test
	void initMakesFoldersLog4j2FileAndStartsProcesses() {
		assertTrue(new File(dir, "system").isDirectory());
		assertTrue(new File(dir, "data").isDirectory());
		assertTrue(new File(dir, "system/log4j2.xml").isFile());
		assertEquals(List.of("init"), Process.calls);

		appMng.startup(null);
		appMng.manageStartup(null, null);
		appMng.manageStartup(null, null);
		appMng.managerInit(null);
	}

	@Test
	void appConfig() {
		// The linux. key is expected to override app.name, and the {app.name} placeholder in
		// app.title then resolves to that overriding value.
		assertEquals("linux", appMng.getAppConfig("app.name"));
		assertEquals("linux app", appMng.getAppConfig("app.title"));
		assertEquals(dir.getPath() + "/data/x", appMng.getAppConfig("app.path"));
		assertEquals(12, appMng.getIntAppConfig("app.count", 1));
		// An unparsable value and a missing key both fall back to the default, while the string
		// getter returns the raw text.
		assertEquals(1, appMng.getIntAppConfig("app.bad", 1));
		assertEquals(1, appMng.getIntAppConfig("app.none", 1));
		assertEquals("abc", appMng.getStrAppConfig("app.bad", "x"));
		assertEquals("x", appMng.getStrAppConfig("app.none", "x"));
	}

	@Test
	void taskCodes() {
		// Ten base-36 characters for the time, a three-character base-36 counter, then a hyphen
		// and an uppercase UUID.
		Pattern pattern = Pattern.compile("^([0-9A-Z]{10})([0-9A-Z]{3})-[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}$");
		HashSet<String> codes = new HashSet<String>();
		String prevTime = null;
		int prevNo = 0;
		for (int i = 0; i < 1000; i++) {
			String code = appMng.getTaskCd();
			Matcher m = pattern.matcher(code);
			assertTrue(m.matches(), code);
			int no = Integer.parseInt(m.group(2), 36);
			// 同じミリ秒の中ではカウンタが進み、ミリ秒が変わると 1 に戻る
			assertEquals(m.group(1).equals(prevTime) ? prevNo + 1 : 1, no, code);
			prevTime = m.group(1);
			prevNo = no;
			// Time plus counter must already be unique across all 1000 codes, without help from
			// the UUID part.
			assertTrue(codes.add(code.substring(0, 13)));
		}
		assertTrue(appMng.getSmallTaskCd().matches("[0-9a-z]{4}"));
	}

	@Test
	void logLinesGoToTheirGroupFolder() throws Exception {
		XCLog.setLogGroup("GRP1");
		XCLog.fwinfo("XCAppManagerTest", "log", "GROUP LINE {0}", "A1");
		// 500 is above the warnTime of 100 set in init; the expected text shows the newline in the
		// SQL turned into a space, giving two spaces before pg_sleep.
		XCDBLog.sqlwarnDelayTime("XCAppManagerTest", "log", 500, "SLOW SQL", "select\n pg_sleep(1)");
		// スタックトレースの無い例外も出力する
		Exception noTrace = new IllegalStateException("NO TRACE");
		noTrace.setStackTrace(new StackTraceElement[0]);
		XCLog.fwerror(noTrace);
		XCLog.setLogGroup("SYS");

		File logFile = new File(dir, "logs/GRP1/log_" + appMng.getHostName() + ".log");
		String log = FileUtils.readFileToString(logFile, StandardCharsets.UTF_8);
		assertTrue(log.contains("GROUP LINE A1"), log);
		assertTrue(log.contains("SLOW SQL\nselect  pg_sleep(1)"), log);
		assertTrue(log.contains("IllegalStateException: NO TRACE"), log);
	}
}
