package jp.co.sysarex.database;

import jp.co.sysarex.database.exception.XCDBException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DBConnectionPool {

	/** 接続生設定オブジェクト. */
	private XCConnectRawConfig  rawConfig  = null;

	@Test
	@DisplayName("16.threadProcessメソッドのテスト(release時に接続からmaxAge経過しているコネクションを削減させる)")
	void test16() throws XCDBException {
		XCDBParameter  paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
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
			Assertions.assertArrayEquals(instance.getConnectionList(), 
						new XCConnection[] {conn1, conn2, conn3, conn4, conn5}, "定義エラー");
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

	@Test
	@DisplayName("17.threadProcessメソッドのテスト(isError時にコネクションを削減させる)")
	void test17() throws XCDBException {
		XCDBParameter  paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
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
