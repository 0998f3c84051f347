/*
 * Shared base for the pool tests: before each test it builds a fresh XCConnectRawConfig named
 * CONFIG01 holding the driver, connection settings and low.dbcp.* pool settings. Subclasses read
 * it through the package-private rawConfig field and may override keys before calling build.
 */
package jp.co.sysarex.database;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * XCConnectionPoolのテストクラスの共通設定.
 **/
abstract class DBConnectionPoolSetup {
	/** 設定値DTO. */
	XCConnectRawConfig rawConfig = null;

	/**
	 * DBセットアップ.
	 */
	@BeforeEach
	void before() {

		// A new instance for every test, so values one test overrides do not carry into the next.
		rawConfig = new XCConnectRawConfig("CONFIG01");
		rawConfig.setValue("driver", "org.postgresql.Driver");
		rawConfig.setValue("url", "jdbc:postgresql://127.0.0.1:5432/{DB_NAME}");
		// Braced values are stored as written; the test supplies DB_NAME in the parameter map it
		// passes to build.
		rawConfig.setValue("dbname", "{DB_NAME}");
		rawConfig.setValue("user", "{DB_NAME}");
		rawConfig.setValue("password", "{D_SHA256}");

		// コネクションプール設定
		rawConfig.setValue("low.dbcp.initialSize", "2");
		rawConfig.setValue("low.dbcp.maxTotal", "5");
		rawConfig.setValue("low.dbcp.minIdle", "2");
		rawConfig.setValue("low.dbcp.maxIdle", "2");
		rawConfig.setValue("low.dbcp.timeBetweenEvictionRunsMillis", "30000");
		rawConfig.setValue("low.dbcp.minEvictableIdleTimeMillis", "30000");
		rawConfig.setValue("low.dbcp.maxAge", "100000");
		rawConfig.setValue("low.dbcp.validationQuery", "select current_timestamp");
		rawConfig.setValue("low.dbcp.initSQL", "select pg_backend_pid() as pid");
		rawConfig.setValue("low.dbcp.noReuse", "0");
		// Key is spelled destoryTimeMillis; 60000 ms.
		rawConfig.setValue("low.dbcp.destoryTimeMillis", "60000");  // 接続を開放させる待ち時間（ミリ秒）
	}

	/**
	 * No teardown; each test releases its own pool with releaseAll.
	 */
	@AfterEach
	void after() {
		// 処理なし
	}
}
