/*
 * Opens and closes one user transaction for the XC1000 parameters after a one-time manager setup,
 * then keeps the test thread alive for 500000 ms.
 */
package jp.co.sysarex.database;

import java.io.File;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DBDatabaseManagerTest01 {

	@BeforeAll
	static void before() {
		System.out.println("init");
		File file = new File(".");
		XCAppManager.init(file.getAbsolutePath(), "");
		XCDatabaseManager.init();
	}

	@AfterEach
	void after() {
		System.out.println("after");
	}


	/* DB接続初期化テスト */
	@Test
	@DisplayName("01.XCDatabaseManager")
	void test02() throws XCDBException {
		System.out.println("test02");
		XCDBParameter params = XCDBParameter.getParameter("XC1000");

		try (XCTransaction trx1 = XCDatabaseManager.getUserTransaction(params, 3000)){
			// コネクションを一度取得して解放する
		} catch (XCDBException ex) {
			// Both catch branches fail the test with the exception attached.
			Assertions.fail(ex);
		} catch (Exception ex) {
			Assertions.fail(ex);
		}
		// 500秒待機
		final int EXECTIME = 500000;
		try{
			Thread.sleep(EXECTIME);
		}catch(InterruptedException ex){
			// An interrupt ends the wait early and is only printed, so the test still passes.
			ex.printStackTrace();
		}
	}

}
