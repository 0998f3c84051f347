/*
 * Collects the search conditions, sort orders and paging values for one query. Each setFind call
 * wraps its arguments in a FindParam that records its position, then stores it both in a list kept
 * in call order and in a map keyed by field name plus that position. Sort orders go into a
 * separate list, plus a map keyed by their first field. getOrderParam sorts that list by the
 * caller-supplied index before returning it. Offset and limit each carry a flag, so callers can
 * tell a value set to 0 from one never set.
 */
package jp.co.sysarex.database.dao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.sysarex.common.util.DataSort;

/**
 * 検索パラメータクラス
 *
 */
public class FindDetailParams {

	/**
	 * 検索タイプ列挙型
	 * 
	 *
	 */
	public static enum EnumFindType {
		TYPE_VALUE, // = 検索
		TYPE_LIKE, // like 検索
		TYPE_RANGE, // 範囲検索
		TYPE_GROUP, // グループ検索
		TYPE_ISNULL // NULL値検索
	};

	/**
	 * ソートタイプ列挙型
	 * 
	 *
	 */
	public static enum EnumOrderType {
		TYPE_ASC, // 小→大
		TYPE_DESC, // 大→小
	};

	/**
	 * 検索パラメータクラス
	 * 
	 *
	 */
	public static class FindParam {
		/**
		 * Position in paramArray at creation, which is also the suffix of this entry's paramMap
		 * key.
		 */
		public int index = 0;
		public String fieldName = null;
		public String valueName = null;
		public Object value = null;
		/**
		 * For TYPE_RANGE, value1 and value2 hold the two bounds and value stays null;
		 * setFindAttrValue reuses them for the second sub key and the attribute value.
		 */
		public Object value1 = null;
		public Object value2 = null;
		public EnumFindType findType = EnumFindType.TYPE_VALUE;

		protected FindParam(int inIndex, String inFieldName, EnumFindType inFindType, Object inValue) {
			this.index = inIndex;
			this.fieldName = inFieldName;
			this.findType = inFindType;
			this.value = inValue;
		}

		protected FindParam(int inIndex, String inFieldName, String inValueName, EnumFindType inFindType, Object inValue) {
			this.index = inIndex;
			this.fieldName = inFieldName;
			this.valueName = inValueName;
			this.findType = inFindType;
			this.value = inValue;
		}

		protected FindParam(int inIndex, String inFieldName, EnumFindType inFindType, Object inValue1, Object inValue2) {
			this.index = inIndex;
			this.fieldName = inFieldName;
			this.findType = inFindType;
			this.value1 = inValue1;
			this.value2 = inValue2;
		}

	}

	public static class OrderParam {

		public int index = 0;
		public String fieldName = null;
		public String valueName = null;
		/**
		 * Set only by the array constructor, which leaves fieldName null; hasOrderParam(String)
		 * relies on that to fall back to fieldList[0].
		 */
		public String[] fieldList = null;
		public EnumOrderType orderType = EnumOrderType.TYPE_ASC;

		/**
		 * getOrderParam passes this method's name as the string "getIndex" to DataSort, so
		 * renaming it must be matched there.
		 */
		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		protected OrderParam(int index, String inFieldName, String inValueName, EnumOrderType inOrderType) {
			this.index = index;
			this.fieldName = inFieldName;
			this.valueName = inValueName;
			this.orderType = inOrderType;
		}

		protected OrderParam(int index, String[] inFieldList, String inValueName, EnumOrderType inOrderType) {
			this.index = index;
			this.fieldList = inFieldList;
			this.valueName = inValueName;
			this.orderType = inOrderType;
		}

	}

	/**
	 * Keys are fieldName + "_" + position, so repeated conditions on one field never overwrite
	 * each other. For example, two calls for "NAME" made first yield "NAME_0" and "NAME_1".
	 */
	private HashMap<String, FindParam> paramMap = new HashMap<String, FindParam>();
	private ArrayList<FindParam> paramArray = new ArrayList<FindParam>();

	/**
	 * Keyed by field name only, so a second order on the same field replaces the map entry, while
	 * both entries stay in orderArray.
	 */
	private HashMap<String, OrderParam> orderMap = new HashMap<String, OrderParam>();
	private ArrayList<OrderParam> orderArray = new ArrayList<OrderParam>();

	private int offset = 0;
	private int limit = 0;
	/**
	 * These flags let a deliberate 0 be told apart from "not set".
	 */
	private boolean isSetOffset = false;
	private boolean isSetLimit = false;

	public void setOffset(int offset) {
		this.offset = offset;
		this.isSetOffset = true;
	}

	public int getOffset() {
		return this.offset;
	}

	public boolean hasOffset() {

		return this.isSetOffset;
	}

	public void setLimit(int limit) {
		this.limit = limit;
		this.isSetLimit = true;
	}

	public int getLimit() {
		return this.limit;
	}

	public boolean hasLimit() {

		return this.isSetLimit;
	}

