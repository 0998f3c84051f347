/*
 * Re-decodes a string whose characters each hold one raw byte, using the charset fixed by
 * getEncoding.
 */
package jp.co.sysarex.common.util;

import java.io.UnsupportedEncodingException;

import jp.co.sysarex.common.log.XCLog;

public class EncodingUtil {
	private final String encoding;
	/**
	 * Decoding an empty array checks the charset name, so an unknown name fails here rather than
	 * later.
	 */
	public static EncodingUtil getEncoding(String enc) {
		try {
			new String(new byte[0], enc);
			return new EncodingUtil(enc);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	private EncodingUtil(String enc) {
		this.encoding = enc;
	}
	public String getString(String s) {
		if (s == null) {
			return null;
		}
		try {
			return new String(getRawBytes(s), encoding);
		} catch (UnsupportedEncodingException e) {
			XCLog.fwerror(e);
			throw new IllegalStateException(e.getMessage());
		}
	}
	/**
	 * ISO-8859-1 turns each char from 0 to 255 into one byte of the same value.
	 */
	public static byte[] getRawBytes(String s) {
		if (s == null) {
			return null;
		}
		try {
			return s.getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			XCLog.fwerror(e);
			throw new IllegalStateException(e.getMessage());
		}
	}
}
