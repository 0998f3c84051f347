package jp.co.sysarex.common.util;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;

/**
 * 文字列ユーティリティ.
 *
 */
public class StringUtil {

	/**
	 * バイト配列をBase64文字列にする.
	 *
	 * @param value バイト配列
	 * @return Base64文字列
	 */
	public static String encodeBase64(byte[] value) {
		return Base64.getEncoder().encodeToString(value);
	}

	/**
	 * Base64文字列をバイト配列に戻す.
	 *
	 * @param value Base64文字列
	 * @return バイト配列
	 */
	public static byte[] decodeBase64(String value) {
		return Base64.getMimeDecoder().decode(value);
	}

	/**
	 * 日付文字列を日付にする（{@link DateUtil#parseStrDate(String)}の形式）.
	 *
	 * @param value 日付文字列
	 * @return 日付（null、又は日付でない場合はnull）
	 */
	public static java.sql.Date toDate(String value) {
		try {
			Date date = DateUtil.parseStrDate(value);
			return date == null ? null : new java.sql.Date(date.getTime());
		}
		catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 値を文字列にする（nullは空文字、配列は要素を「,」で連結）.
	 *
	 * @param value 値
	 * @return 文字列
	 */
	public static String toString(Object value) {
		if (value == null) {
			return "";
		}
		if (value.getClass().isArray()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < Array.getLength(value); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(toString(Array.get(value, i)));
			}
			return sb.toString();
		}
		return value.toString();
	}
}
