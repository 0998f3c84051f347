/*
 * JUnit 5 tests for the key/value stores XCConnectRawConfig and XCConnectConfig, which hold
 * connection and pool settings. Each test fills a config through setValue, including an empty
 * value, a null value and a null key. It then reads keys back with getValue or getIntValue and
 * requires that toString does not throw. The first two tests expect brace placeholders such as
 * "{DB_NAME}" to come back unchanged. The third builds an XCConnectConfig from a raw config plus
 * an XCDBParameter and expects each placeholder to be replaced by a parameter value or by that
 * value's SHA-256 hex digest.
 */
package jp.co.sysarex.database;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class DBConnectConfig {

	/**
	 * XCConnectRawConfigのテスト
	 * 
	 */
	@Test
	void testXCConnectRawConfig() {
		// The raw config gets only a name. The assertions below expect getValue to return
		// placeholder strings verbatim, so setValue stores text without substituting anything.
		XCConnectRawConfig config = new XCConnectRawConfig("CONFIG01");

		// 変数を含む接続情報を設定
		config.setValue("database.default.driver", "org.postgresql.Driver");
		config.setValue("database.default.url", "jdbc:postgresql://127.0.0.1:5432/{DB_NAME}");
		config.setValue("database.default.dbname", "{DB_NAME}");
		config.setValue("database.default.user", "{DB_NAME}");
		config.setValue("database.default.password", "{D_SHA256}");

		// DBCPの接続情報を設定
		config.setValue("database.default.low.dbcp.initialSize", "1");
		config.setValue("database.default.low.dbcp.maxTotal", "5");
		config.setValue("database.default.low.dbcp.minIdle", "2");
		config.setValue("database.default.low.dbcp.timeBetweenEvictionRunsMillis", "3000");
		config.setValue("database.default.low.dbcp.minEvictableIdleTimeMillis", "3000");
		config.setValue("database.default.low.dbcp.maxAge", "10000");
		config.setValue("database.default.low.dbcp.validationQuery", "select current_timestamp");
		config.setValue("database.default.low.dbcp.initSQL", "select pg_backend_pid() as pid");
		config.setValue("database.default.low.dbcp.noReuse", "1");

		// 例外をテストするダミー値を設定
		config.setValue("empty", "");
		// These three entries are never read back. They pass only if setValue accepts an empty
		// value, a null value and a null key without throwing, because any unchecked exception
		// fails the test.
		config.setValue("null", null);
		config.setValue(null, null);

		// ConfigNameが正しく設定できているか
		Assertions.assertEquals("CONFIG01", config.getConfigName());

		// 設定した内容が正しく取得できるか
		Assertions.assertEquals("org.postgresql.Driver", config.getValue("database.default.driver"));
		Assertions.assertEquals("jdbc:postgresql://127.0.0.1:5432/{DB_NAME}", config.getValue("database.default.url"));
		Assertions.assertEquals("{DB_NAME}", config.getValue("database.default.dbname"));
		Assertions.assertEquals("{DB_NAME}", config.getValue("database.default.user"));
		Assertions.assertEquals("{D_SHA256}", config.getValue("database.default.password"));
		Assertions.assertEquals("select current_timestamp", config.getValue("database.default.low.dbcp.validationQuery"));
		Assertions.assertEquals("select pg_backend_pid() as pid", config.getValue("database.default.low.dbcp.initSQL"));

		// ログが出力できること
		try {
			// Any exception from toString, including one triggered by the null key or null value
			// entries, is turned into a failure by Assertions.fail.
			System.out.println(config.toString());
		} catch (Exception ex) {
			// 予期せぬランタイムエラー
			Assertions.fail();
		}
	}

	/**
	 * XCConnectConfigのテスト1
	 * 
	 */
	@Test
	void test01XCConnectConfig() {
		// Built with a config name and a DB name, and getDBName is expected to return the second
		// argument. The URL, dbname and user values below still hold "{DB_NAME}", so the
		// constructor's DB name is not substituted into stored values.
		XCConnectConfig config = new XCConnectConfig("CONFIG01", "DB01");

		// 変数を含む接続情報を設定
		config.setValue("database.default.driver", "org.postgresql.Driver");
		config.setValue("database.default.url", "jdbc:postgresql://127.0.0.1:5432/{DB_NAME}");
		config.setValue("database.default.dbname", "{DB_NAME}");
		config.setValue("database.default.user", "{DB_NAME}");
		config.setValue("database.default.password", "{D_SHA256}");

		// DBCPの接続情報を設定
		config.setValue("database.default.low.dbcp.initialSize", "1");
		config.setValue("database.default.low.dbcp.maxTotal", "5");
		config.setValue("database.default.low.dbcp.minIdle", "2");
		config.setValue("database.default.low.dbcp.timeBetweenEvictionRunsMillis", "3000");
		config.setValue("database.default.low.dbcp.minEvictableIdleTimeMillis", "3000");
		config.setValue("database.default.low.dbcp.maxAge", "10000");
		config.setValue("database.default.low.dbcp.validationQuery", "select current_timestamp");
		config.setValue("database.default.low.dbcp.initSQL", "select pg_backend_pid() as pid");
		config.setValue("database.default.low.dbcp.noReuse", "1");

		// 例外をテストするダミー値を設定
		config.setValue("empty", "");
		config.setValue("null", null);
		config.setValue(null, null);

		// ConfigNameが正しく設定できているか
		Assertions.assertEquals("CONFIG01", config.getConfigName());
		Assertions.assertEquals("DB01", config.getDBName());

		// 設定した内容が正しく取得できるか
		Assertions.assertEquals("org.postgresql.Driver", config.getValue("database.default.driver"));
		Assertions.assertEquals("jdbc:postgresql://127.0.0.1:5432/{DB_NAME}", config.getValue("database.default.url"));
		Assertions.assertEquals("{DB_NAME}", config.getValue("database.default.dbname"));
		Assertions.assertEquals("{DB_NAME}", config.getValue("database.default.user"));
		Assertions.assertEquals("{D_SHA256}", config.getValue("database.default.password"));
		// getIntValue is expected to turn stored strings into ints, for example "3000" into 3000
		// and "10000" into 10000.
		Assertions.assertEquals(1, config.getIntValue("database.default.low.dbcp.initialSize"));
		Assertions.assertEquals(5, config.getIntValue("database.default.low.dbcp.maxTotal"));
		Assertions.assertEquals(2, config.getIntValue("database.default.low.dbcp.minIdle"));
		Assertions.assertEquals(3000, config.getIntValue("database.default.low.dbcp.timeBetweenEvictionRunsMillis"));
		Assertions.assertEquals(3000, config.getIntValue("database.default.low.dbcp.minEvictableIdleTimeMillis"));
		Assertions.assertEquals(10000, config.getIntValue("database.default.low.dbcp.maxAge"));
		Assertions.assertEquals("select current_timestamp", config.getValue("database.default.low.dbcp.validationQuery"));
		Assertions.assertEquals("select pg_backend_pid() as pid", config.getValue("database.default.low.dbcp.initSQL"));


		// ログが出力できること
		try {
			// initSQL holds non-numeric text. The test passes if getIntValue throws
			// NumberFormatException or returns a value, which is then printed. Any other exception
			// fails the test.
			System.out.println(config.getIntValue("database.default.low.dbcp.initSQL"));
		} catch (NumberFormatException e) {
			// 数値変換ができなかったエラーのテストが通ること
		} catch (Exception ex) {
			// 予期せぬランタイムエラー
			Assertions.fail();
		}

		// ログが出力できること
		try {
			System.out.println(config.toString());
		} catch (Exception ex) {
			// 予期せぬランタイムエラー
			Assertions.fail();
		}
	}

	/**
	 * XCConnectConfigのテスト2
	 */
	@Test
	void test02XCConnectConfig() {
		XCConnectRawConfig rawConfig = new XCConnectRawConfig("CONFIG01");

		// 変数を含む接続情報を設定
		rawConfig.setValue("database.default.driver", "org.postgresql.Driver");
		rawConfig.setValue("database.default.url", "jdbc:postgresql://127.0.0.1:5432/{DB_NAME}");
		rawConfig.setValue("database.default.dbname", "{DB_NAME}");
		rawConfig.setValue("database.default.user", "{DB_NAME}");
		rawConfig.setValue("database.default.password", "{D_SHA256}");

		// DBCPの接続情報を設定
		rawConfig.setValue("database.default.low.dbcp.initialSize", "1");
		rawConfig.setValue("database.default.low.dbcp.maxTotal", "5");
		rawConfig.setValue("database.default.low.dbcp.minIdle", "2");
		rawConfig.setValue("database.default.low.dbcp.timeBetweenEvictionRunsMillis", "3000");
		rawConfig.setValue("database.default.low.dbcp.minEvictableIdleTimeMillis", "3000");
		rawConfig.setValue("database.default.low.dbcp.maxAge", "10000");
		rawConfig.setValue("database.default.low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("database.default.low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("database.default.low.dbcp.noReuse", "1");

		// 追加情報を設定
		rawConfig.setValue("DB", "{D_SHA256}");
		rawConfig.setValue("COMPANY", "{C_SHA256}");

		rawConfig.setValue("USER", "{U_SHA256}");

		// 例外をテストするダミー値を設定
		rawConfig.setValue("empty", "");
		rawConfig.setValue("null", null);
		rawConfig.setValue(null, null);

		
		// DB_NAME and COMPANY_CD are both "C1000", so the expected digests for the DB and COMPANY
		// keys are the same string.
		XCDBParameter buildParamMap = new XCDBParameter();
		buildParamMap.set(XCDBEnumParamKey.DB_NAME, "C1000");
		buildParamMap.set(XCDBEnumParamKey.COMPANY_CD, "C1000");
		buildParamMap.set(XCDBEnumParamKey.USER, "USER01");

		// build combines the raw entries with the parameters into an XCConnectConfig. The
		// assertions expect the config name to carry over and getDBName to return the DB_NAME
		// parameter. They also expect "{DB_NAME}" inside a value to become "C1000", so the URL
		// ends in "/C1000" and dbname and user both equal "C1000".
		XCConnectConfig config = rawConfig.build(buildParamMap);

		// ConfigNameが正しく設定できているか
		Assertions.assertEquals("CONFIG01", config.getConfigName());
		Assertions.assertEquals("C1000", config.getDBName());

		// 設定した内容が正しく取得できるか
		Assertions.assertEquals("org.postgresql.Driver", config.getValue("database.default.driver"));
		Assertions.assertEquals("jdbc:postgresql://127.0.0.1:5432/" + buildParamMap.get(XCDBEnumParamKey.DB_NAME), config.getValue("database.default.url"));
		Assertions.assertEquals(buildParamMap.get(XCDBEnumParamKey.DB_NAME), config.getValue("database.default.dbname"));
		Assertions.assertEquals(buildParamMap.get(XCDBEnumParamKey.DB_NAME), config.getValue("database.default.user"));
		// DigestUtils.sha256Hex hashes the string's UTF-8 bytes and returns 64 lowercase hex
		// characters. The built password must match that exact encoding of "C1000".
		Assertions.assertEquals(DigestUtils.sha256Hex(buildParamMap.get(XCDBEnumParamKey.DB_NAME)), config.getValue("database.default.password"));

		Assertions.assertEquals(DigestUtils.sha256Hex(buildParamMap.get(XCDBEnumParamKey.DB_NAME))		, config.getValue("DB"));
		Assertions.assertEquals(DigestUtils.sha256Hex(buildParamMap.get(XCDBEnumParamKey.COMPANY_CD))	, config.getValue("COMPANY"));
		Assertions.assertEquals(DigestUtils.sha256Hex(buildParamMap.get(XCDBEnumParamKey.USER))		, config.getValue("USER"));

		// Numeric settings contain no placeholders and are expected to survive build unchanged and
		// still parse, for example maxTotal "5" to 5.
		Assertions.assertEquals(1, config.getIntValue("database.default.low.dbcp.initialSize"));
		Assertions.assertEquals(5, config.getIntValue("database.default.low.dbcp.maxTotal"));
		Assertions.assertEquals(2, config.getIntValue("database.default.low.dbcp.minIdle"));
		Assertions.assertEquals(3000, config.getIntValue("database.default.low.dbcp.timeBetweenEvictionRunsMillis"));
		Assertions.assertEquals(3000, config.getIntValue("database.default.low.dbcp.minEvictableIdleTimeMillis"));
		Assertions.assertEquals(10000, config.getIntValue("database.default.low.dbcp.maxAge"));
		Assertions.assertEquals("select current_timestamp", config.getValue("database.default.low.dbcp.validationQuery"));
		Assertions.assertEquals("select pg_backend_pid() as pid", config.getValue("database.default.low.dbcp.initSQL"));
		
		// ログが出力できること
		try {
			// As in the previous test, a NumberFormatException from the non-numeric initSQL
			// passes, while any other exception fails.
			System.out.println(config.getIntValue("database.default.low.dbcp.initSQL"));
		} catch (NumberFormatException e) {
			// 数値変換ができなかったエラーのテストが通ること
		} catch (Exception ex) {
			// 予期せぬランタイムエラー
			Assertions.fail();
		}

		// ログが出力できること
		try {
			System.out.println(config.toString());
		} catch (Exception ex) {
			// 予期せぬランタイムエラー
			Assertions.fail();
		}
	}
	
}
