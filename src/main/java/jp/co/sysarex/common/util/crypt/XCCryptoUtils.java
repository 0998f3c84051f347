/*
 * Startup hook whose initialization only logs INIT at framework info level and sets up no state.
 */
package jp.co.sysarex.common.util.crypt;

import jp.co.sysarex.common.log.XCLog;

/**
 * 暗号化ユーティリティ.
 * <p>
 * アプリケーション起動時に初期化される。
 *
 */
public class XCCryptoUtils {

	/** クラス名 */
	private static String CLASSNAME = XCCryptoUtils.class.getName();

	/**
	 * 初期化.
	 */
	public static void init() {
		final String METHODNAME = "init";
		XCLog.fwinfo(CLASSNAME, METHODNAME, "INIT");
	}
}
