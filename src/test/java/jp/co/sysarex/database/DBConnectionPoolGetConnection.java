/*
 * Checks the order in which XCConnectionPool hands out connections from a full pool. One test
 * reuses a single pool and runs eight blocks. Each block creates five connections, sets their
 * last-update times and use counts through getConnectionList, takes all five with getXCConnection,
 * and compares the array with the order they were taken in. Each block ends with releaseAll and a
 * check that the size is zero, so the next block starts from an empty array. All eight expected
 * arrays fit one order: fewer uses first, then the older timestamp, then array position.
 */
package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * XCConnectionPoolのテストクラス（getConnection）.
 **/
class DBConnectionPoolGetConnection extends DBConnectionPoolSetup {

	/**
	 * Runs eight scenarios one after another on the same pool. A scenario that throws fails the
	 * whole test at once, so later scenarios do not run.
	 */
	@Test
	@DisplayName("20.getConnectionメソッドのテスト()")
	void test20() throws XCDBException {
		
	    // This prefix is used in every dbcp key below and is also passed to the pool constructor,
	    // so the keys and the pool argument share one value.
	    String funcIdSrch = "low";

    	XCDBParameter paramMap = new XCDBParameter();
    	paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

    	rawConfig.setValue(funcIdSrch + ".dbcp.maxTotal", "5");
    	rawConfig.setValue(funcIdSrch + ".dbcp.minIdle", "5");
    	rawConfig.setValue(funcIdSrch + ".dbcp.maxIdle", "5");
    	rawConfig.setValue(funcIdSrch + ".dbcp.timeBetweenEvictionRunsMillis", "30000");
    	rawConfig.setValue(funcIdSrch + ".dbcp.minEvictableIdleTimeMillis", "30000");
    	rawConfig.setValue(funcIdSrch + ".dbcp.maxAge", "100000");
    	rawConfig.setValue(funcIdSrch + ".dbcp.validationQuery", "select current_timestamp");
    	rawConfig.setValue(funcIdSrch + ".dbcp.initSQL", "select pg_backend_pid() as pid");
    	// Reuse flag "0" here. test31 in the multi-thread file runs with "1".
    	rawConfig.setValue(funcIdSrch + ".dbcp.noReuse", "0");

		XCConnectConfig configAdp = rawConfig.build(paramMap);

    	//接続プール生成
		XCConnectionPool pool = new XCConnectionPool(null, configAdp, "POOLTEST", funcIdSrch, XCEnumConnectionType.TYPE_HIGH);

		configAdp.getIntValue(funcIdSrch + ".dbcp.maxAge");

		// Declared once outside the blocks and reassigned in every scenario, so a later scenario
		// never sees stale references from an earlier one.
		XCConnection[] list        = null;
		XCConnection conn1   = null;
		XCConnection conn2   = null;
		XCConnection conn3   = null;
		XCConnection conn4   = null;
		XCConnection conn5   = null;

		//最終更新時刻が新しい順
		try {
			// Five creations fill the array. getConnectionList then exposes the entries by slot,
			// so each slot's timestamp and count can be set before any connection is taken.
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list = pool.getConnectionList();
			long nowWrapper = 0;
	
			// One clock reading anchors all five offsets, so the gaps are exactly 100 ms however
			// long the setter calls take. Index 0 is newest (now-100) and index 4 oldest
			// (now-500).
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 100);
			list[1].setLastUpdate(nowWrapper - 200);
			list[2].setLastUpdate(nowWrapper - 300);
			list[3].setLastUpdate(nowWrapper - 400);
			list[4].setLastUpdate(nowWrapper - 500);
	
			// Each call passes 1000 as the timeout. Five calls take every slot the block created.
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//逆取り
			Assertions.assertArrayEquals(new XCConnection[] {conn5, conn4, conn3, conn2, conn1}, pool.getConnectionList(), "");
			// Empties the array for the next scenario, and the assert after it confirms a size of
			// 0.
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			// Any exception in the block ends the test with this fixed message. The exception
			// itself is not printed.
			Assertions.fail("threadProcess実行エラー。");
		}
		//最終更新時刻が古い順
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			// Reversed stamps: index 0 is now the oldest, so the expected array keeps creation
			// order.
			list[0].setLastUpdate(nowWrapper - 500);
			list[1].setLastUpdate(nowWrapper - 400);
			list[2].setLastUpdate(nowWrapper - 300);
			list[3].setLastUpdate(nowWrapper - 200);
			list[4].setLastUpdate(nowWrapper - 100);
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//正取り
			Assertions.assertArrayEquals(new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//最終更新時刻がすべて同じ
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			// All five stamps are equal, so only array position can decide, and the expected array
			// is creation order.
			list[0].setLastUpdate(nowWrapper - 100);
			list[1].setLastUpdate(nowWrapper - 100);
			list[2].setLastUpdate(nowWrapper - 100);
			list[3].setLastUpdate(nowWrapper - 100);
			list[4].setLastUpdate(nowWrapper - 100);
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//配列順取り
			Assertions.assertArrayEquals(new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//同じ時刻で使用回数が昇順
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 100);
			list[1].setLastUpdate(nowWrapper - 100);
			list[2].setLastUpdate(nowWrapper - 100);
			list[3].setLastUpdate(nowWrapper - 100);
			list[4].setLastUpdate(nowWrapper - 100);
	
			//それぞれ反映
			list[0].incUseCount();
			// Increments give index 0 one use, index 1 two, index 2 three, index 3 four and index
			// 4 five.
			list[1].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[3].incUseCount();
			list[3].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//配列順取り
			Assertions.assertArrayEquals(new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//新しい時刻ほど使用回数が多い
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 100);
			list[1].setLastUpdate(nowWrapper - 200);
			list[2].setLastUpdate(nowWrapper - 300);
			list[3].setLastUpdate(nowWrapper - 400);
			list[4].setLastUpdate(nowWrapper - 500);
	
			//それぞれ反映
			list[0].incUseCount();
			list[0].incUseCount();
			list[0].incUseCount();
			list[0].incUseCount();
			list[0].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//逆取り
			Assertions.assertArrayEquals(new XCConnection[] {conn5, conn4, conn3, conn2, conn1}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//同じ時刻で同じ使用回数
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			//同い時間
			list[0].setLastUpdate(nowWrapper);
			list[1].setLastUpdate(nowWrapper);
			list[2].setLastUpdate(nowWrapper);
			list[3].setLastUpdate(nowWrapper);
			list[4].setLastUpdate(nowWrapper);
	
			//それぞれ反映
			list[0].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
	
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			//正取り
			Assertions.assertArrayEquals(new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//時刻差が大きく使用回数がばらばら
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 1000);
			list[1].setLastUpdate(nowWrapper - 2000);
			list[2].setLastUpdate(nowWrapper - 3000);
			list[3].setLastUpdate(nowWrapper - 4000);
			list[4].setLastUpdate(nowWrapper - 5000);
	
			//それぞれ反映
			list[0].incUseCount();
			list[0].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			// Counts are 2, 3, 1, 1, 1 for indexes 0–4. Reading the expected array as take order
			// gives index 4, 3, 2, 0, 1. The three single-use slots go oldest first (-5000, -4000,
			// -3000), then count 2 at index 0, then count 3 at index 1.
			Assertions.assertArrayEquals(new XCConnection[] {conn4, conn5, conn3, conn2, conn1}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		//時刻差が大きく使用回数が別の並び
		try {
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			pool.createConnection();
			
			list        = pool.getConnectionList();
			long nowWrapper = 0;
	
			nowWrapper = System.currentTimeMillis();
			list[0].setLastUpdate(nowWrapper - 1000);
			list[1].setLastUpdate(nowWrapper - 2000);
			list[2].setLastUpdate(nowWrapper - 3000);
			list[3].setLastUpdate(nowWrapper - 4000);
			list[4].setLastUpdate(nowWrapper - 5000);
	
			//それぞれ反映
			list[0].incUseCount();
			list[0].incUseCount();
			list[1].incUseCount();
			list[2].incUseCount();
			list[2].incUseCount();
			list[3].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
			list[4].incUseCount();
	
			conn1 = pool.getXCConnection(1000);
			conn2 = pool.getXCConnection(1000);
			conn3 = pool.getXCConnection(1000);
			conn4 = pool.getXCConnection(1000);
			conn5 = pool.getXCConnection(1000);
	
			// Counts are 2, 1, 2, 1, 3 for indexes 0–4. Take order is index 3 (1 use, -4000),
			// index 1 (1 use, -2000), index 2 (2, -3000), index 0 (2, -1000), then index 4. Index
			// 4 is the oldest slot but is taken last because it has the most uses, so the count
			// outweighs a 4000 ms age gap.
			Assertions.assertArrayEquals(new XCConnection[] {conn4, conn2, conn3, conn1, conn5}, pool.getConnectionList(), "");
			pool.releaseAll();
			Assertions.assertEquals(pool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		System.out.println("XXXX");
	}
}
