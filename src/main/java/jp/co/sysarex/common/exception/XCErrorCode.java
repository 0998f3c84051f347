package jp.co.sysarex.common.exception;

/**
 * エラーコードのインタフェース.
 *
 */
public interface XCErrorCode {

	/**
	 * エラーコードを取得する.
	 *
	 * @return エラーコード
	 */
	String getErrorCd();

	/**
	 * デバッグメッセージを取得する.
	 *
	 * @return デバッグメッセージ
	 */
	String getDebugMessage();
}
