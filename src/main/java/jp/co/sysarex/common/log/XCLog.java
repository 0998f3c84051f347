/*
 * Static logging facade over log4j2. The named helpers each fix the FW category and a level, then
 * delegate to writelog. writelog builds a line of the form thread code, timestamp,
 * [category:level], class:method and message. It then puts the thread's company code and the
 * category into ThreadContext, where CustomLookup and the configuration can route output per
 * company. It logs at the matching level and removes those keys again. The company code is held
 * per thread by setLogGroup, getLogGroup and remove.
 */
package jp.co.sysarex.common.log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * log4j2 を利用したログ出力クラス.
 */
public class XCLog {

    /**
     * While true, writelog prints the built line, prefixed with the company code, to standard
     * output and bypasses log4j2. The field is public and mutable.
     */
    public static boolean isShutdown = false;

    /**
     * Per-thread company code. It stays set for every later call on the same thread until remove
     * is called, so a pooled thread keeps it across tasks.
     */
    private static ThreadLocal<String> threadLocal = new ThreadLocal<String>();

    /**
     * DateTimeFormatter is immutable, so this one instance is shared by all threads.
     */
    private static DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyMMdd-HHmmss.SSS");

    private static ConcurrentHashMap<String, Marker> markerMap = new ConcurrentHashMap<>();

    /**
     * log4j2-file.xml の再構築を行う。
     * リモート設定を行う場合はアプリケーション初期化時にこのファンクションを呼び出すようにする。
     *
     * @param log4j2XmlFile Log4j2設定ファイルオブジェクト
     */
    public static void reconfigure(File log4j2XmlFile) {
        URI fc = log4j2XmlFile.toURI();
        Configurator.reconfigure(fc);
    }

    /**
     * Caches one marker per group name. Synchronization makes the check-then-put atomic, so a name
     * is looked up in MarkerManager only once.
     */
    public synchronized static Marker getMarker(String groupName) {

        Marker marker = markerMap.get(groupName);
        if (marker == null) {
            marker = MarkerManager.getMarker(groupName);
            markerMap.put(groupName, marker);
        }
        return marker;
    }

    /**
     * 会社コード に応じたログを出力するために 出力先を決定する会社コードをセットする
     * logging.log4j2.path AppConfig を設定すれば ログ出力ファイルが 会社ごと出力ファイルを変更できる
     * ログ出力先パスは、例として、c:/app/logs/{会社コード}/*.log 等
     * @param groupName
     */
    public static void setLogGroup(String groupName) {

        threadLocal.set(groupName);
    }

    /**
     * 会社コード を取得する
     * @return String 会社コード
     */
    public static String getLogGroup() {
        return threadLocal.get();
    }

    /**
     * 会社コード を削除する
     */
    public static void remove() {
        threadLocal.remove();
    }

    /**
     * フレームワークデバッグログ
     *
     * @param fmt  ログメッセージ
     * @param args パラメータ
     */
    public static void fwdebug(String classname, String method, String fmt, Object... args) {
        XCLog.writelog(XCEnumLog.LOG_FW, XCEnumLogLevel.LV_DEBUG, classname, method, fmt, args);
    }

    /**
     * フレームワーク通知ログ
     *
     * @param fmt  ログメッセージ
     * @param args パラメータ
     */
    public static void fwinfo(String classname, String method, String fmt, Object... args) {
        XCLog.writelog(XCEnumLog.LOG_FW, XCEnumLogLevel.LV_INFO, classname, method, fmt, args);
    }

    /**
     * フレームワークエラーログ
     *
     * @param fmt  ログメッセージ
     * @param args パラメータ
     */
    public static void fwerror(String classname, String method, String fmt, Object... args) {
        XCLog.writelog(XCEnumLog.LOG_FW, XCEnumLogLevel.LV_ERROR, classname, method, fmt, args);
    }
    public static void fwerror(Exception ex) {
        XCLog.writelog(XCEnumLog.LOG_FW, XCEnumLogLevel.LV_ERROR, ex);
    }
    /**
     * The null class name makes writelog take the caller from the stack. The exception is then
     * logged as a second, separate entry.
     */
    public static void fwerror(Exception ex, String fmt, Object... args) {
        XCLog.writelog(XCEnumLog.LOG_FW, XCEnumLogLevel.LV_ERROR, null, null, fmt, args);
        XCLog.writelog(XCEnumLog.LOG_FW, XCEnumLogLevel.LV_ERROR, ex);
    }



