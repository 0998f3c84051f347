package jp.co.sysarex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import jp.co.sysarex.database.exception.XCDBException;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Test that fills a pool up to its maximum, releases connections, and checks
 * how the periodic processing step treats idle and expired idle connections.
 */
class DBConnectionPool {

	private XCConnectRawConfig rawConfig = null;
	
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
		String pre="low";
		
		XCConnectionPool connectionPool = new XCConnectionPool(null, config, "POOLTEST", pre, XCEnumConnectionType.TYPE_HIGH);
		int maxAge=config.getIntValue(pre+".dbcp.maxAge");
		
		XCConnection conn1=null;
		XCConnection conn2=null;
		XCConnection conn3=null;
		XCConnection conn4=null;
		XCConnection conn5=null;
		XCConnection conn6=null;//最大コネクションを超える場合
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
		assertEquals(connectionPool.getStateCount()[0],5,"ACTIVEコネクションが5件以外のエラー");
		assertEquals(connectionPool.getStateCount()[1],0,"IDLEコネクションが0件以外のエラー");
		//コネクションのうち3個をリリース(release)してIDLEに移す
		
		try {
			connectionPool.releaseXCConnection(conn1);
			connectionPool.releaseXCConnection(conn2);
			connectionPool.releaseXCConnection(conn3);
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],2,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");	
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],2,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");	
		} catch (Exception e) {
			fail("threadProcess実行エラー。");
		}
		//リリースして、idle4つにして、threadProcessを動かし、4番のコネクションをEXPIRE→IDLEを3つにする(maxidle3)
		try {
			connectionPool.releaseXCConnection(conn4);
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが1件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが4件以外のエラー");
			
			connectionPool.threadProcess();
		
			assertEquals(connectionPool.getConnectArraySize(),5,"配列に5件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが1件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが4件以外のエラー");	
			conn4.setExpire(System.currentTimeMillis());
			Thread.sleep(100);
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),4,"有効期限切れのidleが1つ削除されてないエラー");
			assertEquals(connectionPool.getStateCount()[0],1,"ACTIVEコネクションが2件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
			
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
			connectionPool.releaseXCConnection(conn5);
			assertEquals(connectionPool.getConnectArraySize(),4,"配列に4件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが3件以外のエラー");
			connectionPool.threadProcess();
			assertEquals(connectionPool.getConnectArraySize(),4,"配列に4件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],4,"IDLEコネクションが3件以外のエラー");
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
			assertEquals(connectionPool.getConnectArraySize(),3,"配列に3件以外がに入っているエラー");
			assertEquals(connectionPool.getStateCount()[0],0,"ACTIVEコネクションが0件以外のエラー");
			assertEquals(connectionPool.getStateCount()[1],3,"IDLEコネクションが3件以外のエラー");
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
		
		connectionPool.releaseAll();

		System.out.println("XXXX");
	}
}
