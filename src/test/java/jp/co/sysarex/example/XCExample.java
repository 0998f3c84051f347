package jp.co.sysarex.example;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.database.XCDBParameter;
import jp.co.sysarex.database.XCDatabaseManager;
import jp.co.sysarex.database.XCTransaction;

/**
 * ライブラリの利用例.
 * <p>
 * Webアプリケーションと同じ手順で、アプリケーションを初期化し、
 * ユーザトランザクションで1文を実行して結果を表示し、コミットしてシャットダウンする。
 * <pre>
 * 引数: [アプリケーションフォルダ(既定: カレント)] [DB名(既定: C1000)]
 * </pre>
 */
public class XCExample {

	public static void main(String[] args) throws Exception {
		String appDir = args.length > 0 ? args[0] : new File(".").getAbsolutePath();
		String dbName = args.length > 1 ? args[1] : "C1000";

		XCAppManager.init(appDir, "/example");
		try (XCTransaction trx = XCDatabaseManager.getUserTransaction(XCDBParameter.getParameter(dbName), 3000)) {
			trx.begin();
			try (PreparedStatement stmt = trx.prepareStatement("select current_database(), current_user, now()");
					ResultSet rs = stmt.executeQuery()) {
				rs.next();
				System.out.println("RESULT: database=" + rs.getString(1) + " user=" + rs.getString(2) + " now=" + rs.getString(3));
			}
			trx.commit();
		}
		finally {
			XCAppManager.shutdown();
		}
	}
}
