/*
 * Startup hook whose initialization only writes an INIT entry to the framework info log and keeps
 * no state.
 */
package jp.co.sysarex.common.license;

import jp.co.sysarex.common.log.XCLog;

/**
 * ライセンス管理クラス.
 * <p>
 * アプリケーション起動時に初期化される。
 *
 */
public class XCLicenseManager {

	/** クラス名 */
	private static String CLASSNAME = XCLicenseManager.class.getName();

	/**
	 * 初期化.
	 */
	public static void init() {
		final String METHODNAME = "init";
		XCLog.fwinfo(CLASSNAME, METHODNAME, "INIT");
	}
}
