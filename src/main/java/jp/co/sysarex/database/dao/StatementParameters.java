/*
 * Collects named, typed values for a SQL statement in the order they are set. Each setter appends
 * a StatementParameter without replacing an earlier one of the same name, and getParameter(name)
 * returns the first match, which SQLStringBuffer uses to decide whether a conditional line is
 * emitted. Some setters reshape their input (LIKE wildcards, zero for a null BigDecimal,
 * java.sql.Date copies) and the LIKE setters add nothing for empty input. The object also carries
 * a record offset and limit, both -1 until set, and a map from numeric id to name.
 */
package jp.co.sysarex.database.dao;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.sysarex.common.util.StringUtil;
import jp.co.sysarex.database.exception.XCDBException;

public class StatementParameters {
	/**
	 * Tags how each stored value is typed; toString casts array and group values by this tag, so
	 * the tag must match the object stored.
	 */
	public static enum EnumType {
		TYPE_NONE
		,TYPE_INT
		,TYPE_LONG
		,TYPE_FLOAT
		,TYPE_DOUBLE
		,TYPE_BIGDECIMAL
		,TYPE_STRING
		,TYPE_TIME
		,TYPE_DATE
		,TYPE_SQLDATE
		,TYPE_TIMESTAMP
		,TYPE_ARRAY_INT
		,TYPE_ARRAY_LONG
		,TYPE_ARRAY_STRING
		,TYPE_GROUP
		,TYPE_JSONB
		,TYPE_BOOLEAN
		,TYPE_NULL
	};
	/**
	 * A null value is treated by SQLStringBuffer.sql as absent, whatever the type.
	 */
	public static class StatementParameter {
		public StatementParameters.EnumType type = StatementParameters.EnumType.TYPE_NONE;
		public String name = null;
		public Object value = null;
	}

	/**
	 * Parameters in insertion order; duplicate names are kept.
	 */
	private ArrayList<StatementParameters.StatementParameter> list = new ArrayList<StatementParameters.StatementParameter>();
	/**
	 * Keys are ids written as decimal strings.
	 */
	private HashMap<String, String> link = new HashMap<String, String>();
	private int recordOffset = -1;
	private int recordLimit = -1;

	public void setInt(String name, int value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_INT;
		param.value = new Integer(value);
		list.add(param);
	}

	public void setIntList(String name, int[] value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_ARRAY_INT;
		// The array is stored by reference, so later changes to it by the caller show up here.
		param.value = value;
		list.add(param);
	}

	public void setLong(String name, long value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_LONG;
		param.value = new Long(value);
		list.add(param);
	}

	public void setLongList(String name, long[] value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_ARRAY_LONG;
		param.value = value;
		list.add(param);
	}

