/*
 * Checks which connections XCConnectionPool.threadProcess keeps when over-age create dates,
 * setError flags and the maxIdle cap apply to the same pool at once. Each test reuses one pool
 * over several rounds, and every round follows the same path. It borrows five fresh connections
 * and sets their create dates and error flags. It then releases all five and stamps their expiry.
 * Finally it runs threadProcess and compares getConnectionList with the expected survivors.
 * releaseAll between rounds must bring the array to 0, because the next round asserts exactly five
 * new entries.
 */
package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * XCConnectionPoolのテストクラス（threadProcessでのmaxAge/isError組み合わせの削除）.
 **/
class DBConnectionPoolThreadProcessCombination extends DBConnectionPoolSetup {

	/**
	 * 作成日時(maxAge)とエラー状態の組み合わせを変え、threadProcessで1件だけ残ることを確認する。<br>
	 */
	@Test
	@DisplayName("18.threadProcessメソッドのテスト(maxAge/isError組み合わせでの削除テスト)")
	void test18() throws XCDBException {
		String wkDBName = "C1000";
		XCDBParameter paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, wkDBName);
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, wkDBName);

		// maxIdle equals maxTotal 5, so the idle cap never trims. Only age and error flags decide
		// which entries survive.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "5");
		rawConfig.setValue("low.dbcp.maxIdle", "5");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");

		XCConnectConfig config = rawConfig.build(paramMap);

		String loPrefix = "low";
		XCConnectionPool pool = new XCConnectionPool(null, config, "POOLTEST", loPrefix, XCEnumConnectionType.TYPE_HIGH);
		// Subtracting this 100000 from the current time below makes a connection maxAge old. After
		// the pauses that follow, it is older still.
		int maxAge = config.getIntValue(loPrefix + ".dbcp.maxAge");
		XCConnection con1 = null;
		XCConnection con2 = null;
		XCConnection con3 = null;
		XCConnection con4 = null;
		XCConnection con5 = null;
		XCConnection con6 = null;
		
		// A create is always followed at once by a borrow, so con1 to con5 sit in the list in that
		// order.
		try {
			pool.createConnection();
			con1 = pool.getXCConnection(1000);
			
			pool.createConnection();
			con2 = pool.getXCConnection(1000);

			pool.createConnection();
			con3 = pool.getXCConnection(1000);

			pool.createConnection();
			con4 = pool.getXCConnection(1000);

			pool.createConnection();
			con5 = pool.getXCConnection(1000);

			
			Assertions.assertEquals(pool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// A 未削除
			con1.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con2.setCreateDate(System.currentTimeMillis());
			// B maxAge削除される。
			con3.setCreateDate(System.currentTimeMillis() - maxAge);
			// B maxAge削除される。
			con4.setCreateDate(System.currentTimeMillis() - maxAge);
			// B maxAge削除される。
			con5.setCreateDate(System.currentTimeMillis() - maxAge);

			// B IsError削除される。
			con1.setError();
			// B IsError削除される。
			con5.setError();
			Thread.sleep(100);

			
			// All five are released before expiry is stamped. The 100 ms pause after the stamps
			// puts them in the past before threadProcess runs.
			pool.releaseXCConnection(con1);
			pool.releaseXCConnection(con2);
			pool.releaseXCConnection(con3);
			pool.releaseXCConnection(con4);
			pool.releaseXCConnection(con5);
			
			con1.setExpire(System.currentTimeMillis());
			con2.setExpire(System.currentTimeMillis());
			con3.setExpire(System.currentTimeMillis());
			con4.setExpire(System.currentTimeMillis());
			con5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			// The list check confirms that releasing did not remove anything, so every removal in
			// this round comes from threadProcess.
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con1, con2, con3, con4, con5}, "定義エラー");

			pool.threadProcess();

			// con1 has an error flag, and con3 to con5 are over age, with con5 also flagged. con2
			// is the only entry with neither, so 1 IDLE entry remains.
			Assertions.assertEquals(pool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con2}, "");
			
			// The array must reach 0 here, because the next round starts by asserting exactly five
			// entries in the same pool.
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		// Round 2 puts the survivor in the middle of the list. con1 and con5 are over age and con2
		// and con3 are flagged, so only con4 is clean.
		try {
			pool.createConnection();
			con1 = pool.getXCConnection(1000);
			
			pool.createConnection();
			con2 = pool.getXCConnection(1000);

			pool.createConnection();
			con3 = pool.getXCConnection(1000);

			pool.createConnection();
			con4 = pool.getXCConnection(1000);

			pool.createConnection();
			con5 = pool.getXCConnection(1000);

			
			Assertions.assertEquals(pool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// B maxAge削除される。
			con1.setCreateDate(System.currentTimeMillis() - maxAge);
			// A 未削除
			con2.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con3.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con4.setCreateDate(System.currentTimeMillis());
			// B maxAge削除される。
			con5.setCreateDate(System.currentTimeMillis() - maxAge);

			// B IsError削除される。
			con2.setError();
			// B IsError削除される。
			con3.setError();
			Thread.sleep(100);

			
			pool.releaseXCConnection(con1);
			pool.releaseXCConnection(con2);
			pool.releaseXCConnection(con3);
			pool.releaseXCConnection(con4);
			pool.releaseXCConnection(con5);
			
			con1.setExpire(System.currentTimeMillis());
			con2.setExpire(System.currentTimeMillis());
			con3.setExpire(System.currentTimeMillis());
			con4.setExpire(System.currentTimeMillis());
			con5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con1, con2, con3, con4, con5}, "定義エラー");

			pool.threadProcess();

			// The four marked entries go, and con4 is the single IDLE survivor.
			Assertions.assertEquals(pool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con4}, "");
			
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		// Round 3 repeats round 2's settings on the same pool after another releaseAll, and
		// expects the same survivor, con4.
		try {
			pool.createConnection();
			con1 = pool.getXCConnection(1000);
			
			pool.createConnection();
			con2 = pool.getXCConnection(1000);

			pool.createConnection();
			con3 = pool.getXCConnection(1000);

			pool.createConnection();
			con4 = pool.getXCConnection(1000);

			pool.createConnection();
			con5 = pool.getXCConnection(1000);

			
			Assertions.assertEquals(pool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// B maxAge削除される。
			con1.setCreateDate(System.currentTimeMillis() - maxAge);
			// A 未削除
			con2.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con3.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con4.setCreateDate(System.currentTimeMillis());
			// B maxAge削除される。
			con5.setCreateDate(System.currentTimeMillis() - maxAge);

			// B IsError削除される。
			con2.setError();
			// B IsError削除される。
			con3.setError();
			Thread.sleep(100);

			
			pool.releaseXCConnection(con1);
			pool.releaseXCConnection(con2);
			pool.releaseXCConnection(con3);
			pool.releaseXCConnection(con4);
			pool.releaseXCConnection(con5);
			
			con1.setExpire(System.currentTimeMillis());
			con2.setExpire(System.currentTimeMillis());
			con3.setExpire(System.currentTimeMillis());
			con4.setExpire(System.currentTimeMillis());
			con5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con1, con2, con3, con4, con5}, "定義エラー");

			pool.threadProcess();

			Assertions.assertEquals(pool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con4}, "");
			
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		// Round 4 overlaps the two rules: con1 to con3 are over age, con2 to con4 have error
		// flags, and con2 and con3 have both. Only con5, fresh and unflagged, is left.
		try {
			pool.createConnection();
			con1 = pool.getXCConnection(1000);
			
			pool.createConnection();
			con2 = pool.getXCConnection(1000);

			pool.createConnection();
			con3 = pool.getXCConnection(1000);

			pool.createConnection();
			con4 = pool.getXCConnection(1000);

			pool.createConnection();
			con5 = pool.getXCConnection(1000);

			
			Assertions.assertEquals(pool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// B maxAge削除される。
			con1.setCreateDate(System.currentTimeMillis() - maxAge);
			// B maxAge削除される。
			con2.setCreateDate(System.currentTimeMillis() - maxAge);
			// B maxAge削除される。
			con3.setCreateDate(System.currentTimeMillis() - maxAge);
			// A 未削除
			con4.setCreateDate(System.currentTimeMillis());
			// A 未削除
			con5.setCreateDate(System.currentTimeMillis());

			// B IsError削除される。
			con2.setError();
			// B IsError削除される。
			con3.setError();
			// B IsError削除される。
			con4.setError();
			Thread.sleep(100);

			
			pool.releaseXCConnection(con1);
			pool.releaseXCConnection(con2);
			pool.releaseXCConnection(con3);
			pool.releaseXCConnection(con4);
			pool.releaseXCConnection(con5);
			
			con1.setExpire(System.currentTimeMillis());
			con2.setExpire(System.currentTimeMillis());
			con3.setExpire(System.currentTimeMillis());
			con4.setExpire(System.currentTimeMillis());
			con5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con1, con2, con3, con4, con5}, "定義エラー");

			pool.threadProcess();

			// Four entries are removed in one pass, leaving con5 as the single IDLE entry.
			Assertions.assertEquals(pool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(pool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(pool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			Assertions.assertArrayEquals(pool.getConnectionList(), new XCConnection[] {con5}, "");
			
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		System.out.println("XXXX");
	}
	
	/**
	 * Adds the idle cap: with maxIdle 2, entries are first removed for age or error. The rounds
	 * then expect at most two healthy idle connections to stay, the ones with the latest create
	 * dates, kept in list order.
	 */
	@Test
	@DisplayName("19.threadProcessメソッドのテスト(maxIdle(2)/maxAge/isError組み合わせでの削除テスト)")
	void test19() throws XCDBException
	{
		XCDBParameter param = new XCDBParameter();
		param.set(XCDBEnumParamKey.DB_NAME, "C1000");
		param.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
		// With minIdle 1 and maxIdle 2, a round that ends with three or more healthy expired
		// entries must be cut down to two.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "1");
		rawConfig.setValue("low.dbcp.maxIdle", "2");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		
		XCConnectConfig connectConfig = rawConfig.build(param);
		String strKey = "low";
		XCConnectionPool xcConnPool = new XCConnectionPool(null, connectConfig, "POOLTEST", strKey, XCEnumConnectionType.TYPE_HIGH);
		
		int nAge = connectConfig.getIntValue(strKey + ".dbcp.maxAge");
		
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		
		try
		{
			xcConnPool.createConnection();
			conn1 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn2 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn3 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn4 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn5 = xcConnPool.getXCConnection(1000);
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// Round 1: conn1 to conn4 are 100 to 400 ms old, far under maxAge, while conn5 is
			// maxAge old. conn1 also has an error flag.
			conn1.setCreateDate(System.currentTimeMillis() - 100);
			conn2.setCreateDate(System.currentTimeMillis() - 200);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 400);
			conn5.setCreateDate(System.currentTimeMillis() - nAge);
						
			conn1.setError();
			
			Thread.sleep(100);
			
			xcConnPool.releaseXCConnection(conn1);
			xcConnPool.releaseXCConnection(conn2);
			xcConnPool.releaseXCConnection(conn3);
			xcConnPool.releaseXCConnection(conn4);
			xcConnPool.releaseXCConnection(conn5);
			
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn1,conn2,conn3,conn4,conn5 }, "定義エラー");
			
			xcConnPool.threadProcess();
			
			// Removing conn1 (error) and conn5 (age) leaves conn2, conn3 and conn4, one over the
			// cap. The two youngest, conn2 (200 ms) and conn3 (300 ms), are expected to stay.
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn2,conn3 }, "");
			
			xcConnPool.releaseAll();
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			
		}
		catch (Exception e)
		{
			// Any exception from a pool call or Thread.sleep fails the test here. Failed
			// assertions are Errors and pass through this catch unchanged.
			Assertions.fail("threadProcess実行エラー。");
		}
	
		try
		{
			xcConnPool.createConnection();
			conn1 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn2 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn3 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn4 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn5 = xcConnPool.getXCConnection(1000);
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// Round 2: conn1 is maxAge old and conn2 has an error flag. conn3, conn4 and conn5 are
			// 300, 400 and 500 ms old.
			conn1.setCreateDate(System.currentTimeMillis() - nAge);
			conn2.setCreateDate(System.currentTimeMillis() - 200);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 400);
			conn5.setCreateDate(System.currentTimeMillis() - 500);
						
			conn2.setError();
			
			Thread.sleep(100);
			
			xcConnPool.releaseXCConnection(conn1);
			xcConnPool.releaseXCConnection(conn2);
			xcConnPool.releaseXCConnection(conn3);
			xcConnPool.releaseXCConnection(conn4);
			xcConnPool.releaseXCConnection(conn5);
			
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn1,conn2,conn3,conn4,conn5 }, "定義エラー");
			
			xcConnPool.threadProcess();
			
			// Three healthy entries remain, and trimming to 2 drops the oldest, conn5 (500 ms).
			// That leaves conn3 and conn4.
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn3,conn4 }, "");
			
			xcConnPool.releaseAll();
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			
		}
		catch (Exception e)
		{
			Assertions.fail("threadProcess実行エラー。");
		}
		
		try
		{
			xcConnPool.createConnection();
			conn1 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn2 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn3 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn4 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn5 = xcConnPool.getXCConnection(1000);
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// Round 3 reverses the ages along the list, from conn1 at 500 ms down to conn5 at 100
			// ms. Keeping the first entries in list order and keeping the youngest entries would
			// now give different results.
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);
						
			conn4.setError();
			
			Thread.sleep(100);
			
			xcConnPool.releaseXCConnection(conn1);
			xcConnPool.releaseXCConnection(conn2);
			xcConnPool.releaseXCConnection(conn3);
			xcConnPool.releaseXCConnection(conn4);
			xcConnPool.releaseXCConnection(conn5);
			
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn1,conn2,conn3,conn4,conn5 }, "定義エラー");
			
			xcConnPool.threadProcess();
			
			// The healthy candidates are conn1 (500 ms), conn2 (400), conn3 (300) and conn5 (100).
			// The youngest two, conn3 and conn5, survive, while list order alone would have kept
			// conn1 and conn2. The survivors are still listed in their original order.
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn3,conn5 }, "");
			
			xcConnPool.releaseAll();
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			
		}
		catch (Exception e)
		{
			Assertions.fail("threadProcess実行エラー。");
		}
		
		try
		{
			xcConnPool.createConnection();
			conn1 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn2 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn3 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn4 = xcConnPool.getXCConnection(1000);
			xcConnPool.createConnection();
			conn5 = xcConnPool.getXCConnection(1000);
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);
						
			// Round 4: four of the five have error flags, so at most conn5 can remain.
			conn1.setError();
			conn2.setError();
			conn3.setError();
			conn4.setError();
			
			Thread.sleep(100);
			
			xcConnPool.releaseXCConnection(conn1);
			xcConnPool.releaseXCConnection(conn2);
			xcConnPool.releaseXCConnection(conn3);
			xcConnPool.releaseXCConnection(conn4);
			xcConnPool.releaseXCConnection(conn5);
			
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn1,conn2,conn3,conn4,conn5 }, "定義エラー");
			
			xcConnPool.threadProcess();
			
			// One survivor is below maxIdle 2 and equal to minIdle 1. The test expects exactly 1
			// entry after the pass.
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn5 }, "");
			
			xcConnPool.releaseAll();
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			
		}
		catch (Exception e)
		{
			Assertions.fail("threadProcess実行エラー。");
		}
		
		// This runs on a pool that the last round already emptied, outside any try block, so an
		// exception from it fails the test.
		xcConnPool.releaseAll();
		
		System.out.println("XXXX");
	}
}
