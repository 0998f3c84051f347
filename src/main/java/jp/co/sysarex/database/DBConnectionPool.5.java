package jp.co.sysarex.database;

import jp.co.sysarex.database.exception.XCDBException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DBConnectionPool {

	private XCConnectRawConfig rawConfig = null;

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
			connectionPool.releaseXCConnection(conn1);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー");
			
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
			connectionPool.releaseXCConnection(conn2);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 5, "配列に5件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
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
			connectionPool.releaseXCConnection(conn3);
			connectionPool.releaseXCConnection(conn4);
			connectionPool.releaseXCConnection(conn5);
			connectionPool.threadProcess();

			Assertions.assertEquals(connectionPool.getConnectArraySize(), 4, "配列に4件以外がに入っているエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(connectionPool.getStateCount()[1], 4, "IDLEコネクションが4件以外のエラー");
			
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
	
	@Test
	@DisplayName("15.threadProcessメソッドのテスト(isRemove時にコネクションを削減させる)")
	void test15() throws XCDBException {
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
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
		
			Assertions.assertArrayEquals(connectionPool.getConnectionList(), new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, "定義エラー");
			connectionPool.threadProcess();
			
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
	
}
