/*
 * Holds a pair of range bounds of one type, picked by the constructor overload, and returns them
 * through typed getters that cast the stored Object. getValue returns the first non-null bound,
 * preferring value1. A getter whose type differs from what was stored throws ClassCastException.
 */
package jp.co.sysarex.database.dao;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 範囲指定用オブジェクト
 *
 */
public class FindRange {
	/**
	 * Either bound may be null; getValue relies on this to return the other bound.
	 */
	private Object value1 = null;
	private Object value2 = null;

	public FindRange(String value1, String value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	public FindRange(Integer value1, Integer value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	public FindRange(Long value1, Long value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	public FindRange(Double value1, Double value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	public FindRange(BigDecimal value1, BigDecimal value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	/**
	 * There is no Timestamp overload, but a Timestamp is a Date and so is accepted here and later
	 * read back through getTimestampValue1 and getTimestampValue2.
	 */
	public FindRange(Date value1, Date value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	/**
	 * 値を取得する（value1を優先し、無ければvalue2）
	 *
	 * @return 値
	 */
	public Object getValue() {
		// For example, FindRange(null, "b") returns "b", and FindRange("a", "b") returns "a".
		if (value1 != null) {
			return value1;
		}
		if (value2 != null) {
			return value2;
		}
		return null;
	}

	/**
	 * 文字値Getter
	 *
	 * @return 文字値
	 */
	public String getStringValue1() {
		return (String) value1;
	}

	/**
	 * 文字値Getter
	 *
	 * @return 文字値
	 */
	public String getStringValue2() {
		return (String) value2;
	}

	/**
	 * 整数値Getter
	 *
	 * @return 整数値
	 */
	public Integer getIntValue1() {
		// For example, FindRange(1L, 2L).getIntValue1() throws ClassCastException, because a Long
		// was stored.
		return (Integer) value1;
	}

	/**
	 * 整数値Getter
	 *
	 * @return 整数値
	 */
	public Integer getIntValue2() {
		return (Integer) value2;
	}

	/**
	 * 整数値Getter
	 *
	 * @return 整数値
	 */
	public Long getLongValue1() {
		return (Long) value1;
	}

	/**
	 * 整数値Getter
	 *
	 * @return 整数値
	 */
	public Long getLongValue2() {
		return (Long) value2;
	}

	/**
	 * 数値Getter
	 *
	 * @return 数値
	 */
	public Double getDoubleValue1() {
		return (Double) value1;
	}

	/**
	 * 数値Getter
	 *
	 * @return 数値
	 */
	public Double getDoubleValue2() {
		return (Double) value2;
	}

	/**
	 * 数値Getter
	 *
	 * @return 数値
	 */
	public BigDecimal getBigDecimalValue1() {
		return (BigDecimal) value1;
	}

	/**
	 * 数値Getter
	 *
	 * @return 数値
	 */
	public BigDecimal getBigDecimalValue2() {
		return (BigDecimal) value2;
	}

	/**
	 * 日付値Getter
	 *
	 * @return 日付値
	 */
	public Date getDateValue1() {
		return (Date) value1;
	}

	/**
	 * 日付値Getter
	 *
	 * @return 日付値
	 */
	public Date getDateValue2() {
		return (Date) value2;
	}
	
	/**
	 * 日付値Getter
	 *
	 * @return 日付値
	 */
	public Timestamp getTimestampValue1() {
		// The cast succeeds only when a Timestamp was passed in; a plain Date stored here throws
		// ClassCastException.
		return (Timestamp) value1;
	}

	/**
	 * 日付値Getter
	 *
	 * @return 日付値
	 */
	public Timestamp getTimestampValue2() {
		return (Timestamp) value2;
	}

}