	public void setNull(String name) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_NULL;
		param.value = null;
		list.add(param);
	}

	public void setString(String name, String value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_STRING;
		param.value = value;
		list.add(param);
	}

	public void setStringList(String name, String[] value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_ARRAY_STRING;
		param.value = value;
		list.add(param);
	}

	public void setStringLike(String name, String value) {
		//空の場合　処理しない
		if (value == null || "".equals(value)) {
			return;
		}
		// Unlike setString, no parameter is added for null or empty input, so SQL lines that need
		// this name are left out; otherwise "abc" is stored as "%abc%" for a contains match.
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_STRING;
		param.value = ("%" + value + "%");
		list.add(param);
	}

	//setStringLikeFirstMatch
	public void setStringLikeFirstMatch(String name, String value) {
		if (value == null || "".equals(value)) {
			return;
		}
		// Stores a prefix pattern, e.g. "abc" becomes "abc%"; null or empty adds nothing.
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_STRING;
		param.value = (value + "%");
		list.add(param);
	}
	public void setBigDecimal(String name, BigDecimal value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_BIGDECIMAL;

		// A null amount becomes zero, so this parameter is never null and never drops a
		// conditional line.
		if (value == null) {
			param.value = BigDecimal.ZERO;
		} else {
			param.value = value;
		}
		list.add(param);
	}

	public void setDate(String name, Date value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_SQLDATE;
		//valueがnullの場合、setNullにする
		if (value != null) {
			// A new java.sql.Date is built from the millisecond value; for null input the value
			// stays null while the type remains TYPE_SQLDATE.
			Date sqlDate = new Date(value.getTime());
			param.value = sqlDate;
		}
		list.add(param);
	}

	public void setDate(String name, java.util.Date value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_DATE;

		//valueがnullの場合、setNullにする
		if (value != null) {
			// Tagged TYPE_DATE but stored as a java.sql.Date built from the same millisecond
			// value.
			Date sqlDate = new Date(value.getTime());
			param.value = sqlDate;
		}
		list.add(param);
	}

	public void setDate(String name, String value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_DATE;
		// Conversion is left to StringUtil.toDate; the type is TYPE_DATE whatever it returns.
		param.value = StringUtil.toDate(value);
		list.add(param);
	}

	public void setTime(String name, Time value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_TIME;
		param.value = value;
		list.add(param);
	}

	public void setTimestamp(String name, Timestamp value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_TIMESTAMP;
		param.value = value;
		list.add(param);
	}

	public void setBoolean(String name, int value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_BOOLEAN;
		// Only 1 maps to true; 0, 2 or -1 all give false.
		param.value = value == 1 ? Boolean.TRUE : Boolean.FALSE;
		list.add(param);
	}

	public void setBoolean(String name, String value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_BOOLEAN;
		// True only for "true" in any letter case; null or any other text gives false.
		param.value = Boolean.parseBoolean(value);
		list.add(param);
	}

	public void setBoolean(String name, Boolean value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_BOOLEAN;
		// A null Boolean is kept as null, which SQLStringBuffer.sql treats as absent.
		param.value = value;
		list.add(param);
	}

	public void setGroup(String name, FindGroupManager value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_GROUP;
		param.value = value;
		list.add(param);
	}

	public void setGroup(String name, FindGroupParam value) throws XCDBException {
		// Wraps the param in a new FindGroupManager, whose constructor is declared to throw
		// XCDBException.
		this.setGroup(name, new FindGroupManager(value));
	}

	public void setJsonb(String name, String value) {
		StatementParameters.StatementParameter param = new StatementParameters.StatementParameter();
		param.name = name;
		param.type = StatementParameters.EnumType.TYPE_JSONB;
		param.value = value;
		list.add(param);
	}

	public ArrayList<StatementParameters.StatementParameter> getParameters(){
		// Returns the internal list itself, so changes by the caller affect this object.
		return this.list;
	}

	protected void setLink(int id, String name) {
		this.link.put(Integer.toString(id), name);
	}

	protected StatementParameter getParameter(String name){
		// Linear scan returning the first parameter with this name, so when a name is set twice
		// the earlier value wins; null when none match.
		for(int i = 0;i < this.list.size();i++){
			StatementParameters.StatementParameter parameter = this.list.get(i);
			if(name.equals(parameter.name)){
				return parameter;
			}
		}
		return null;
	}

	protected StatementParameter getParameter(int idx){
		// Throws IndexOutOfBoundsException for an index outside 0 to length()-1.
		StatementParameters.StatementParameter parameter = this.list.get(idx);
		return parameter;
	}

	public int length(){
		return this.list.size();
	}
	public String toString() {
		// One line per parameter as name:TYPE:value; arrays print element-wise and groups by their
		// own toString, and a null value prints as null before any cast is tried.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			StatementParameters.StatementParameter parameter = list.get(i);
			StatementParameters.EnumType type = parameter.type;

			sb.append(parameter.name + ":");
			if (parameter.value == null) {
				sb.append(type + ":" + parameter.value);
			} else {
				switch (type) {
					case TYPE_ARRAY_INT: {
						sb.append(type + ":" + Arrays.toString((int[]) parameter.value));
						break;
					}
					case TYPE_ARRAY_LONG: {
						sb.append(type + ":" + Arrays.toString((long[]) parameter.value));
						break;
					}
					case TYPE_ARRAY_STRING: {
						sb.append(type + ":" + Arrays.toString((String[]) parameter.value));
						break;
					}
					case TYPE_GROUP: {
						FindGroupManager grpParam = (FindGroupManager) parameter.value;
						sb.append(type + ":" + grpParam.toString());
						break;
					}
					default: {

						sb.append(type + ":" + parameter.value);
						break;
					}
				}
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	public int getRecordOffset() {
		return recordOffset;
	}

	public void setRecordOffset(int recordOffset) {
		this.recordOffset = recordOffset;
	}

	public int getRecordLimit() {
		return recordLimit;
	}

	public void setRecordLimit(int recordLimit) {
		this.recordLimit = recordLimit;
	}
}
