package jp.co.sysarex.database;

import java.sql.SQLException;
import java.sql.Statement;

import jp.co.sysarex.database.exception.XCDBException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DBConnectionPool {

	private XCConnectRawConfig rawConfig = null;

	@Test
	@DisplayName("10.validationConnectionメソッドのテスト")
	void test10() throws XCDBException{


		XCDBParameter paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "3");
		rawConfig.setValue("low.dbcp.minIdle", "3");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		XCConnectConfig config = rawConfig.build(paramMap);
		XCConnectionPool cp = new XCConnectionPool(null, config, "POOLTEST", "low", XCEnumConnectionType.TYPE_HIGH);

		config.getIntValue("low" + ".dbcp.minEvictableIdleTimeMillis");

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}
		Assertions.assertEquals(cp.getConnectArraySize(), 3,
				"createConnectionで3件データ作成時に3件以外が配列に入っているエラー");

		Assertions.assertEquals(cp.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー"); //ACTIVE
		Assertions.assertEquals(cp.getStateCount()[1], 3, "IDLEコネクションが3件以外のエラー"); //IDLE

		XCConnection co1 = null;
		XCConnection co2 = null;
		XCConnection co3 = null;
		try {
			co1 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 1, "ACTIVEコネクションが1件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー"); //IDLE
			co2 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー"); //IDLE
			co3 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 3, "ACTIVEコネクションが3件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー"); //IDLE
		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}

		//有効期限が更新されるかテスト
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		long expr = co1.getExpire();
		cp.validationConnection(co1);
		long expre1 = co1.getExpire();
		if(expr >= expre1) {
			Assertions.fail("validationConnection後に有効期限の更新が異常");
		}

		//isRemove時のisError accessTime確認
		co1.setRemove();
		long lupd1 = co1.getLastUpdate();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		cp.validationConnection(co1);
		long lupd2 = co1.getLastUpdate();
		if(lupd1 != lupd2) {
			Assertions.fail("isRemove時のvalidationConnection後に最終更新日が更新されている");
		}
		Assertions.assertEquals(co1.isError(), false, "isRemove時にvalidationConnectionした場合isErrorがfalseでないエラー");

		//クローズ済みコネクションの確認
		try {
			co2.close();
			cp.validationConnection(co2);
			Assertions.assertEquals(co2.isError(), true, "CLOSE時にvalidationConnectionした場合isErrorがtrueでないエラー");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		//異常SQLでコネクションをエラー状態にする
		try {
			co3.setAutoCommit(false);
			Statement st = co3.createStatement();
			st.executeUpdate("insert into asdsadasasdas values('')");
			Assertions.fail("異常発生SQLで異常が発生しない。");
		} catch (SQLException e) {
		}
		try {
			Statement st = co3.createStatement();
			st.executeQuery("select now()");
			Assertions.fail("異常発生SQLで異常が発生しない。");
		} catch (SQLException e) {
		}

		//エラーコネクションの確認
		cp.validationConnection(co3);
		Assertions.assertEquals(co3.isError(), true, "エラー状態のコネクションでisErrorがtrueでないエラー");

		cp.releaseAll();

		//-------------------------------------
		//validationQueryエラーの場合
		//-------------------------------------
		rawConfig.setValue("low.dbcp.validationQuery", "select 123456789 from sdjaskldjklasjdklasjl");
		config = rawConfig.build(paramMap);
		cp = new XCConnectionPool(null, config, "POOLTEST", "low", XCEnumConnectionType.TYPE_HIGH);

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}
		try {
			co1 = cp.getXCConnection(1000);
			co2 = cp.getXCConnection(1000);
			co3 = cp.getXCConnection(1000);
		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		cp.validationConnection(co1);
		Assertions.assertEquals(co1.isError(), true, "無効なvalidationQueryの場合isErrorがtrueでないエラー");
		cp.releaseAll();

		System.out.println("XXXX");
	}

	@Test
	@DisplayName("11.threadProcessメソッドの事前テスト<maxTotal:5 maxIdle:3>(IDLE数がmaxIdle以上になった場合、maxIdleまでコネクションを削減させる)")
	void test11() throws XCDBException{

		XCDBParameter paramMap = new XCDBParameter();
		paramMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		paramMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");

		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "3");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		XCConnectConfig config = rawConfig.build(paramMap);
		XCConnectionPool cp = new XCConnectionPool(null, config, "POOLTEST", "low", XCEnumConnectionType.TYPE_HIGH);

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			Assertions.assertEquals(cp.getConnectArraySize(), 2,
					"minIdle:2の場合createConnectionを3回実行で配列に2件以外がに入っているエラー");

			Assertions.assertEquals(cp.getStateCount()[0], 0, "ACTIVEコネクションが0件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー"); //IDLE
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}

		//Activeを複数にして各コネクションの取得に失敗するが、最大プール数までコネクションが作成されるか確認
		XCConnection co1 = null;
		XCConnection co2 = null;
		XCConnection co3 = null;
		XCConnection co4 = null;
		XCConnection co5 = null;
		XCConnection co6 = null;

		try {
			co1 = cp.getXCConnection(1000);
			co2 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー"); //IDLE

		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}
		try {
			co3 = cp.getXCConnection(100);
			Assertions.fail("IDLEコネクションが無い状態でgetXCConnectionがタイムアウトしない。");
		} catch (XCDBException e) {
		}

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			Assertions.assertEquals(cp.getConnectArraySize(), 4,
					"Activeが2件ある状態でminIdle:2の場合createConnectionを3回実行で配列に4件以外がに入っているエラー");

			Assertions.assertEquals(cp.getStateCount()[0], 2, "ACTIVEコネクションが2件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 2, "IDLEコネクションが2件以外のエラー"); //IDLE
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}

		try {
			co3 = cp.getXCConnection(1000);
			co4 = cp.getXCConnection(1000);
			Assertions.assertEquals(cp.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 0, "IDLEコネクションが0件以外のエラー"); //IDLE
		} catch (XCDBException e) {
			Assertions.fail("コネクションが取得できない。");
			e.printStackTrace();
		}

		try {
			co3 = cp.getXCConnection(100);
			Assertions.fail("IDLEコネクションが無い状態でgetXCConnectionがタイムアウトしない。");
		} catch (XCDBException e) {
		}

		try {
			cp.createConnection();
			cp.createConnection();
			cp.createConnection();
			Assertions.assertEquals(cp.getConnectArraySize(), 5,
					"Activeが4件ある状態でminIdle:2の場合createConnectionを3回実行で配列に4件以外がに入っているエラー");

			Assertions.assertEquals(cp.getStateCount()[0], 4, "ACTIVEコネクションが4件以外のエラー"); //ACTIVE
			Assertions.assertEquals(cp.getStateCount()[1], 1, "IDLEコネクションが1件以外のエラー"); //IDLE
		} catch (Exception e) {
			Assertions.fail("コネクションが作成できない。");
			e.printStackTrace();
		}
		cp.releaseAll();

		System.out.println("XXXX");
	}


}
