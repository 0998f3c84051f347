/*
 * Checked exception that pairs an error code with a message formatted once, at construction: each
 * constructor ends in the last one, which formats the text and stores the code. A null message
 * falls back to the code's debug message, or to null if the code is null too.
 */
package jp.co.sysarex.common.exception;

/**
 * フレームワーク例外.
 * <p>
 * メッセージ中の {0}, {1}... は引数で置き換える。
 * メッセージの指定がない場合は、エラーコードのデバッグメッセージとする。
 *
 */
public class XCException extends Exception {

	/**
	 * シリアル
	 */
	private static final long serialVersionUID = -3034986720345218531L;

	/**
	 * エラーコード
	 */
	protected XCErrorCode errorCode = null;

	public XCException(XCErrorCode xcerr) {
		this(xcerr, (Throwable)null, null);
	}

	public XCException(XCErrorCode xcerr, Throwable t) {
		this(xcerr, t, null);
	}

	public XCException(XCErrorCode xcerr, String message) {
		this(xcerr, (Throwable)null, message);
	}

	public XCException(XCErrorCode xcerr, String msg, Object... messageArgs) {
		this(xcerr, (Throwable)null, msg, messageArgs);
	}

	public XCException(XCErrorCode xcerr, Throwable t, String msg, Object... messageArgs) {
		super(format(xcerr, msg, messageArgs), t);
		this.errorCode = xcerr;
	}

	/**
	 * エラーコードを取得する.
	 *
	 * @return エラーコード
	 */
	public XCErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * エラーコード文字列を取得する.
	 *
	 * @return エラーコード文字列
	 */
	public String getErrorCd() {
		return errorCode == null ? null : errorCode.getErrorCd();
	}

	/**
	 * メッセージの {n} を引数で置き換える.
	 *
	 * @param xcerr エラーコード
	 * @param msg メッセージ
	 * @param args 引数
	 * @return メッセージ
	 */
	private static String format(XCErrorCode xcerr, String msg, Object... args) {
		if (msg == null) {
			return xcerr == null ? null : xcerr.getDebugMessage();
		}
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Plain text substitution by index: "{0} of {1}" with ("a", 3) gives "a of 3"; a
				// placeholder without an argument stays as written, and a null argument prints as
				// null.
				msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
			}
		}
		return msg;
	}
}
