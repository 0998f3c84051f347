/*
 * Tests starting and stopping the application manager. It uses the working directory as the
 * application path and a null context name, opens and closes one database transaction with a 3000
 * argument, and then shuts down; any exception from the transaction fails the test.
 */
package jp.co.sysarex.common;

import java.io.File;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import jp.co.sysarex.common.log.XCLog;
import jp.co.sysarex.database.XCDBParameter;
import jp.co.sysarex.database.XCDatabaseManager;
import jp.co.sysarex.database.XCTransaction;
import jp.co.sysarex.database.exception.XCDBException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class XCAppManagerTest01 {

	
	public class XCAgeBase {
		String sql = null;
		public XCAgeBase(String sql) {
			this.sql = sql;
		}
		
		public String toString() {
			return this.sql;
		}
	}

	public class XCExec {
		public XCAgeBase[] list = new XCAgeBase[10];

		public void exec(String sql, Consumer<? super XCAgeBase> action) {
			for (int i = 0; i<list.length; i++) {
				// Calls the action list.length times, here 10, each time with the sql text plus
				// its index, e.g. q0 through q9.
				action.accept(new XCAgeBase(sql + i));
			}
		}
	}
	
	@Test
	@DisplayName("01.XCAppManager-INIT TEST")
	void test01() throws Exception {
		File current = new File(".");
		XCAppManager.init(current.getAbsolutePath(), null);
		XCAppManager.getInstance();
		
		XCLog.debug("XCAppManagerTest01", "test01", "AAAAAAAAA");
		
		XCDBParameter params = XCDBParameter.getParameter("XC1000");

		// The empty try-with-resources body only opens the transaction and closes it again.
		try (XCTransaction trx1 = XCDatabaseManager.getUserTransaction(params, 3000)) {
		} catch (XCDBException e) {
			Assertions.fail(e);
		} catch (Exception e) {
			Assertions.fail(e);
		}
		
		XCLog.debug("XCAppManagerTest01", "SHUTDOWN", "AAAAAAAAA");
		XCAppManager.shutdown();
	}
	
	public static class CThreads extends Thread {
		private ReentrantLock lockObject = new ReentrantLock(true);
		private Condition condition = lockObject.newCondition();
		private String v = null;
		public CThreads(String v) {
			this.v = v;
		}
		/**
		 * Prints v, sleeps 500 ms, then prints v with an x prefix; an interrupt is printed
		 * instead.
		 */
		public void run() {
			try {
				System.out.println(v);
				Thread.sleep(500);
				System.out.println("x" + v);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    
		}
	};

}
