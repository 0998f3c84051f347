/*
 * Holds the application's settings and lifecycle for a web application. init builds the single
 * instance, loads WEB-INF/application.properties from the application path, creates the configured
 * folders and records the host name. It then configures logging, collects Ethernet MAC addresses
 * and initializes the database, crypto and license managers and the event processes named by
 * xc.init.process[N] keys. Those processes are then driven through startup, manageStartup and
 * shutdown. Settings are read through getAppConfig, which applies OS-specific overrides, an
 * environment override and {name} placeholder expansion. getTaskCd and getSmallTaskCd build
 * identifiers from shared counters under synchronization.
 */
package jp.co.sysarex.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import jp.co.sysarex.common.license.XCLicenseManager;
import jp.co.sysarex.common.log.XCLog;
import jp.co.sysarex.common.util.crypt.XCCryptoUtils;
import jp.co.sysarex.database.XCDatabaseManager;

import org.apache.catalina.core.StandardContext;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * フレームワークのアプリケーション情報を管理するクラスです。
 * 
 * このクラスは通常シングルトンクラスとして扱われます。
 * 複数のインスタンスを作成しないようにしてください。
 *
 */
public class XCAppManager {
	
	/** クラス名 */
	private static String CLASSNAME = XCAppManager.class.getName();
	
	/** シングルトンインスタンス */
	private static XCAppManager instance = null;
	
	/** アプリケーションのパス */
	private String appPath = null;
	
	/** コンテキスト名 */
	private String contextName = null;
	
	/** ホスト名 */
	private String hostName = null;
	
	/** パラメータ */
	private Properties prop = new Properties();

	/** タスクカウンタ */
	private long taskNo = 0L;
	
	/** 小タスクカウンタ */
	private long smallTaskNo = 0L;
	
	/** 前回のタスクコード */
	private String prevTaskKeyCd = null;

	/** MACアドレス */
	private ArrayList<String> macArray = new ArrayList<String>();


	/** サービス処理 */
	private ArrayList<XCEventProcess> eventProcessArray = new ArrayList<XCEventProcess>();
	
	/** 初期化済み? */
	private boolean isManageInit = false;

	/** Azure利用 ? */
	private boolean isAzure = false;
	
	/**
	 * コンストラクタ
	 * @param appPath
	 * @param contextName
	 */
	private XCAppManager(String appPath, String contextName) {
		final String METHOD = "XCAppManager";
		{
			//	AZURE ?
			String azureFlg = System.getenv("AZURE_XC");
			// Any non-empty AZURE_XC environment value sets the Azure flag; an unset or empty
			// value leaves it false.
			if (azureFlg != null && azureFlg.length() != 0) {
				this.isAzure = true;
			}
		}
		try {
			System.out.println("ApplicationManager:" + appPath);
			File f = new File(appPath);
			// The canonical form resolves dot segments, e.g. /work/. becomes /work; if this
			// throws, both appPath and contextName stay null.
			this.appPath   = f.getCanonicalPath();
			this.contextName = contextName;
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			initAppPropFile();
		}
		catch (Exception ex) {
			System.out.println("XCAppManager INIT ERROR");
			ex.printStackTrace();
		}
	}
	
