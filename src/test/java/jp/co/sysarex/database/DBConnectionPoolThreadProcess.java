/*
 * Drives XCConnectionPool through create, borrow, release and expire steps, and calls
 * threadProcess after each one. After every step it checks three things: the entry count from
 * getConnectArraySize, the ACTIVE/IDLE split from getStateCount and, in the later tests, the order
 * of getConnectionList. Each test builds its own pool from rawConfig, which is inherited from
 * DBConnectionPoolSetup, and sets the low.dbcp keys it needs first. The pool prefix "low" must
 * therefore match those keys. The tests expect expired idle entries to be trimmed only while IDLE
 * exceeds maxIdle. Entries that are over maxAge, flagged by setRemove or flagged by setError are
 * expected to go even when IDLE is at or below the cap.
 */
package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * XCConnectionPoolのテストクラス（threadProcessでのコネクション削減）.
 **/
class DBConnectionPoolThreadProcess extends DBConnectionPoolSetup {

	/**
	 * サブJUnitテスト１２「threadProcessメソッド」<br>
	 * @throws XCDBException 設定の構築に失敗した場合
	 */
	@Test
	@DisplayName("12.threadProcessメソッドのテスト<maxTotal:5 maxIdle:3>(IDLE数がmaxIdle以上になった場合、maxIdleまでコネクションを削減させる)")
	void test12() throws XCDBException {


		//---------------------------------------
		// 共通事前処理
		//---------------------------------------
		
		// XCDBParameterの取得
		XCDBParameter buildParamMap = null;
		buildParamMap = new XCDBParameter();
		
		// Both parameters name the same database. They are the only values passed to
		// rawConfig.build besides the low.dbcp settings below.
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
		
		// Limits for this case are at most 5 connections and an idle cap of 3. A fourth idle
		// connection is therefore one over the cap. maxAge 100000 is far beyond the run time of
		// the test, and this test never moves a create date, so no connection here becomes
		// over-age.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "3");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
				
		
		// build combines the low.dbcp values set above with the parameter map. The same prefix is
		// joined below as pre + ".dbcp.maxAge", giving "low.dbcp.maxAge".
		XCConnectConfig config = rawConfig.build(buildParamMap);
		String pre="low";
		
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		int maxAge=config.getIntValue(pre+".dbcp.maxAge");
		
		XCConnection conn1=null;
		XCConnection conn2=null;
		XCConnection conn3=null;
		XCConnection conn4=null;
		XCConnection conn5=null;
		XCConnection conn6=null;//最大コネクションを超える場合
		// Connections are created and borrowed in batches of 2, 2 and 1. Each getXCConnection
		// therefore finds an idle entry made by the createConnection calls just before it, and
		// after five borrows all five entries are ACTIVE.
		try {
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn1=connectionPool.getXCConnection(1000);
			conn2=connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			connectionPool.createConnection();
			conn3=connectionPool.getXCConnection(1000);
			conn4=connectionPool.getXCConnection(1000);
			connectionPool.createConnection();
			conn5=connectionPool.getXCConnection(1000);
		} catch (XCDBException e) {
			fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		// getStateCount()の添字 0:ACTIVE 1:IDLE
		assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
		// Five ACTIVE and zero IDLE means the pool sits at maxTotal 5 before any release.
		assertEquals(connectionPool.getStateCount()[0],5,"ACTIVEコネクションが5件以外のエラー");
		assertEquals(connectionPool.getStateCount()[1],0,"IDLEコネクションが0件以外のエラー");
		//コネクションのうち3個をリリース(release)してIDLEに移す
		
		try {
			// Releasing three brings IDLE to 3, exactly maxIdle, with 2 still ACTIVE. The entry
			// count stays 5 because release keeps connections in the array.
			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],2,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");	
		} catch (Exception e) {
			// The assertions throw AssertionFailedError, which is an Error, so this catch of
			// Exception does not swallow a wrong count. It only handles exceptions thrown by the
			// pool calls.
			e.printStackTrace();
		}
		try {
			// No entry is expired and IDLE equals maxIdle, so the test expects threadProcess to
			// change nothing.
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],2,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");	
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		//リリースして、idle4つにして、threadProcessを動かし、4番のコネクションをEXPIRE→IDLEを3つにする(maxidle3)
		try {
			// A fourth release pushes IDLE to 4, one over maxIdle 3. The first threadProcess below
			// still keeps all five entries because none of the idle ones has been stamped as
			// expired yet.
			connectionPool.releaseXCConnection(conn4);
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが1件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが4件以外のエラー");
			
			connectionPool.threadProcess();
		
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが1件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが4件以外のエラー");	
			// Stamping conn4's expire with the current time and then pausing 100 ms puts that time
			// in the past. The next threadProcess is expected to remove one entry: 5 − 1 = 4
			// entries, and IDLE 4 − 1 = 3.
			conn4.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),4,"有効期限切れのidleが1つ削除されてないエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
			
			// conn3 is now expired as well, but IDLE is already at maxIdle 3. The test therefore
			// expects the pass to keep it, leaving 4 entries and 3 IDLE.
			conn3.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),4,"有効期限切れのidleが1つ削除されてないエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
		
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		//ACTIVE一個のコネクションをリリースしてIDLEを3から4に移し、IDLEを3まで減らす
		try {
			// Releasing conn5 leaves ACTIVE 0 and IDLE 4, one over the cap. The test expects the
			// first threadProcess after it to remove nothing.
			connectionPool.releaseXCConnection(conn5);
			assertEquals(connectionPool.getConnectArraySize(),4,"配列に4件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが3件以外のエラー");
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),4,"配列に4件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが3件以外のエラー");
			// Stamping conn1 as expired lets threadProcess trim IDLE from 4 to maxIdle 3, and the
			// array shrinks from 4 to 3.
			conn1.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),3,"配列に3件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		
		//ACTIVE0、IDLE3の状態で、conn2・conn4・conn5をEXPIREにしてthreadProcess→3件のまま
		try {
			// From here IDLE already equals maxIdle 3 with nothing ACTIVE.
			assertEquals(connectionPool.getConnectArraySize(),3,"配列に3件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
			// Every idle entry now carries a past expire stamp. The test still expects
			// threadProcess to keep all three, because expiry alone does not remove idle entries
			// while IDLE does not exceed maxIdle.
			conn2.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),3,"配列に3件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
			
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		
		// releaseAll runs outside the try blocks, so an exception from it fails the test through
		// the declared throws clause.
		connectionPool.releaseAll();

		System.out.println("XXXX");
	}


	/**
	 * 13.threadProcessメソッドのテスト<maxTotal:1
	 * maxIdle:1>(IDLE数がmaxIdle以上になった場合、maxIdleまでコネクションを削減させる)
	 * @throws XCDBException
	 */
	@Test
	@DisplayName("13.threadProcessメソッドのテスト<maxTotal:1 maxIdle:1>(IDLE数がmaxIdle以上になった場合、maxIdleまでコネクションを削減させる)")
	void test13() throws XCDBException {

		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		// Both minIdle and maxIdle are 1, so a second idle connection is already over the cap.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "1");
		rawConfig.setValue("low.dbcp.maxIdle", "1");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");


		XCConnectConfig config = rawConfig.build(buildParamMap);

		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);

		int maxAge = config.getIntValue(pre+".dbcp.maxAge");

		// テスト用変数
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		
		// Each createConnection is followed at once by a borrow, so the pool grows one ACTIVE
		// entry at a time up to five.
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
		} catch(XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}


		Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
		Assertions.assertEquals(connectionPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
		Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");


		try {
			// One idle entry equals maxIdle 1, so this pass leaves 4 ACTIVE and 1 IDLE.
			connectionPool.releaseXCConnection(conn1);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			
			// Even with conn1 expired, a single idle entry does not exceed maxIdle 1, and nothing
			// is removed.
			conn1.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			
			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			
		} catch(Exception e) {
			e.printStackTrace();
			Assertions.fail("threadProcess実行エラー。");
		}

		try {
			// With conn2 released, IDLE becomes 2. The test expects this first pass to keep both
			// entries.
			connectionPool.releaseXCConnection(conn2);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			// Once conn2 is also expired, threadProcess removes one entry: the array goes from 5
			// to 4 and IDLE from 2 to 1.
			conn2.setExpire(System.currentTimeMillis());
			Thread.sleep(100);

			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 4, "配列に4件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
		
		} catch(Exception e) {
			e.printStackTrace();
			Assertions.fail("threadProcess実行エラー。");
		}
		
		try {
			// Releasing the last three gives 4 IDLE: whichever of conn1 and conn2 survived, plus
			// conn3 to conn5. Without fresh expire stamps, this pass removes nothing.
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 4, "配列に4件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 4, "IDLEコネクションが4件以外のエラー");
			
			// With conn3 to conn5 expired, one threadProcess call trims IDLE from 4 down to
			// maxIdle 1, removing three entries at once.
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			Thread.sleep(100);

			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 1, "配列に1件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
		
		} catch(Exception e) {
			e.printStackTrace();
			Assertions.fail("threadProcess実行エラー。");
		}
		
		connectionPool.releaseAll();

		System.out.println("XXXX");
	}


	/**
	 * 14.threadProcessメソッドのテスト<maxTotal:5
	 * maxIdle:3>(release時に接続からmaxAge経過しているコネクションを削減させる)
	 * @throws XCDBException
	 */
	@Test
	@DisplayName("14.threadProcessメソッドのテスト<maxTotal:5 maxIdle:3>(release時に接続からmaxAge経過しているコネクションを削減させる)")
	void test14() throws XCDBException {
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
		// The limits are the same as in test12 (total 5, idle cap 3, minIdle 2). The result below
		// shows that age-based removal ignores both idle bounds.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "3");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		
		
		XCConnectConfig config = rawConfig.build(buildParamMap);
		
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		
		int maxAge = config.getIntValue(pre+".dbcp.maxAge");
		
		// テスト用変数
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		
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
		} catch(XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		
		
		try {
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			// 接続日をmaxAge経過しているように設定
			conn1.setCreateDate(System.currentTimeMillis() - maxAge);
			// Each create date is moved back by maxAge, 100000 ms. After the 100 ms pause below,
			// each connection is about 100100 ms old, beyond the limit.
			conn2.setCreateDate(System.currentTimeMillis() - maxAge);
			conn3.setCreateDate(System.currentTimeMillis() - maxAge);
			conn4.setCreateDate(System.currentTimeMillis() - maxAge);
			conn5.setCreateDate(System.currentTimeMillis() - maxAge);
			
			// すべて expire 経過
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
			
			Thread.sleep(100);
			
			// All five go IDLE here. By the time threadProcess returns, the pool is expected to be
			// empty (0 entries), even though minIdle is 2 and maxIdle is 3.
			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);

			connectionPool.threadProcess();
			
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 0, "配列に0件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
		} catch(Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		
		connectionPool.releaseAll();
		
		System.out.println("XXXX");
	}
	
	/**
	 * Checks that connections flagged by setRemove are dropped by threadProcess. The remaining
	 * entries keep their relative order.
	 */
	@Test
	@DisplayName("15.threadProcessメソッドのテスト(isRemove時にコネクションを削減させる)")
	void test15() throws XCDBException {
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
		// minIdle and maxIdle both equal maxTotal 5, so the idle cap never trims here. The only
		// entries expected to go are the flagged ones.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "5");
		rawConfig.setValue("low.dbcp.maxIdle", "5");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		
		
		XCConnectConfig config = rawConfig.build(buildParamMap);
		
		String pre = "low";
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		
		@SuppressWarnings("unused")
		int maxAge = config.getIntValue(pre+".dbcp.maxAge");
		
		// テスト用変数
		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		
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
		
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");
			
			
			// 接続日を現在時刻に設定
			conn1.setCreateDate(System.currentTimeMillis());
			conn2.setCreateDate(System.currentTimeMillis());
			conn3.setCreateDate(System.currentTimeMillis());
			conn4.setCreateDate(System.currentTimeMillis());
			conn5.setCreateDate(System.currentTimeMillis());
			
			// Only conn1 and conn5 are flagged, and they are flagged while still ACTIVE.
			conn1.setRemove();
			conn5.setRemove();
			
			Thread.sleep(100);
			
			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);
			
			// すべて expire 経過
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());
		
			Thread.sleep(100);
		
			// The list still holds all five in borrow order, so releaseXCConnection did not drop
			// the flagged entries. Removal is left to threadProcess.
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, "定義エラー");
			connectionPool.threadProcess();
			
			// The two flagged entries go: 5 − 2 = 3 remain, all IDLE. conn2, conn3 and conn4 keep
			// their original order.
			Assertions.assertEquals(connectionPool.getConnectArraySize(), 3, "配列に3件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");
			
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn2, conn3, conn4}, "");
			
			
		} catch(Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}
		
		connectionPool.releaseAll();
		
		System.out.println("XXXX");
	}
	


	/**
	 * Checks that connections older than maxAge are dropped by threadProcess, and that fresh ones
	 * stay even under an idle cap of 5.
	 */
	@Test
	@DisplayName("16.threadProcessメソッドのテスト(release時に接続からmaxAge経過しているコネクションを削減させる)")
	void test16() throws XCDBException {
		XCDBParameter  paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		// The idle bounds equal maxTotal 5, so the only entries expected to be removed are the
		// over-age ones.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "5");
		rawConfig.setValue("low.dbcp.maxIdle", "5");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		XCConnectConfig  config = rawConfig.build(paramMap);
		String           pre    = "low";

		// 接続プールオブジェクト作成
		XCConnectionPool  instance = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		int               maxAge   = config.getIntValue(pre + ".dbcp.maxAge");

		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		try {
			instance.createConnection();
			conn1   = instance.getXCConnection(1000);
			instance.createConnection();
			conn2   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn3   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn4   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn5   = instance.getXCConnection(1000);
			Assertions.assertEquals(instance.getConnectArraySize(), 5, "配列に5件以外がに"
							+ "入っているエラー");
				
			Assertions.assertEquals(instance.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(instance.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			// Only conn1 and conn5, the two ends of the list, are put maxAge back. The middle
			// three get the current time, so they are about 200 ms old when threadProcess runs.
			conn1.setCreateDate(System.currentTimeMillis() - maxAge);
			conn2.setCreateDate(System.currentTimeMillis());
			conn3.setCreateDate(System.currentTimeMillis());
			conn4.setCreateDate(System.currentTimeMillis());
			conn5.setCreateDate(System.currentTimeMillis() - maxAge);

			Thread.sleep(100);
			instance.releaseXCConnection(conn1);
			instance.releaseXCConnection(conn2);
			instance.releaseXCConnection(conn3);
			instance.releaseXCConnection(conn4);
			instance.releaseXCConnection(conn5);
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());

			Thread.sleep(100);
			// All five are still listed after release. The over-age entries are therefore expected
			// to be removed by threadProcess, not by releaseXCConnection.
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, "定義エラー");
			instance.threadProcess();
			// Two over-age entries are removed: 5 − 2 = 3, matching conn2 to conn4 in order.
			Assertions.assertEquals(instance.getConnectArraySize(), 3, "配列に3件以外がに"
							+ "入っているエラー");
				
			Assertions.assertEquals(instance.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(instance.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn2, conn3, conn4}, "");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		// releaseAll実行(未解放のcoonenctionを解放
		instance.releaseAll();

		System.out.println("XXXX");
	}

	/**
	 * Checks that connections flagged with setError are dropped by threadProcess, and that the
	 * unflagged ones stay in order.
	 */
	@Test
	@DisplayName("17.threadProcessメソッドのテスト(isError時にコネクションを削減させる)")
	void test17() throws XCDBException {
		XCDBParameter  paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		// The idle bounds equal maxTotal 5, so neither the idle cap nor age removes anything here.
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "5");
		rawConfig.setValue("low.dbcp.maxIdle", "5");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		XCConnectConfig  config = rawConfig.build(paramMap);
		String           pre    = "low";

		// 接続プールオブジェクト作成
		XCConnectionPool  instance = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		config.getIntValue(pre + ".dbcp.maxAge");

		XCConnection conn1 = null;
		XCConnection conn2 = null;
		XCConnection conn3 = null;
		XCConnection conn4 = null;
		XCConnection conn5 = null;
		XCConnection conn6 = null;
		try {
			instance.createConnection();
			conn1   = instance.getXCConnection(1000);
			instance.createConnection();
			conn2   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn3   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn4   = instance.getXCConnection(1000);	
			instance.createConnection();
			conn5   = instance.getXCConnection(1000);
			Assertions.assertEquals(instance.getConnectArraySize(), 5, "配列に5件以外がに"
							+ "入っているエラー");
				
			Assertions.assertEquals(instance.getStateCount()[0], 5, "ACTIVEコネクションが5件以外のエラー");
			Assertions.assertEquals(instance.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー");

			conn1.setCreateDate(System.currentTimeMillis());
			conn2.setCreateDate(System.currentTimeMillis());
			conn3.setCreateDate(System.currentTimeMillis());
			conn4.setCreateDate(System.currentTimeMillis());
			conn5.setCreateDate(System.currentTimeMillis());
			// conn1 and conn5 are flagged while ACTIVE. All five have fresh create dates, so
			// maxAge plays no part in this test.
			conn1.setError();
			conn5.setError();

			Thread.sleep(100);
			instance.releaseXCConnection(conn1);
			instance.releaseXCConnection(conn2);
			instance.releaseXCConnection(conn3);
			instance.releaseXCConnection(conn4);
			instance.releaseXCConnection(conn5);
			conn1.setExpire(System.currentTimeMillis());
			conn2.setExpire(System.currentTimeMillis());
			conn3.setExpire(System.currentTimeMillis());
			conn4.setExpire(System.currentTimeMillis());
			conn5.setExpire(System.currentTimeMillis());

			Thread.sleep(100);
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, "定義エラー");
			// The two error-flagged entries are expected to go, leaving 3 IDLE: conn2, conn3 and
			// conn4, in their original order.
			instance.threadProcess();
			Assertions.assertEquals(instance.getConnectArraySize(), 3, "配列に3件以外がに"
							+ "入っているエラー");
				
			Assertions.assertEquals(instance.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(instance.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー");
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn2, conn3, conn4}, "");
		} catch (Exception e) {
			Assertions.fail("threadProcess実行エラー。");
		}

		// releaseAll実行(未解放のcoonenctionを解放
		instance.releaseAll();

		System.out.println("XXXX");
	}
}
