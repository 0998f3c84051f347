package jp.co.sysarex.common;

import javax.servlet.ServletContext;

import org.apache.catalina.core.StandardContext;

/**
 * フレームワークで定義されるファイルを参照し起動インスタンスとします。
 *
 */
public abstract class XCEventProcess {
	/**
	 * 使用グローバルなリソース（クリティカル）を起動します。
	 */
	public abstract void init();
	
	
	/**
	 * サーバ起動を行います。
	 * @param context サーブレットコンテキスト
	 */
	public abstract void startup(ServletContext context);
	
	/**
	 * タイマ処理などを起動します。
	 * @param context
	 * @param standardContext
	 */
	public abstract void manageStartup(ServletContext context, StandardContext standardContext);
	
	/**
	 * サーバシャットダウンを行います。
	 */
	public abstract void shutdown();
	
}