	/**
	 * アプリケーションのプロパティファイルを読み込みます。
	 */
	private void initAppPropFile() {
		final String METHOD = "initAppPropFile";
		InputStream is = null;
		try {
			File file = new File(appPath, "/WEB-INF/application.properties");
			System.out.println("ApplicationManager.initAppPropFile:" + file.getAbsolutePath());
			String fileName = null;
			// When the file is absent, fileName stays null and opening the stream throws. The
			// catch prints the error, and prop stays empty, so every lookup returns null or its
			// default.
			if (file.isFile()) {
				fileName = file.getAbsolutePath();
			}
			is = new FileInputStream(fileName);
			prop.load(is);
			is.close();
			is = null;
		}
		catch (Exception e) {
			System.out.println();
			e.printStackTrace();
			IOUtils.closeQuietly(is);
		}


		//	必要なフォルダーを作る
		try {
			// These keys are read through getAppConfig, so OS keys and placeholders apply.
			// forceMkdir creates missing parents and accepts an existing directory; a missing key
			// makes the File constructor throw, which is printed.
			String systemPath = this.getAppConfig("xc.path.system");
			String dataPath   = this.getAppConfig("xc.path.data");
			FileUtils.forceMkdir(new File(systemPath));
			FileUtils.forceMkdir(new File(dataPath));
		}
		catch (Exception e) {
			System.out.println();
			e.printStackTrace();
		}


		//
		//	ホスト名
		//
		try {
			hostName = InetAddress.getLocalHost().getHostName();
			
			if (hostName != null) {
				hostName = hostName.toLowerCase();
			}
		}
		catch (Exception e) {
			// A failed lookup stores a random UUID instead, so hostName is still set.
			hostName =  UUID.randomUUID().toString();
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * アプリケーションマネージャの初期化を行います。
	 */
	private void initAppManager() {
		// Called only from init, after the constructor has loaded the properties. Logging is
		// configured first so the XCLog calls that follow use it; then MAC addresses are
		// collected; then the database, crypto and license managers and the event processes are
		// initialized, in that order.
		final String METHOD = "initAppManager";

		{
			System.out.println("INIT LOG4J2");
			String strLog4j2Xml = this.getAppConfig("logging.log4j2.log4j2_xml");
			if (strLog4j2Xml != null) {
				File log4j2XmlFile = new File(strLog4j2Xml);
				System.out.println("LOG4J2_XML:" + log4j2XmlFile.getAbsolutePath());
				// If the path is missing or is a directory, the bundled /log4j2.xml classpath
				// resource is copied there. A copy failure is printed, and reconfigure still runs.
				if (log4j2XmlFile.exists() == false || log4j2XmlFile.isFile() == false) {
					System.out.println("CREATE LOG4J2:" + log4j2XmlFile.getAbsolutePath());
					try (InputStream is = XCAppManager.class.getResourceAsStream("/log4j2.xml") ) {
						
						FileUtils.copyInputStreamToFile(is, log4j2XmlFile);
						
					}
					catch (IOException e2) {

						e2.printStackTrace();
					}
				}
				XCLog.reconfigure(log4j2XmlFile);
				System.out.println("XCLog.reconfigure:" + log4j2XmlFile.getAbsolutePath());
			}
		}
		
		XCLog.setLogGroup("SYS");
		XCLog.fwinfo(CLASSNAME, METHOD, "START");
		
		XCLog.fwinfo(CLASSNAME, METHOD, "--------------------------------------------");
		XCLog.fwinfo(CLASSNAME, METHOD, "- App Init");
		XCLog.fwinfo(CLASSNAME, METHOD, "    Base Path:" + appPath);
		XCLog.fwinfo(CLASSNAME, METHOD, " Context Path:" + contextName);
		XCLog.fwinfo(CLASSNAME, METHOD, "--------------------------------------------");

		{
			try {
				//	MACアドレスの取得
				macArray.clear();
				Enumeration<NetworkInterface> nic = NetworkInterface.getNetworkInterfaces();
				while (nic.hasMoreElements()) {
					NetworkInterface n = nic.nextElement();
					// Only physical, non-loopback, non-point-to-point interfaces whose names start
					// with eth are kept; interfaces named any other way add nothing.
					if (n.isVirtual() == false && n.isLoopback() == false && n.isPointToPoint() == false && n.getName().indexOf("eth") == 0) {
						byte[] addr = n.getHardwareAddress();
						if (addr == null) {
							continue;
						}
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i<addr.length; i++) {
							// Each byte is masked to 0-255 and written as two uppercase hex digits
							// with no separator. Byte -1 gives 255, then ff, then FF; byte 10
							// gives a, padded to 00a, trimmed to 0A.
							int p = addr[i] & 0x00ff;
				            String str = Integer.toString(p, 16);
				            str = "00" + str;
				            str = str.substring(str.length() - 2, str.length());
				            sb.append(str.toUpperCase());
						}
						String mac = sb.toString();
						macArray.add(mac);
					}
				}
			} catch (Exception e) {
				XCLog.fwerror(CLASSNAME, METHOD, "{0}", e);
			}
			
		}

		//	DATABASE
		XCDatabaseManager.init();

		//	暗号化
		XCCryptoUtils.init();

		//	ライセンス
		XCLicenseManager.init();
		
		//	イベント定義
		initEventProcess();
	}
	
	/**
	 * イベント定義を初期化します。
	 */
	public void initEventProcess() {
		// N must be decimal. Processes are created in the key-set order of the Properties object,
		// not in order of N; a failing key is printed and skipped.
		Pattern processPattern = Pattern.compile("^xc\\.init\\.process\\[[0-9]+\\]$");
		for (Object key : prop.keySet()) {
			try {
				if (key instanceof String) {
					String strKey = (String)key;
					Matcher processMatch = processPattern.matcher(strKey);
					if (processMatch.matches()) {
						String className = (String)prop.get(strKey);
						@SuppressWarnings("unchecked")
						Class<? extends XCEventProcess> cls = (Class<? extends XCEventProcess>)Class.forName(className);
						XCEventProcess obj = cls.getDeclaredConstructor().newInstance();
						// The instance is added before its init runs, so it still gets startup and
						// shutdown calls even if init throws; each call of this method adds new
						// instances.
						this.eventProcessArray.add(obj);
						obj.init();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * インスタンスを取得します
	 * @return XCAppManager
	 */
	public static XCAppManager getInstance() {
		// Returns null until init has been called.
		return instance;
	}
	
	/**
	 * アプリケーションマネージャの初期化を行います
	 * @param pathName パス
	 * @param contextName コンテキスト名
	 */
	public static void init(String pathName, String contextName) {
		instance = new XCAppManager(pathName, contextName);
		instance.initAppManager();
	}

	/**
	 * シャットダウンします（１）
	 */
	public static void shutdown() {
		// Requires a prior init; event processes are shut down first, then the database manager.
		instance._shutdown();
		XCDatabaseManager.shutdown();
	}

	/**
	 * シャットダウンします（２）
	 * サービス処理に対して処理を実行します。
	 */
	public void _shutdown() {
		for (XCEventProcess p : eventProcessArray) {
			p.shutdown();
		}
	}

	/**
	 * 起動します
	 * @param context サーブレットコンテキスト
	 */
	public void startup(ServletContext context) {
		for (XCEventProcess p : eventProcessArray) {
			p.startup(context);
		}
	}

	/**
	 * 起動します
	 * @param context サーブレットコンテキスト
	 * @param standardContext スタンダートコンテキスト
	 */
	public void manageStartup(ServletContext context, StandardContext standardContext) {
		// Only the first call reaches the processes; later calls return at once.
		if (isManageInit == true) {
			return;
		}
		isManageInit = true;
		for (XCEventProcess p : eventProcessArray) {
			p.manageStartup(context, standardContext);
		}
	}

	/**
	 * 管理コンテキスト起動します
	 * @param context サーブレットコンテキスト
	 */
	public void managerInit(ServletContext context) {
		for (XCEventProcess p : eventProcessArray) {
			p.startup(context);
		}
	}
	
	/**
	 * コンテキスト名を取得します。
	 * @return コンテキスト名
	 */
	public String getContextName() {
		return contextName;
	}
	
	/**
	 * ホスト名を取得します。
	 * @return ホスト名
	 */
	public String getHostName() {
		return hostName;
	}
	

	
	/**
	 * アプリケーションパスから絶対パスを返します。
	 * @param pathName アプリケーションパス名
	 * @return 絶対パス
	 */
	public String getAbsolutePath(String pathName) {
		String fileName = null;
		try {
			File file = new File(appPath, pathName);
			// Resolves .. segments, e.g. appPath /work and ../logs give /logs; an IOException
			// returns null.
			fileName = file.getCanonicalPath();
		}
		catch (IOException e) {
		}
		return fileName;
	}

	/**
	 * コンテキストパスからアクションパスを返します。
	 * @param pathName
	 * @return アクションパス
	 */
	public String getActionPath(String pathName) {
		if (pathName == null) {
			return null;
		}
		// Only paths that start with the context name are accepted. With context /app,
		// /app/menu.do gives /menu.do and /other/x.do gives null; getPath instead returns such
		// paths unchanged.
		if (pathName.indexOf(contextName) != 0) {
			return null;
		}
		return pathName.substring(contextName.length());
	}
	
	/**
	 * 指定されたパスからコンテキストを取り除きます。
	 * @param pathName
	 * @return パス
	 */
	public String getPath(String pathName) {
		if (pathName == null) {
			return null;
		}
		if (pathName.indexOf(contextName) != 0) {
			return pathName;
		}
		return pathName.replaceFirst(contextName, "");
	}
	
	/**
	 * パラメータを取得します。
	 * @return Properties
	 */
	public Properties getAppProperties() {
		// Returns the live Properties object, so changes made through it are seen by every later
		// lookup.
		return prop;
	}
	
	
	
	/**
	 * パラメータを取得します。（int）
	 * @param paramName パラメータ名
	 * @return パラメータ値
	 */
	public int getIntAppConfig(String paramName, int defaultValue) {
		int result = defaultValue;
		String str = getAppConfig(paramName);
		try {
			if (str != null) {
				// A missing key, or a value that is not a plain int such as 10s, yields
				// defaultValue.
				result = Integer.parseInt(str);
			}
		}
		catch (Exception ex) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * パラメータを取得します。（String）
	 * @param paramName パラメータ名
	 * @return パラメータ値
	 */
	public String getStrAppConfig(String paramName, String defaultValue) {
		String result = defaultValue;
		String str = getAppConfig(paramName);
		try {
			if (str != null) {
				result = str;
			}
		}
		catch (Exception ex) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * パラメータを取得します。
	 * @param paramName パラメータ名
	 * @return パラメータ値
	 */
	public String getAppConfig(String paramName) {
		String result = null;
		//
		//	ベースパラメータを得る
		//
		result = prop.getProperty(paramName);
		
		//
		//	OSのパラメータを得る
		//
		try {
			// An OS-prefixed key overrides the base key; on Linux, linux.xc.path.data wins over
			// xc.path.data. On an unlisted OS the prefix is empty, so the base key is simply read
			// again.
			String value = prop.getProperty(getOpeSysName() + paramName);
			if (value != null) {
				result = value;
			}
		}
		catch (Exception e) {
		}
		
		// For the top path key, with or without the OS prefix, a set XCConnectRoot environment
		// variable overrides the file.
		if ("xcc.path.top".equals(paramName) || (getOpeSysName() + "xcc.path.top").equals(paramName) ) {
			String xcc_path = System.getenv("XCConnectRoot");
			if (xcc_path != null) {
				result = xcc_path;
			}
		}
		
		if (result != null) {
			//
			//	プロパティ参照 {name} を展開する
			//
			Pattern pattern = Pattern.compile("\\{.*?\\}");
			Matcher matcher = pattern.matcher(result);
			// The matcher keeps scanning the string as it stood before expansion while result is
			// rewritten, so every placeholder found there is handled.
			while (matcher.find()) {		//	マッチした文字列をそのまま取得
			    String name = matcher.group();
			    String propName = name.substring(1, name.length() - 1);
			    String v = getAppConfig(propName);	//	プロパティ値を取得
			    
			    if (propName.indexOf("[") != -1) {
			    	propName = propName.replaceAll("\\[", "\\\\[");
			    }
			    if (propName.indexOf("]") != -1) {
			    	propName = propName.replaceAll("\\]", "\\\\]");
			    }
			    // Unknown names leave the placeholder as written. A known name replaces every
			    // occurrence, and quoteReplacement keeps $ and backslashes literal. Example:
			    // xc.path.data={xc.path.system}/data with xc.path.system=/opt/xc gives
			    // /opt/xc/data.
			    if (v != null) {
			    	result = result.replaceAll("\\{" + propName + "\\}", Matcher.quoteReplacement(v));
			    }
			}
		}
		
		if (result != null && paramName != null) {
		    // For any key containing path, doubled slashes are collapsed: /opt/xc/ substituted
		    // into {xc.path.system}/data gives /opt/xc//data, then /opt/xc/data.
		    if (paramName.indexOf("path") != -1) {
		    	result = result.replaceAll("//", "/");
		    }
		}
		
		return result;
	}
	
	/**
	 * プロパティ値をセットします。
	 * @param paramName
	 * @param paramValue
	 */
	public void setAppConfig(String paramName, String paramValue) {
		prop.setProperty(paramName, paramValue);
	}

	/**
	 * Azureを利用しているか?
	 * @return true:利用中 / false:未利用
	 */
	public boolean isAzure() {
		return this.isAzure;
	}
	
	/**
	 * タスクコードを取得します。
	 * @return タスクコード
	 */
	public synchronized String getTaskCd() {
		Calendar cal = Calendar.getInstance();
		
		long ms = cal.getTimeInMillis();

		String strTaskKeyCd = "0000000000" + Long.toString(ms, 36);
		strTaskKeyCd = strTaskKeyCd.substring(strTaskKeyCd.length() - 10, strTaskKeyCd.length());
		
		
		// The counter restarts only when the millisecond key changes, so calls within one
		// millisecond get 1, 2, 3 and so on.
		if (strTaskKeyCd.equals(prevTaskKeyCd) == false) {
			taskNo = 0L;
		}
		
		taskNo++;
		smallTaskNo++;
		if (smallTaskNo > 36L * 36 * 36 * 36) {
			smallTaskNo = 0;
		}
		// Three base-36 digits, e.g. taskNo 1 gives 001 and taskNo 37 gives 011.
		String strTaskNo = "000" + Long.toString(taskNo, 36);
		strTaskNo = strTaskNo.substring(strTaskNo.length() - 3, strTaskNo.length());

		
		String uuid = UUID.randomUUID().toString();
		uuid = uuid.toUpperCase();
		
		prevTaskKeyCd = strTaskKeyCd;
		

		// The code is 10 time characters, 3 counter characters, a hyphen and a 36-character
		// uppercase UUID: 50 characters in all.
		String taskCd = strTaskKeyCd + strTaskNo + "-" + uuid;
		return taskCd.toUpperCase();
	}
	
	/**
	 * 下位用タスクコードを取得します。
	 * @return 下位用タスクコード
	 */
	public synchronized String getSmallTaskCd() {
		// Reads the counter that getTaskCd advances, without changing it. It is written as four
		// base-36 digits; 1679616 is 10000 in base 36 and is trimmed to 0000.
		String strTaskKeyCd = "0000" + Long.toString(smallTaskNo, 36);
		strTaskKeyCd = strTaskKeyCd.substring(strTaskKeyCd.length() - 4, strTaskKeyCd.length());
		return strTaskKeyCd;
	}

	/**
	 * 稼働環境を取得します。
	 * @return 稼働環境
	 */
	private static final String getOpeSysName() {
		// Checks AIX, Linux, Windows and Mac in that order; any other OS gets an empty prefix.
		String result = "";
		try {
			if (SystemUtils.IS_OS_AIX) {
				result = "aix.";
			}
			else if (SystemUtils.IS_OS_LINUX) {
				result = "linux.";
			}
			else if (SystemUtils.IS_OS_WINDOWS) {
				result = "win.";
			}
			else if (SystemUtils.IS_OS_MAC) {
				result = "mac.";
			}
		}
		catch (Exception ex) {
			result = "";
		}
		return result;
	}

}
