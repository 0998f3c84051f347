/*
 * Defines the database-layer exception and the enum of database error codes it is raised with.
 * Each enum constant pairs a code string with a debug message: codes starting ER_DB_S cover SQL
 * statement failures, and codes starting ER_DB_T cover transaction and connection handling. Every
 * constructor passes its arguments to the matching XCException constructor, then stores the given
 * code in the inherited errorCode field. Any XCErrorCode implementation is accepted, not only
 * XCEnumDBError constants.
 */
package jp.co.sysarex.database.exception;

import jp.co.sysarex.common.exception.XCErrorCode;
import jp.co.sysarex.common.exception.XCException;

/**
 * DB処理用例外.
 *
 */
public class XCDBException extends XCException {

	/**
	 * シリアル
	 */
	private static final long serialVersionUID = 1668941099508481723L;

	/**
	 * DB処理のエラーコード
	 */
	public enum XCEnumDBError implements XCErrorCode {
		/**
		 * SQL一般エラー
		 */
		ERR_DB_SQL_GERNAL("ER_DB_S00000", "SQL一般エラー"),
		/**
		 * 制約違反
		 */
		ERR_DB_SQL_CONSTRAINT("ER_DB_S10000", "制約違反"),
		/**
		 * タイムアウト
		 */
		ERR_DB_SQL_TIMEOUT("ER_DB_S20000", "タイムアウト"),
		/**
		 * 文法違反*/
		ERR_DB_SQL_SYNTAX("ER_DB_S30000", "文法違反"),
		/**
		 * データ形式変換失敗*/
		ERR_DB_SQL_CAST("ER_DB_S31000", "データ形式変換失敗"),
		/**
		 * ロック取得失敗*/
		ERR_DB_SQL_LOCKNOTAVAILABLE("ER_DB_S40000", "ロック取得失敗"),
		/**
		 * シーケンス取得失敗*/
		ERR_DB_SQL_SEQUENCE("ER_DB_S50000", "シーケンス取得失敗"),
		/**
		 * SELECT失敗*/
		ERR_DB_SQL_SELECT("ER_DB_S51100", "SELECT失敗"),
		/**
		 * INSERT失敗*/
		ERR_DB_SQL_INSERT("ER_DB_S51200", "INSERT失敗"),
		/**
		 * UPDATE失敗*/
		ERR_DB_SQL_UPDATE("ER_DB_S51300", "UPDATE失敗"),
		/**
		 * DELETE失敗*/
		ERR_DB_SQL_DELETE("ER_DB_S51400", "DELETE失敗"),
		/**
		 * トランザクション一般エラー
		 */
		ERR_DB_TRX_GERNAL("ER_DB_T00000", "TRX一般エラー"),
		/**
		 * DB接続パラメータの不正
		 */
		ERR_DB_TRX_PARAMETER("ER_DB_T10000", "DB接続パラメータに異常が発生。"),
		/**
		 * DB接続失敗
		 */
		ERR_DB_TRX_DBCONNECT("ER_DB_T11000", "DB接続異常"),
		/**
		 * Connectionの取得に失敗
		 */
		ERR_DB_TRX_CONNECTION("ER_DB_T21100", "CONNECTIONの取得に失敗"),
		/**
		 * Connectionが閉じられている
		 */
		ERR_DB_TRX_CLOSECONNECTION("ER_DB_T21200", "CONNECTIONが閉じられている"),

		/**
		 * セッション取得タイムアウト
		 */
		ERR_DB_TRX_TIMEOUT("ER_DB_T21300", "セッション取得タイムアウト"),
		/**
		 * セッション(Commit)に失敗
		 */
		ERR_DB_TRX_COMMIT("ER_DB_T23100", "COMMIT異常、トランザクションが存在しません。"),
		/**
		 * セッション(Rollback)に失敗
		 */
		ERR_DB_TRX_ROLLBACK("ER_DB_T23200", "ROLLBACK異常、トランザクションが存在しません。"),
		/**
		 * BEGINを忘れている
		 */
		ERR_DB_TRX_BEGINTRX("ER_DB_T24100", "TRANSACTIONが開始されていない、BEGINを忘れています。"),
		/**
		 * RELEASE忘れ
		 */
		ERR_DB_TRX_RELEASETRX("ER_DB_T24200", "TRANSACTIONが開始されていない、又はCOMMIT/ROLLBACKが行われていない。"),
		/**
		 * RELEASE時にSAVEPOINTが残っている
		 */
		ERR_DB_TRX_RELEASESAVEPOINT("ER_DB_T24300", "SAVEPOINT解放エラー、ConnectionのRelease時にSAVEPOINTが存在しています。COMMIT/ROLLBACK忘れの可能性があります。"),

		/**
		 * SHUTDOWN中にCONNECTIONの取得が発生した
		 */
		ERR_DB_TRX_SHUTDOWN("ER_DB_T30000", "SHUTDOWN中にCONNECTIONの取得が発生");

		/**
		 * エラーコード
		 */
		private String errorCd               = null;
		/**
		 * デバッグメッセージ
		 */
		private String message               = null;

		/**
		 * コンストラクタ
		 * 
		 * @param errorCd エラーコード
		 * @param message デバッグメッセージ
		 **/
		XCEnumDBError(String errorCd, String message) {
			// Callers read this code string through getErrorCd; for example, ERR_DB_SQL_CONSTRAINT
			// yields ER_DB_S10000.
			this.errorCd = errorCd;
			this.message = message;
		}

		/**
		 * @see jp.co.sysarex.common.exception.XCErrorCode#getErrorCd()
		 */
		@Override
		public String getErrorCd() {
			return errorCd;
		}

		/**
		 * @see jp.co.sysarex.common.exception.XCErrorCode#getDebugMessage()
		 */
		@Override
		public String getDebugMessage() {
			// Returns the fixed text given to the constant, such as SQL一般エラー for
			// ERR_DB_SQL_GERNAL.
			return this.message;
		}

	}

	public XCDBException(XCErrorCode xcerr) {
		super(xcerr);
		// This assignment runs after the superclass constructor, so errorCode holds xcerr once
		// construction completes.
		this.errorCode = xcerr;
	}

	public XCDBException(XCErrorCode xcerr, Throwable t) {
		super(xcerr, t);
		this.errorCode = xcerr;
		
	}

	/**
	 * A call with a code and one String, such as (code, "x"), binds to this constructor rather
	 * than the String varargs one, because Java picks non-varargs constructors first.
	 */
	public XCDBException(XCErrorCode xcerr, String message) {
		super(xcerr, message);
		this.errorCode = xcerr;
		
	}

	/**
	 * Extra String arguments after msg select this overload, for example (code, "msg", "a", "b").
	 */
	public XCDBException(XCErrorCode xcerr, String msg, String... messageArgs) {
		super(xcerr, msg, messageArgs);
		this.errorCode = xcerr;
	}

	/**
	 * Takes a cause together with message arguments of any type and passes them all to
	 * XCException.
	 */
	public XCDBException(XCErrorCode xcerr, Throwable t, String msg, Object... messageArgs) {
		super(xcerr, t, msg, messageArgs);
		this.errorCode = xcerr;
	}

}