	public void setFindValue(String fieldName, String val) {
		// size() is read before add, so the index and the key suffix equal the new element's list
		// position; the third condition added gets 2.
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_VALUE, val);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindValue(String fieldName, String[] val) {
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_VALUE, val);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindValue(String fieldName, BigDecimal val) {
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_VALUE, val);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindValue(String fieldName, Date val) {
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_VALUE, val);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	/**
	 * Range conditions keep both bounds in value1 and value2 and leave value null.
	 */
	public void setFindRangeValue(String fieldName, String val1, String val2) {
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_RANGE, val1, val2);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindRangeValue(String fieldName, BigDecimal val1, BigDecimal val2) {
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_RANGE, val1, val2);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindRangeValue(String fieldName, Date val1, Date val2) {
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_RANGE, val1, val2);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindLikeValue(String fieldName, String val) {
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_LIKE, val);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindLikeValue(String fieldName, String[] val) {
		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_LIKE, val);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindGroup(String fieldName, FindGroupParam grpParam) {

		FindParam fp = new FindParam(paramArray.size(), fieldName, EnumFindType.TYPE_GROUP, grpParam);
		paramMap.put(fieldName + "_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	public void setFindAttrValue(String f_id, String sub_key, String sub_key2, String attrVal) {

		// Stored under the fixed field name "ATTR" with f_id as valueName, so the map key becomes
		// "ATTR_" plus the position.
		FindParam fp = new FindParam(paramArray.size(), "ATTR", f_id, EnumFindType.TYPE_VALUE, sub_key);
		fp.value1 = sub_key2;
		fp.value2 = attrVal;
		paramMap.put("ATTR_" + paramArray.size(), fp);
		paramArray.add(fp);
	}

	/**
	 * Scans map entries for a matching fieldName (not valueName) and returns the first hit, or
	 * null if none match. HashMap iteration order is unspecified, so with several conditions on
	 * one field, which one is returned does not follow insertion order.
	 */
	public FindParam getObject(String valueName) {

		FindParam retVal = null;

		String[] key = paramMap.keySet().toArray(new String[paramMap.size()]);
		for (int i = 0; i < key.length; i++) {
			FindParam p = paramMap.get(key[i]);
			String fn = p.fieldName;
			if (fn.equals(valueName)) {
				retVal = paramMap.get(key[i]);
				break;
			}
		}

		return retVal;
	}

	public FindParam[] getFindList() {
		// Returns the conditions in the order they were added.
		return paramArray.toArray(new FindParam[paramArray.size()]);
	}

	public void setOrderParam(int index, String[] fieldList, String valName, EnumOrderType type) {

		// A null or empty field list is ignored without any error.
		if (fieldList == null || fieldList.length == 0) {
			return;
		}
		OrderParam op = new OrderParam(index, fieldList, valName, type);
		// List-based orders are keyed by their first field only.
		orderMap.put(fieldList[0], op);
		orderArray.add(op);
	}

	public void setOrderParam(int index, String fieldName, String valName, EnumOrderType type) {

		OrderParam op = new OrderParam(index, fieldName, valName, type);
		orderMap.put(fieldName, op);
		orderArray.add(op);
	}

	public OrderParam[] getOrderParam() {

		// index の昇順に整列して返却する
		DataSort sort = new DataSort(OrderParam.class);
		// The caller's index, not call order, decides the result; the sort is applied to
		// orderArray itself, so the new order persists.
		DataSort.SortKey sortKey = sort.getSortKey("getIndex", null, DataSort.EnumSortType.SORT_ASC);
		sort.sort(orderArray, new DataSort.SortKey[] { sortKey });

		return orderArray.toArray(new OrderParam[orderArray.size()]);
	}

	public boolean hasOrderParam() {

		if (orderArray.size() > 0) {
			return true;
		}
		return false;
	}

	public boolean hasOrderParam(String fieldName) {

		for (int i = 0; i < orderArray.size(); i++) {
			OrderParam p = orderArray.get(i);
			// Entries built from a field list are matched on their first field.
			if ((p.fieldName == null ? p.fieldList[0] : p.fieldName).equals(fieldName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {

		StringBuilder strBuf = new StringBuilder();

		// Iterates the HashMap, so entry order in the output is unspecified.
		Set<String> keySet = this.paramMap.keySet();

		Iterator<String> keyIt = keySet.iterator();

		int count = 0;

		strBuf.append("{");

		while (keyIt.hasNext()) {

			String key = keyIt.next();

			Object value = this.paramMap.get(key);

			// Writes a comma before every entry except the first.
			if (count != 0) {
				strBuf.append(",");
			}

			strBuf.append("\"" + key + "\"");

			strBuf.append(":");

			// FindParam does not override toString, so each value prints in Object's default form.
			strBuf.append("\"" + value + "\"");

			count++;
		}

		strBuf.append("}");

		return strBuf.toString();
	}

}
