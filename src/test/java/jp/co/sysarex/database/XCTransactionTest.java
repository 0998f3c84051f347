/*
 * Drives transactions from XCDatabaseManager against a trx_item table and counts rows through a
 * plain JDBC connection outside the pool, so only committed rows are seen. clear empties the table
 * before each test, and shutdown checks that no transaction is handed out once the application has
 * stopped. The tests cover commit visibility, nested begin and rollback on the same object,
 * recovery after a failed begin, two databases at once, password masking in the log, rollback on
 * close, the company setting on XC1000, a system transaction beside a user one, pool timeout and
 * bad arguments.
 */
package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.database.exception.XCDBException;
import jp.co.sysarex.database.exception.XCDBException.XCEnumDBError;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * XCDatabaseManager が渡すトランザクションを呼び出し側として使うテスト.
 */
class XCTransactionTest {

	private static final XCDBParameter C1000 = XCDBParameter.getParameter("C1000");

	@BeforeAll
	static void init() throws Exception {
		XCAppManager.init(new File(".").getAbsolutePath(), "");
		try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("drop table if exists trx_item");
			stmt.execute("create table trx_item(id integer)");
		}
	}

	/** シャットダウン後はトランザクションを渡さない */
	@AfterAll
	static void shutdown() {
		XCAppManager.shutdown();
		assertThrows(XCDBException.class, () -> XCDatabaseManager.getUserTransaction(C1000, 500));
	}

	@BeforeEach
	void clear() throws Exception {
		try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("delete from trx_item");
		}
	}

	/** 別のコネクション (プール外) */
	private static Connection connect() throws SQLException {
		// The password is the SHA-256 hex of the user name, the same value
		// connectionSettingsLogHidesPassword checks is absent from the log.
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/C1000", "C1000", DigestUtils.sha256Hex("C1000"));
	}

	private static String query(XCTransaction trx, String sql) throws SQLException {
		try (Statement stmt = trx.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			// Only the first column of the first row is read; callers ask for single values.
			rs.next();
			return rs.getString(1);
		}
	}

	private static void insert(XCTransaction trx, int id) throws SQLException {
		try (Statement stmt = trx.createStatement()) {
			stmt.executeUpdate("insert into trx_item values (" + id + ")");
		}
	}

	/** 別のコネクションから見た件数 */
	private static int committed() throws SQLException {
		try (Connection conn = connect(); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select count(*) from trx_item")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void commitIsSeenFromAnotherConnection() throws Exception {
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(C1000, 3000)) {
			assertTrue(trx.begin());
			insert(trx, 1);
			// The open transaction's insert is not yet visible from another connection.
			assertEquals(0, committed());
			trx.commit();
		}
		assertEquals(1, committed());
	}

	@Test
	void nestedRollbackUndoesOnlyInnerBlock() throws Exception {
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(C1000, 3000)) {
			trx.begin();
			insert(trx, 1);
			try (XCTransaction inner = XCDatabaseManager.getUserTransaction(C1000, 3000)) {
				// While the outer transaction is open the same object comes back, so inner begin
				// and rollback act as a nested block: row 2 is undone, row 1 stays, and string_agg
				// gives "1".
				assertTrue(inner == trx);
				inner.begin();
				insert(inner, 2);
				inner.rollback();
			}
			assertEquals("1", query(trx, "select string_agg(id::text, ',') from trx_item"));
			trx.commit();
		}
		assertEquals(1, committed());
	}

	/** SQL エラーの後でセーブポイントを作れず begin が失敗しても、後の最も外側のコミットは発行される */
	@Test
	void failedBeginKeepsCommitCount() throws Exception {
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(C1000, 3000)) {
			trx.begin();
			// The SQL error aborts the transaction, so the following begin cannot add a savepoint
			// and returns false.
			assertThrows(SQLException.class, () -> query(trx, "select nothing"));
			assertFalse(trx.begin());
			// rollback clears the aborted state; the later begin and commit still reach the
			// database, leaving 1 row.
			trx.rollback();
			trx.begin();
			insert(trx, 1);
			trx.commit();
		}
		assertEquals(1, committed());
	}

	/** 別の DB のトランザクションを取得中でも、その DB のトランザクションを渡す */
	@Test
	void transactionsOfTwoDatabases() throws Exception {
		try (XCTransaction c1000 = XCDatabaseManager.getUserTransaction(C1000, 3000);
				XCTransaction xc1000 = XCDatabaseManager.getUserTransaction(XCDBParameter.getParameter("XC1000"), 3000)) {
			assertEquals("XC1000", query(xc1000, "select current_database()"));
		}
	}

	/** 接続設定はログに出るが、パスワードは出ない */
	@Test
	void connectionSettingsLogHidesPassword() throws Exception {
		// Opening and closing is enough to write the connection settings to the log.
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(C1000, 3000)) {
		}
		File logFile = new File("target/logs/SYS/log_" + XCAppManager.getInstance().getHostName() + ".log");
		String log = FileUtils.readFileToString(logFile, StandardCharsets.UTF_8);
		assertTrue(log.contains("url:\"jdbc:postgresql://127.0.0.1:5432/C1000\""));
		assertFalse(log.contains(DigestUtils.sha256Hex("C1000")));
	}

	@Test
	void closeWithOpenBlockRollsBack() throws Exception {
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(C1000, 3000)) {
			trx.begin();
			insert(trx, 1);
		}
		// Closing without commit discards the open block, so nothing is committed.
		assertEquals(0, committed());
	}

	@Test
	void rlsSetsCompanyCodeAfterStrayRollback() throws Exception {
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(XCDBParameter.getParameter("XC1000"), 3000)) {
			// rollback with no open block fails with ERR_DB_TRX_ROLLBACK, but the transaction
			// still works: begin succeeds and app.company_cd is set to XC1000.
			XCDBException ex = assertThrows(XCDBException.class, () -> trx.rollback());
			assertEquals(XCEnumDBError.ERR_DB_TRX_ROLLBACK, ex.getErrorCode());
			assertTrue(trx.begin());
			assertEquals("XC1000", query(trx, "select current_setting('app.company_cd', true)"));
			trx.commit();
		}
	}

	@Test
	void systemTransactionBesideUserTransaction() throws Exception {
		try (XCTransaction user = XCDatabaseManager.getUserTransaction(C1000, 3000)) {
			user.begin();
			insert(user, 1);
			try (XCTransaction system = XCDatabaseManager.getSystemTransaction(C1000, 3000)) {
				// The system transaction is a separate object and commits on its own: 1 row is
				// visible while the user transaction is still open, and it stays 1 after the user
				// transaction rolls back row 1.
				assertNotSame(user, system);
				system.begin();
				insert(system, 2);
				system.commit();
			}
			assertEquals(1, committed());
			user.rollback();
		}
		assertEquals(1, committed());
	}

	@Test
	void fullPoolTimesOut() throws Exception {
		ExecutorService executor = Executors.newFixedThreadPool(5);
		CountDownLatch held = new CountDownLatch(5);
		CountDownLatch release = new CountDownLatch(1);
		try {
			for (int i = 0; i < 5; i++) {
				// Each task holds its transaction until release opens, keeping five in use at
				// once.
				executor.submit(() -> {
					try (XCTransaction trx = XCDatabaseManager.getUserTransaction(C1000, 10000)) {
						held.countDown();
						release.await();
					}
					return null;
				});
			}
			assertTrue(held.await(20, TimeUnit.SECONDS));
			// With five held, a sixth request given only 300 fails with ERR_DB_TRX_TIMEOUT.
			XCDBException ex = assertThrows(XCDBException.class, () -> XCDatabaseManager.getUserTransaction(C1000, 300));
			assertEquals(XCEnumDBError.ERR_DB_TRX_TIMEOUT, ex.getErrorCode());
		}
		finally {
			// Releasing in finally lets the held tasks close their transactions even when an
			// assertion fails.
			release.countDown();
			executor.shutdown();
			executor.awaitTermination(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void callerErrors() {
		// Without a database parameter the call fails with ERR_DB_TRX_BEGINTRX.
		XCDBException ex = assertThrows(XCDBException.class, () -> XCDatabaseManager.getUserTransaction());
		assertEquals(XCEnumDBError.ERR_DB_TRX_BEGINTRX, ex.getErrorCode());
		ex = assertThrows(XCDBException.class, () -> XCDatabaseManager.getUserTransaction(XCDBParameter.getParameter(null), 300));
		assertEquals(XCEnumDBError.ERR_DB_TRX_PARAMETER, ex.getErrorCode());
	}
}
