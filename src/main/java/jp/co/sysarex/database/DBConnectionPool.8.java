package jp.co.sysarex.database;

import jp.co.sysarex.database.exception.XCDBException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DBConnectionPool
{
	private XCConnectRawConfig rawConfig = null;
	
	@Test
	@DisplayName("19.threadProcessメソッドのテスト(maxIdle(2)/maxAge/isError組み合わせでの削除テスト)")
	void test19() throws XCDBException
	{
		XCDBParameter param = new XCDBParameter();
		param.set(XCDBEnumParamKey.DB_NAME, "C1000");
		param.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		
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
			
			Assertions.assertEquals(xcConnPool.getConnectArraySize(), 2, "配列に2件以外がに入っているエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー");
			Assertions.assertEquals(xcConnPool.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー");
			
			Assertions.assertArrayEquals(xcConnPool.getConnectionList(), new XCConnection[]{ conn2,conn3 }, "");
			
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
		
		xcConnPool.releaseAll();
		
		System.out.println("XXXX");
	}

	
}
