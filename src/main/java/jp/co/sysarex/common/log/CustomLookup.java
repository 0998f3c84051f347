/*
 * Supplies values to the log4j2 configuration through a lookup plugin named lookup, for keys such
 * as root_path, logs_path, company_cd and two file names. The constructor fills shared static
 * fields from application config once, provided XCAppManager has an instance, and lookup reads
 * them on every call. For logs_path it takes the COMPANY_CD entry that XCLog puts into the thread
 * context before logging, and writes it into the configured path, so each company code gets its
 * own directory.
 */
package jp.co.sysarex.common.log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.sysarex.common.XCAppManager;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.lookup.AbstractLookup;

/**
 * log4j2 から log出力パスを取得するための ルックアップクラス.
 * AppConfig
 *  logging.log4j2.path = c:/app/logs
 * を利用している
 *
 */
@Plugin(name = "lookup", category = "Lookup")
public class CustomLookup extends AbstractLookup {

    /**
     * Configured log directory, always ending in a slash. It may contain the literal token
     * [COMPANY_CD], which lookup replaces for each event. The field is static, so all instances
     * share it, and only an instance that finds it null or empty sets it.
     */
    public static String logsPath = null;
    public static String defaultLogsPath = null;
    public static String fileName  = null;
    public static String fileName2 = null;

    /**
     * When XCAppManager has no instance, initialization is skipped and the static fields keep
     * whatever they already hold.
     */
    public CustomLookup() {
        System.out.println("init CustomLookup");
        XCAppManager appMng = XCAppManager.getInstance();
        if (appMng != null) {
            this.initLogsPath();
        }
    }

    @Override
    public String lookup(LogEvent event, String key) {
        // Any key not matched below returns an empty string, not null.
        if ("root_path".equals(key)) {
            return getAbsolutePath() + "/";
        } else if ("logs_path".equals(key)) {

            // If there is no event, or no company code in the event's context data, the default
            // path is returned instead of the templated one.
            if (event == null) {
                return defaultLogsPath;
            }

            String value = (String) event.getContextData().getValue("COMPANY_CD");
            if (value == null) {
                return defaultLogsPath;
            }
            // Example: a config path of c:/app/logs/[COMPANY_CD] becomes c:/app/logs/[COMPANY_CD]/
            // in initLogsPath. A COMPANY_CD of A01 then yields c:/app/logs/A01/. The company code
            // is applied as a regex replacement string.
            String path = logsPath.replaceAll("\\[COMPANY_CD\\]", value);
            return path;

        } else if ("company_cd".equals(key)) {
            if (event == null) {
                return null;
            }
            return event.getContextData().getValue("COMPANY_CD");
        } else if ("file_name".equals(key)) {
            return fileName;
        } else if ("file_name2".equals(key)) {
            return fileName2;
        }
        return "";
    }

    private void initLogsPath() {
        XCAppManager appMng = XCAppManager.getInstance();

        // A missing or empty logging.log4j2.path falls back to the context path from
        // getAbsolutePath. A slash is appended so that file names can be concatenated directly.
        if (logsPath == null || "".equals(logsPath)) {
            String result = appMng.getAppConfig("logging.log4j2.path");
            if (result != null && !result.endsWith("/")) {
                result = result + "/";
            }
            // メッセージログパスを設定する
            if (result != null && !"".equals(result)) {
                logsPath = result;
            } else {
                // 未設定の場合はコンテキストパス直下
                logsPath = getAbsolutePath() + "/";
            }
        }

        // The slash-terminated defaultGroupName value is used as the whole path for events that
        // carry no company code.
        if (defaultLogsPath == null || "".equals(defaultLogsPath)) {
            String result = appMng.getAppConfig("logging.log4j2.defaultGroupName");
            if (result != null && !result.endsWith("/")) {
                result = result + "/";
            }
            // 未定義の場合のメッセージログパスを設定する
            if (result != null && !"".equals(result)) {
                defaultLogsPath = result;
            } else {
                // 未設定の場合はコンテキストパス直下
                defaultLogsPath = getAbsolutePath() + "/";
            }
        }

        // Each name embeds the host name, e.g. log_ + host name + .log, so hosts sharing a
        // directory write separate files.
        if (fileName == null || "".equals(fileName)) {
            fileName = "log_" + appMng.getHostName() + ".log";
        }
        if (fileName2 == null || "".equals(fileName2)) {
            fileName2 = "log2_" + appMng.getHostName() + ".log";
        }
    }

    /**
     * クラスパスからコンテキストのパスを取得する.
     *
     * @return コンテキストのパス
     */
    public static String getAbsolutePath() {
        // Takes the class-path root URL as a string, decodes its percent escapes as Shift_JIS,
        // then trims its absolute form down to the application directory.
        ClassLoader cls = Thread.currentThread().getContextClassLoader();
        String path = cls.getResource("").toString();

        try {
            path = URLDecoder.decode(path, "SJIS");
        } catch (UnsupportedEncodingException ex) {
            // ignore
        }

        // The string still begins with file:, so File treats it as relative and prefixes the
        // working directory. For example, on Windows file:/C:/app/xxx/WEB-INF/classes/ turns into
        // something like D:\work\file:\C:\app\xxx\WEB-INF\classes.
        File f = new File(path);

        String classPath = f.getAbsolutePath();
        String contextPath = "";
        String checkName = "\\WEB-INF";
        // Cuts the path at its last WEB-INF. If neither a WEB-INF nor a bin segment appears,
        // contextPath stays empty and an empty string is returned.
        if (classPath.indexOf(checkName) > 0) {
            contextPath = classPath.substring(0, classPath.lastIndexOf(checkName) );
        } else {
            checkName = "/WEB-INF";
            if (classPath.indexOf(checkName) > 0) {
                contextPath = classPath.substring(0, classPath.lastIndexOf(checkName) );
            }
        }
        // When a bin segment is present, it overrides the WEB-INF cut.
        checkName = "\\bin";
        if (classPath.indexOf(checkName) > 0) {
            contextPath = classPath.substring(0, classPath.lastIndexOf(checkName) );
        } else {
            checkName = "/bin";
            if (classPath.indexOf(checkName) > 0) {
                contextPath = classPath.substring(0, classPath.lastIndexOf(checkName) );
            }
        }
        // Drops everything through the last file: marker, which removes the working-directory
        // prefix. Continuing the example, D:\work\file:\C:\app\xxx becomes C:\app\xxx.
        checkName = "\\file:\\"; // "\file:\C:\app\xxx"
        if (contextPath.lastIndexOf(checkName) > 0) {
            contextPath = contextPath.substring(contextPath.lastIndexOf(checkName) + checkName.length());
        } else {
            checkName = "/file:"; // "/file:/C:/app/xxx"
            if (contextPath.lastIndexOf(checkName) > 0) {
                contextPath = contextPath.substring(contextPath.lastIndexOf(checkName) + checkName.length());
            }
        }
        return contextPath;
    }

}