    /**
     * フレームワークフェイタルログ
     *
     * @param fmt  ログメッセージ
     * @param args パラメータ
     */
    public static void fwfatal(String classname, String method, String fmt, Object... args) {
        XCLog.writelog(XCEnumLog.LOG_FW, XCEnumLogLevel.LV_FATAL, classname, method, fmt, args);
    }


    /**
     * デバッグログ
     *
     * @param fmt  ログメッセージ
     * @param args パラメータ
     */
    public static void debug(String classname, String method, String fmt, Object... args) {
        XCLog.writelog(XCEnumLog.LOG_FW, XCEnumLogLevel.LV_DEBUG, classname, method, fmt, args);
    }


    /**
     * ログ
     *
     * @param fmt  ログメッセージ
     * @param args パラメータ
     */
    public static void writelog(XCLogCategory cate, XCEnumLogLevel level, String classname, String method, String fmt, Object[] args) {

        LocalDateTime localDateTime = LocalDateTime.now();

        String strNow = dtf.format(localDateTime);

        StringBuilder dbgMsg = new StringBuilder();

        String groupName = getLogGroup(); // 会社コード
        // The thread id is written in base 36, left-padded with zeros to six characters and
        // upper-cased; e.g. id 1234 is ya in base 36, giving 0000YA. Longer values are not
        // truncated.
        String threadCd = String.format("%6s", Long.toString(Thread.currentThread().getId(), 36)).replace(" ", "0").toUpperCase();

        String msg = format(fmt, args);

        // スレッドコード　<00A6B0>
        dbgMsg.append("<" + threadCd + "> ");

        // Without a class name, the caller's class, method and line number are taken from the
        // stack, and that class also names the logger. With a class name, the given method text is
        // used and no line number is shown.
        if (classname == null) {
            // 要求先クラスのクラス名、メソッド名を取得する
            StackTraceElement stack = getStackTraceElement();
            String className  = stack.getClassName();
            String methodName = stack.getMethodName();
            int    lineNo     = stack.getLineNumber();

            dbgMsg.append(strNow);
            dbgMsg.append(" [" + cate.getCategoryCd() + ":" + level + "]");
            dbgMsg.append(className + ":" + methodName + "[" + lineNo + "]:");
            dbgMsg.append(msg);
            classname = className;
        } else {
            dbgMsg.append(strNow);
            dbgMsg.append(" [" + cate.getCategoryCd() + ":" + level + "]");
            dbgMsg.append(classname + ":" + method + ":");
            dbgMsg.append(msg);
        }

        // ------------------------------------------------------------------
        // プログラム終了後は標準出力で出力
        // ------------------------------------------------------------------
        if (isShutdown) {
            // This path skips the ThreadContext steps below, so the company code appears only as a
            // text prefix.
            System.out.println(groupName + ":" + dbgMsg);
            return;
        }

        Logger LOG = LogManager.getLogger(classname);

        // ------------------------------------------------------------------
        // マルチコンテキスト用に スレッドに会社コードを書き込む
        ThreadContext.put("COMPANY_CD", groupName);
        // These entries are visible to the configuration for this event, and CustomLookup reads
        // COMPANY_CD for logs_path. If the group is null, COMPANY_LOGCATE becomes the text null_FW
        // for FW.
        ThreadContext.put("LOGCATE", cate.getCategoryCd().toUpperCase());
        ThreadContext.put("COMPANY_LOGCATE", groupName + "_" + cate.getCategoryCd().toUpperCase());

        // Every message goes out at TRACE first, so a logger enabled down to TRACE receives it
        // twice.
        LOG.trace("{}", dbgMsg);
        switch (level) {
        case LV_DEBUG : LOG.debug("{}", dbgMsg); break;
        case LV_INFO  : LOG.info("{}",  dbgMsg); break;
        case LV_WARN  : LOG.warn("{}",  dbgMsg); break;
        // RSLT has no log4j2 level of its own and is written at INFO; the header still shows rslt.
        case LV_RSLT  : LOG.info("{}",  dbgMsg); break;
        case LV_ERROR : LOG.error("{}", dbgMsg); break;
        case LV_FATAL : LOG.fatal("{}", dbgMsg); break;
        default: LOG.info("{}",  dbgMsg); break;
        }
        // Removing the keys stops them from attaching to later log calls on this thread that do
        // not go through writelog.
        ThreadContext.remove("COMPANY_CD");
        ThreadContext.remove("LOGCATE");
        ThreadContext.remove("COMPANY_LOGCATE");
    }


