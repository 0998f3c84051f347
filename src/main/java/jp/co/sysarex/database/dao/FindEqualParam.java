/*
 * Builds one equality condition for a search: a field name paired with a value, shown as the name,
 * an operator and the value. Typed constructors store the value as given, while the Object
 * constructor first checks its runtime type against the same set of types and throws on anything
 * else. Constructors taking a FindGroupField take its group field name and pass it to the matching
 * name-based constructor, so only the Object path runs the check. The isNot flag picks the
 * operator at call time.
 */
package jp.co.sysarex.database.dao;

import java.math.BigDecimal;

import jp.co.sysarex.database.exception.XCDBException;

public class FindEqualParam extends FindUnitParam {

	// ----------------------------------------------------------
	// フィールド定義

	/** [=等] フィールド名 */
	private String fieldName;
	/** [=等] 検索値 */
	private Object value;

	// ----------------------------------------------------------
	// コンストラクタ

	/**
	 * 初期化
	 * 
	 * @param fieldName
	 * @param value
	 */
	private void init(String fieldName, Object value) {

		this.fieldName = fieldName;
		this.value = value;
	}

	/**
	 * コンストラクタ<br>
	 * 対応していない型の値が指定された場合は例外とする。
	 * 
	 * @param fieldName
	 * @param value
	 * @throws XCDBException
	 */
	public FindEqualParam(String fieldName, Object value) throws XCDBException {

		// A null value passes this check and is stored as it is, so getValue can return null. Any
		// type outside the list, such as a Boolean or a java.util.Date, is rejected.
		if (value != null && (!(value instanceof String) && !(value instanceof Integer) && !(value instanceof Long)
				&& !(value instanceof Float) && !(value instanceof Double) && !(value instanceof BigDecimal)
				&& !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)
				&& !(value instanceof java.sql.Timestamp) && !(value instanceof FindNullParam))) {

			// No field is set when this throws, so a caller never receives a half-built condition.
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX, "exception.findequalparam.code001");
		}
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, String value) {
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, int value) {
		// The int is autoboxed when stored, so getValue returns an Integer rather than a
		// primitive.
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, long value) {
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, float value) {
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, double value) {
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, BigDecimal value) {
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, java.sql.Date value) {
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, java.sql.Time value) {
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, java.sql.Timestamp value) {
		init(fieldName, value);
	}

	public FindEqualParam(String fieldName, FindNullParam value) {
		init(fieldName, value);
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param field
	 * @param value
	 * @throws Exception
	 */
	public FindEqualParam(FindGroupField field, Object value) throws Exception {
		// Because the value is typed Object, this resolves to the checking constructor and can
		// throw. A null field fails on the getGroupFieldName call.
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, String value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, int value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, long value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, float value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, double value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, BigDecimal value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, java.sql.Date value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, java.sql.Time value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, java.sql.Timestamp value) {
		this(field.getGroupFieldName(), value);
	}

	public FindEqualParam(FindGroupField field, FindNullParam value) {
		this(field.getGroupFieldName(), value);
	}

	// ----------------------------------------------------------
	// アクセサ

	/**
	 * 指定した検索フィールド名を取得
	 * 
	 * @return
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * 検索値を取得
	 * 
	 * @return
	 */
	public Object getValue() {
		return value;
	}

	// ----------------------------------------------------------
	// メソッド

	/**
	 * オペレータ文字列を取得<br>
	 * Not指定に応じて
	 * <ul>
	 * <li>false時 -- &quot;=&quot;</li>
	 * <li>true時 -- &quot;&lt;&gt;&quot;</li>
	 * </ul>
	 * のいずれかを返却する。<br>
	 * 
	 * @return オペレータ文字列
	 */
	public String getOp() {
		// isNot is read on every call rather than at construction, so a later change to the flag
		// changes this result and toString.
		return !isNot ? "=" : "<>";
	}

	@Override
	public String toString() {
		// No spaces are added around the operator. For example, fieldName CODE with isNot false
		// gives CODE= followed by whatever valueToString returns for the value.
		return fieldName + getOp() + valueToString(value);
	}

}
