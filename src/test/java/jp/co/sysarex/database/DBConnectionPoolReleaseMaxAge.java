/*
 * Drives one XCConnectionPool through five rounds of the same cycle: create and borrow five
 * connections, backdate their create times, return them, stamp an expire time, flag some as error
 * or remove, then call threadProcess once and check what is left. Each round checks the array size
 * and the active and idle counts before and after threadProcess, and the exact contents and order
 * of getConnectionList. The expected survivors in every round fit one pattern: flagged connections
 * are gone, and of the rest at most maxIdle (2) stay, losing those with the oldest create date
 * first. releaseAll runs between rounds, and each next round expects the array to hold just its
 * five new connections.
 */
package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * XCConnectionPoolのテストクラス（release時のmaxAge経過による削減）.
 **/
class DBConnectionPoolReleaseMaxAge extends DBConnectionPoolSetup {

	@Test
	@DisplayName("15.threadProcessメソッドのテスト<maxTotal:5 maxIdle:3>(release時に接続からmaxAge経過しているコネクションを削減させる)")
	void test195() throws XCDBException {
		// Both DB_NAME and COMPANY_CD are "C1000"; this map is what rawConfig.build receives.
		var buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		// These repeat the values before() already set; initialSize and destoryTimeMillis are left
		// as before() set them. maxTotal 5 matches the five connections each round makes, and
		// maxIdle 2 matches the two survivors the first four rounds expect. maxAge 100000 ms is
		// far above the ages used here, which stay under a second.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "2");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL",
				"select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		
		var config = rawConfig.build(buildParamMap);
		// Same prefix as the low.dbcp.* keys set above.
		var pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST",pre, XCEnumConnectionType.TYPE_HIGH);

		// テスト用に同じ設定値を取得する。
		config.getIntValue(pre + ".dbcp.maxAge");

		// Declared outside the try blocks so each later phase can use them; every round reassigns
		// conn1 to conn5.
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			// Two creates then two borrows, then two more pairs; the array keeps creation order,
			// which the later list checks rely on.
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			// fail throws, so the test stops here.
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			// Index 0 of getStateCount is the active count and index 1 the idle count, as the
			// messages state.
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			// Round one ages: conn1 is the oldest at 500 ms back, conn5 the youngest at 100 ms.
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);
			// Adds about 100 ms to every age before release.
			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			// Expire stamps are set after release, all at about the same moment.
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			// conn4 and conn5 are flagged as error.
			conn5.setError();
			conn4.setError();
			// Lets the expire stamps fall about 100 ms into the past before threadProcess runs.
			Thread.sleep(100);
			
			
			// Release and flagging alone remove nothing: all five are still listed in creation
			// order.
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] { conn1, conn2, conn3, conn4, conn5 }, "定義エラー");
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn2,conn3}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 100);
			conn2.setCreateDate(System.currentTimeMillis() - 200);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 400);
			conn5.setCreateDate(System.currentTimeMillis() - 500);

			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			// The same two are flagged as in round one.
			conn5.setError();
			conn4.setError();
			Thread.sleep(100);
			
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] { conn1, conn2, conn3, conn4, conn5 }, "定義エラー");
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn1,conn2}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 400);
			conn2.setCreateDate(System.currentTimeMillis() - 200);
			conn3.setCreateDate(System.currentTimeMillis() - 100);
			conn4.setCreateDate(System.currentTimeMillis() - 300);
			conn5.setCreateDate(System.currentTimeMillis() - 500);

			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			// conn3 and conn1 are flagged; this round has no list check before threadProcess.
			conn3.setError();
			conn1.setError();
			Thread.sleep(100);
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn2,conn4}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			// Round four creates and borrows one at a time instead of in pairs.
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);

			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			// setRemove on conn3 and conn4 and setError on conn5: both kinds of flag are expected
			// to drop a connection.
			conn3.setRemove();
			conn4.setRemove();
			conn5.setError();

			Thread.sleep(100);
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] { conn1, conn2, conn3, conn4, conn5 }, "");
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn1,conn2}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		connectionPool.releaseAll();

		//-----------------------------------------------
		// 接続を５件生成し全て貸出状態にする。
		//-----------------------------------------------
		try {
			connectionPool.createConnection();
			conn1 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn2 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn3 = connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn4 = connectionPool.getXCConnection(1000);

			connectionPool.createConnection();
			conn5 = connectionPool.getXCConnection(1000);

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		//---------------------------------------------------
		// 接続を5件生成しthreadProcess()を実行し状態をチェックする。
		//---------------------------------------------------
		try {
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5,
					"ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// 作成日を操作する。
			conn1.setCreateDate(System.currentTimeMillis() - 500);
			conn2.setCreateDate(System.currentTimeMillis() - 400);
			conn3.setCreateDate(System.currentTimeMillis() - 300);
			conn4.setCreateDate(System.currentTimeMillis() - 200);
			conn5.setCreateDate(System.currentTimeMillis() - 100);

			Thread.sleep(100);

			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			// Round five flags every connection, mixing remove and error.
			conn1.setRemove();
			conn2.setError();
			conn3.setRemove();
			conn4.setError();
			conn5.setError();

			Thread.sleep(100);
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] { conn1, conn2, conn3, conn4, conn5 }, "");
			
			connectionPool.threadProcess();
			
			// 接続状態のチェック
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0,
					"ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {}, "");

		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		// Last releaseAll; the pool is not used after this.
		connectionPool.releaseAll();

		System.out.println("XXXX");

		
	}
}