    /**
     * ログ
     *
     * @param ex      例外
     */
    public static void writelog(XCLogCategory cate, XCEnumLogLevel level, Exception ex) {

        String groupName = getLogGroup(); // 会社コード
        String threadCd = String.format("%6s", Long.toString(Thread.currentThread().getId(), 36)).replace(" ", "0").toUpperCase();

        ThreadContext.put("COMPANY_CD", groupName);
        // The logger is named after the class at the top of the exception's stack trace, or after
        // XCLog when that trace is empty.
        Logger LOG = LogManager.getLogger(ex.getStackTrace().length > 0 ? ex.getStackTrace()[0].getClassName() : XCLog.class.getName());

        StringBuilder dbgMsg = new StringBuilder();

        // スレッドコード　<00A6B0>
        dbgMsg.append("<" + threadCd + "> ");

        ThreadContext.put("COMPANY_CD", groupName);

        // The message holds only the thread code; log4j2 prints the exception and its trace
        // through the layout. This call always logs at ERROR.
        LOG.error(dbgMsg, ex);
        ThreadContext.remove("COMPANY_CD");

    }


    /**
     * Captures the full printStackTrace output as a string. If closing the writer throws
     * IOException, it falls back to the exception's toString.
     */
    private static String stackTrace(Throwable ex) {
        String result = null;

        try {
            StringWriter stringWriter = new StringWriter();

            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);

            printWriter.flush();
            printWriter.close();

            stringWriter.flush();
            StringBuffer buffer = stringWriter.getBuffer();

            result = buffer.toString();

            stringWriter.close();
        }
        catch (IOException e) {
            result = ex.toString();
        }

        return result;
    }


    /**
     * シンプルなS.String.format()
     * パラメータの{n}を、実際の値に置換する
     *
     * @param fmt  文字列フォーマット
     * @param args パラメータ
     * @return 文字列
     */
    private static String format(String fmt, Object... args) {

        // A null format returns an empty string. Null args return the format unchanged, with any
        // {n} placeholders left as written.
        String result = "";

        if (fmt == null) {
            return result;
        }

        if (args == null) {
            return fmt;
        }

        Object[] values = new Object[args.length];

        for(int i = 0; i < args.length; i ++) {
            values[i] = args[i];

            // Throwable arguments are replaced by their full stack-trace text.
            if (values[i] instanceof Throwable) {
                values[i] = stackTrace((Throwable) values[i]);
            }
        }

        try {
            // 文字列中の%はそのまま出力する
            fmt = fmt.replace("%", "%%");
            for(int i = 0; i < args.length; i ++) {
                fmt = fmt.replaceAll("\\{" + i + "\\}", "\\%" + (i+1) + "\\$s");
            }

            // Extra arguments are ignored, and a {n} with n beyond the argument count stays
            // literal. Any exception during formatting leaves the result empty.
            result = String.format(fmt, values);
        }
        catch (Exception e) {
            // フォーマットに失敗した場合は返却文字列を空文字とする。
        }

        return result;
    }


    /**
     * getStackTraceElement
     */
    private static StackTraceElement getStackTraceElement() {

        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement result;

        // Index 4 skips getStackTrace, this method, writelog and one public helper, and lands on
        // the code that called fwdebug, debug or a similar wrapper. If writelog is called directly
        // with a null class name, the frame one level above that direct caller is reported.
        result = stackTraceElements[4];

        return result;
    }

}
