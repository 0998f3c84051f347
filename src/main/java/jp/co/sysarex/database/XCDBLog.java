package jp.co.sysarex.database;

import java.sql.PreparedStatement;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.common.log.XCEnumLog;
import jp.co.sysarex.common.log.XCEnumLogLevel;
import jp.co.sysarex.common.log.XCLog;
import jp.co.sysarex.database.dao.StatementParameters;

/**
 * ログ出力インタフェース.
 *
 */
public class XCDBLog {

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void debug(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_DEBUG, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void info(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_INFO, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void warn(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_WARN, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void error(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_ERROR, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param ex
	 *            Exception
	 */
	public static void error(String classname, String method, Exception ex) {
		// classname and method are not passed on; only the exception reaches the log.
		XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_ERROR, ex);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void fatal(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_FATAL, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void sqldebug(String classname, String method, String fmt, Object... args) {
		// The sql* methods write to LOG_DAO, while debug through fatal above write to LOG_DBM.
		XCLog.writelog(XCEnumLog.LOG_DAO, XCEnumLogLevel.LV_DEBUG, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void sqlinfo(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DAO, XCEnumLogLevel.LV_INFO, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void sqlwarn(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DAO, XCEnumLogLevel.LV_WARN, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void sqlrslt(String classname, String method, String fmt, Object... args) {
		// Uses LV_RSLT, a level no other method here writes at.
		XCLog.writelog(XCEnumLog.LOG_DAO, XCEnumLogLevel.LV_RSLT, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void sqlfatal(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DAO, XCEnumLogLevel.LV_FATAL, classname, method, fmt, args);
	}

	/**
	 * @param classname
	 *            クラス名
	 * @param method
	 *            メソッド名
	 * @param fmt
	 *            ログ書式
	 * @param args
	 *            引数(可変長)
	 */
	public static void sqlerror(String classname, String method, String fmt, Object... args) {
		XCLog.writelog(XCEnumLog.LOG_DAO, XCEnumLogLevel.LV_ERROR, classname, method, fmt, args);
	}



	/**
	 * @param executeTime SQLの処理にかかった時間
	 * @return SQLのラグがある場合はtrue
	 */
	public static boolean isDelayTime( long executeTime ){
		long longTime = 1000;
		String strSqlLongTime = XCAppManager.getInstance().getAppConfig( "xcg.sql.warnTime" );
		try{
			// A missing or non-numeric xcg.sql.warnTime, including one outside int range, throws
			// NumberFormatException here and leaves the threshold at 1000.
			longTime = Integer.parseInt( strSqlLongTime );
		} catch (NumberFormatException e) {
		} catch (Exception e) {
		}
		// A warnTime of -1 switches slow-SQL warnings off.
		if( longTime == -1 ) {
			return false;
		}
		// The limit is inclusive: with warnTime 500, an executeTime of exactly 500 warns and 499
		// does not. executeTime must be in the same unit as the setting.
		if( executeTime >= longTime ) {
			return true;
		}
		return false;
	}

	/**
	 * SQLのラグを検知した時に、SQLを指定し、XCLogにwarning出力する.
	 * @param classname クラス名
	 * @param method メソッド名
	 * @param executeTime SQLの実行にかかった時間
	 * @param msg 文言(SQLのラグを検知したという文言でOK)
	 * @param sql SQL文
	 */
	public static void sqlwarnDelayTime( String classname, String method, long executeTime, String msg, String sql ) {
		// The threshold is read from configuration on every call, and nothing is built or written
		// unless it is reached.
		if( isDelayTime( executeTime ) ) {
			StringBuffer sb = new StringBuffer();
			sb.append( msg );
			sb.append( "\n" );
			if ( sql != null ) {
				// Line breaks in the SQL become spaces so the statement stays on the single line
				// after the message; carriage returns are kept. A null sql or msg is appended as
				// the text "null".
				sql = sql.replace( "\n" , " " );
			}
			sb.append( sql );
			msg = sb.toString();
			// This goes to LOG_DBM, not LOG_DAO, with ":SQL Too long" added to the class name. The
			// built text is passed as the format with no arguments.
			XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_WARN, classname + ":SQL Too long", method, msg, null );
		}
	}


	/**
	 * SQLのラグを検知した時に、SQLを指定し、XCLogにwarning出力する.
	 * <p>
	 * {@link PreparedStatement}にバインドされているパラメータを出力する場合は本メッソドを使用すること
	 *
	 * @param classname クラス名
	 * @param method メソッド名
	 * @param executeTime SQLの実行にかかった時間
	 * @param msg 文言(SQLのラグを発生させた事をLoggingするので Exceptionを使用せずに通常の文言で良い)
	 * @param sql SQL文
	 * @param params {@link PreparedStatement}にバインドされているパラメータ
	 */
	public static void sqlwarnDelayTime( String classname, String method, long executeTime, String msg, String sql, PreparedStatement params ) {
		if( isDelayTime( executeTime ) ) {
			StringBuffer sb = new StringBuffer();
			sb.append( msg );
			sb.append( "\n" );
			if ( sql != null ) {
				sql = sql.replace( "\n" , " " );
			}
			sb.append( sql );
			// Parameters are added on a third line only when given. Their text is whatever the
			// statement's toString returns, which depends on the JDBC driver.
			if ( params != null ) {
				sb.append( "\n" );
				sb.append( params.toString() );
			}
			msg = sb.toString();
			XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_WARN, classname + ":SQL Too long", method, msg, null );
		}
	}

	/**
	 * SQLのラグが発生した時にログ出力する
	 *
	 * <blockquote><pre>
	 * msg
	 * SQL
	 * params...
	 * </pre></blockquote>
	 *
	 * @param classname クラス名
	 * @param method メソッド名
	 * @param executeTime SQLの実行にかかった時間
	 * @param msg 文言
	 * @param sql SQL文
	 * @param params バインドされているパラメータ
	 */
	public static void sqlDurationWarn( String classname, String method, long executeTime, String msg, String sql, StatementParameters params ) {
		if( isDelayTime( executeTime ) ) {
			StringBuffer sb = new StringBuffer();
			sb.append( msg );
			sb.append( "\n" );
			if ( sql != null ) {
				sql = sql.replace( "\n" , " " );
			}
			sb.append( sql );
			// Same layout as the PreparedStatement overload, with the parameters rendered by
			// StatementParameters.toString.
			if ( params != null ) {
				sb.append( "\n" );
				sb.append( params.toString() );
			}
			msg = sb.toString();
			XCLog.writelog(XCEnumLog.LOG_DBM, XCEnumLogLevel.LV_WARN, classname + ":SQL Too long", method, msg, null );
		}
	}

}
