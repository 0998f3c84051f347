package jp.co.sysarex.database.dao;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.sysarex.common.util.DataSort;
import jp.co.sysarex.common.util.StringUtil;

/**
 * 
 *
 * パラメータ取得用オブジェクト
 */
public class FindParams {
	public enum EnumOrderType {
		TYPE_ASC, TYPE_DESC

	};

	/**
	 * One ORDER BY entry. index sets its position among the entries and is the only key
	 * getOrderParam sorts by.
	 */
	public static class OrderParam {
		public int index = 0;
		public String valueName = null;
		public String fieldName = null;
		public EnumOrderType orderType = EnumOrderType.TYPE_ASC;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getValueName() {
			return valueName;
		}

		public void setValueName(String valueName) {
			this.valueName = valueName;
		}

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}

		public EnumOrderType getOrderType() {
			return orderType;
		}

		public void setOrderType(EnumOrderType orderType) {
			this.orderType = orderType;
		}
	};

	/**
	 * The typed getters cast the stored object back, so a value must be read with the type its
	 * setParam overload stored.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	private ArrayList<OrderParam> orderArray = new ArrayList<FindParams.OrderParam>();
	private int offset = 0;
	private int limit = 0;
	/**
	 * These flags separate an explicit 0 from an offset or limit that was never set.
	 */
	private boolean isSetOffset = false;
	private boolean isSetLimit = false;

	/**
	 * 文字列のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, String value) {
		map.put(valueName, value);
	}

	/**
	 * 文字列配列のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, String[] value) {
		map.put(valueName, value);
	}

	/**
	 * 整数値のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, int value) {
		// Stored as Integer, so getIntValue and getBigDecimal can read it, but getLongValue throws
		// ClassCastException.
		map.put(valueName, new Integer(value));
	}

	/**
	 * 整数値のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, long value) {
		// Stored as Long, so getIntValue throws ClassCastException on it.
		map.put(valueName, new Long(value));
	}

	/**
	 * 数値のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, double value) {
		map.put(valueName, new Double(value));
	}

	/**
	 * 数値のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, float value) {
		map.put(valueName, new Float(value));
	}

	/**
	 * 数値のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, BigDecimal value) {
		map.put(valueName, value);
	}

	/**
	 * 日付のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, Date value) {
		map.put(valueName, value);
	}

	/**
	 * 日付のオブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, Timestamp value) {
		map.put(valueName, value);
	}

	/**
	 * 範囲指定のデータをセットする
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            値
	 */
	public void setParam(String valueName, FindRange value) {
		map.put(valueName, value);
	}

	/**
	 * オブジェクトをセットする。
	 * 
	 * @param valueName
	 *            変数名
	 * @param value
	 *            変数値
	 */
	public void setParam(String valueName, Object value) {
		map.put(valueName, value);
	}

	/**
	 * 変数が指定されているかを返す
	 * 
	 * @param valueName
	 *            変数名
	 * @return 変数が指定されているならtrue、存在しないならfalseを返す
	 */
	public boolean hasParam(String valueName) {
		// A name mapped to null counts as absent, the same as a missing name.
		Object value = map.get(valueName);
		if (value == null) {
			return false;
		}
		return true;
	}

	/**
	 * 文字列を取得する
	 * 
	 * @param valueName
	 *            変数名
	 * @return 値
	 */
	public String getStringValue(String valueName) {
		String value = (String) map.get(valueName);
		return value;
	}

	/**
	 * 整数値を取得する
	 * 
	 * @param valueName
	 *            変数名
	 * @return 値
	 */
	public long getLongValue(String valueName) {
		// An absent or null value gives 0, which cannot be told from a stored 0; use hasParam to
		// tell them apart.
		Long value = (Long) map.get(valueName);
		if (value == null) {
			return 0;
		}
		return value.longValue();
	}

	/**
	 * 整数値を取得する
	 * 
	 * @param valueName
	 *            変数名
	 * @return 値
	 */
	public int getIntValue(String valueName) {
		Integer value = (Integer) map.get(valueName);
		if (value == null) {
			return 0;
		}
		return value.intValue();
	}

	/**
	 * 日付を取得する
	 * 
	 * @param valueName
	 *            変数名
	 * @return 値
	 */
	public Date getDateValue(String valueName) {
		Date value = (Date) map.get(valueName);
		return value;
	}

	/**
	 * 日付を取得する
	 * 
	 * @param valueName
	 *            変数名
	 * @return 値
	 */
	public Timestamp getTimestampValue(String valueName) {
		Timestamp value = (Timestamp) map.get(valueName);
		return value;
	}

	/**
	 * 数値を取得する
	 * 
	 * @param valueName
	 *            変数名
	 * @return 値
	 */
	public BigDecimal getBigDecimal(String valueName) {
		// Any type not listed below, such as String or Date, gives null.
		Object value = map.get(valueName);
		BigDecimal result = null;
		if (value instanceof Integer) {
			Integer val = (Integer) value;
			result = new BigDecimal(val.intValue());
		} else if (value instanceof Long) {
			Long val = (Long) value;
			result = new BigDecimal(val.longValue());
		} else if (value instanceof Float) {
			Float val = (Float) value;
			// Going through toString keeps the short decimal form: 0.1f becomes 0.1, not the long
			// binary expansion that new BigDecimal on the float would give.
			result = new BigDecimal(val.toString());
		} else if (value instanceof Double) {
			Double val = (Double) value;
			// valueOf uses Double.toString, so 0.1 becomes 0.1 rather than its exact binary value.
			result = BigDecimal.valueOf(val.doubleValue());
		} else if (value instanceof BigDecimal) {
			result = (BigDecimal) value;
		}
		return result;
	}

	/**
	 * オブジェクトを取得する
	 * 
	 * @param valueName
	 *            変数名
	 * @return 値
	 */
	public Object getObject(String valueName) {
		return map.get(valueName);
	}

	/**
	 * パラメータマップを取得する
	 * 
	 * @return パラメータマップ
	 */
	public HashMap<String, Object> getParamMap() {
		// Returns the live map, so changes made through it change this object.
		return map;
	}

	/**
	 * OFFSETをセットする
	 * 
	 * @param offset
	 *            OFFSET値
	 */
	public void setOffset(int offset) {
		this.offset = offset;
		isSetOffset = true;
	}

	/**
	 * OFFSETを返す
	 * 
	 * @return OFFSET値
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * OFFSETがセットされているかを返す
	 * 
	 * @return セットされているならtrue、そうでなければfalse
	 */
	public boolean hasOffset() {
		return isSetOffset;
	}

	/**
	 * LIMITをセットする
	 * 
	 * @param limit
	 *            LIMIT値
	 */
	public void setLimit(int limit) {
		this.limit = limit;
		isSetLimit = true;
	}

	/**
	 * LIMITを返す
	 * 
	 * @return LIMIT値
	 */
	public int getLimit() {
		return this.limit;
	}

	/**
	 * LIMITがセットされているかを返す
	 * 
	 * @return セットされているならtrue、そうでなければfalse
	 */
	public boolean hasLimit() {
		return isSetLimit;
	}

	/**
	 * ORDER BYの項目をセットする
	 * 
	 * @param index
	 *            ORDER BYの順番
	 * @param valueName
	 *            変数名
	 * @param orderType
	 *            ソート順
	 */
	public void setOrderParam(int index, String valueName,
			EnumOrderType orderType) {
		OrderParam o = new OrderParam();
		o.index = index;
		o.valueName = valueName;
		o.orderType = orderType;
		// Entries are appended with no check for a duplicate index or name.
		orderArray.add(o);
	}

	/**
	 * ORDER BYの項目をセットする
	 * 
	 * @param index
	 *            ORDER BYの順番
	 * @param valueName
	 *            変数名
	 * @param fieldName
	 *            フィールド名
	 * @param orderType
	 *            ソート順
	 */
	public void setOrderParam(int index, String valueName, String fieldName,
			EnumOrderType orderType) {
		OrderParam o = new OrderParam();
		o.index = index;
		o.valueName = valueName;
		o.fieldName = fieldName;
		o.orderType = orderType;
		orderArray.add(o);
	}

	/**
	 * ORDER BYを取得する
	 * 
	 * @return ORDER BY
	 */
	public OrderParam[] getOrderParam() {
		DataSort sort = new DataSort(OrderParam.class);
		// The getter is named by a string, so renaming getIndex needs this string changed too. The
		// stored list is sorted in place before it is copied out.
		DataSort.SortKey key1 = sort.getSortKey("getIndex", null, DataSort.EnumSortType.SORT_ASC);
		sort.sort(orderArray, new DataSort.SortKey[] { key1 });
		return orderArray.toArray(new OrderParam[orderArray.size()]);
	}

	public boolean hasOrderParam() {
		if (orderArray.size() > 0) {
			return true;
		}
		return false;
	}

	public boolean hasOrderParam(String columnName) {
		for (int i = 0; i < orderArray.size(); i++) {
			OrderParam p = orderArray.get(i);
			// Matches on valueName, not fieldName. Every entry needs a non-null valueName, or
			// equals throws NullPointerException.
			if (p.getValueName().equals(columnName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * パラメータを文字列に変換する
	 * 
	 * @return 文字列に変換したパラメータ
	 */
	public String toString() {
		// Builds a JSON-like string in which key order follows HashMap iteration and every value
		// is written quoted through StringUtil.toString.
		StringBuilder sb = new StringBuilder();
		Set<String> keySet = map.keySet();
		Iterator<String> iterator = keySet.iterator();
		int cnt = 0;
		sb.append("{");
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object value = map.get(key);
			// cnt only decides whether a comma goes before the entry.
			if (cnt != 0) {
				sb.append(",");
			}
			sb.append("\"" + key + "\"");
			sb.append(":");
			sb.append("\"" + StringUtil.toString(value) + "\"");
			cnt++;
		}
		sb.append("}");
		return sb.toString();
	}
}
