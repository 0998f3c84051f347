/*
 * Builds a single-field LIKE or NOT LIKE search condition. The constructors store a field name,
 * given directly or taken from a group field, together with a value. The Object-typed constructor
 * checks the value's type first, while the typed overloads need no check. Static factories escape
 * wildcard characters for the configured database and then add % for prefix, suffix or contains
 * matching. getOp and toString turn the stored state into SQL text, using the isNot flag inherited
 * from the parent class.
 */
package jp.co.sysarex.database.dao;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.database.exception.XCDBException;

public class FindLikeParam extends FindUnitParam{
	private String fieldName;
	private Object value;
	/**
	 * Only assigns the two fields and does no validation, so callers must check the value
	 * beforehand where needed.
	 */
	private void init(String fieldName, Object value){
		this.fieldName = fieldName;
		this.value = value;
	}
	/**
	 * The type check runs before init, so an unsupported value throws and no instance is created.
	 */
	public FindLikeParam(String fieldName, Object value) throws XCDBException{
		typeCheck(value);
		init(fieldName,value);
	}
	private static void typeCheck(Object value)throws XCDBException{
		// Besides the listed types, null and FindNullParam are accepted. Anything else, such as
		// Boolean or java.util.Date, raises ERR_DB_SQL_SYNTAX.
		if( ! (  value == null
              || value instanceof java.lang.String
		      || value instanceof java.lang.Integer
		      || value instanceof java.lang.Long
		      || value instanceof java.lang.Float
		      || value instanceof java.lang.Double
		      || value instanceof java.math.BigDecimal
		      || value instanceof java.sql.Date
		      || value instanceof java.sql.Time
		      || value instanceof java.sql.Timestamp
		      || value instanceof FindNullParam
		))
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX,
			                        "引数valueの型が不正です。");
	}
	/**
	 * The overload is chosen at compile time, so no runtime check is needed here. Primitive values
	 * are boxed when passed to init, so an int becomes an Integer.
	 */
	public FindLikeParam(String fieldName, String value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, int value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, long value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, float value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, double value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, java.math.BigDecimal value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, java.sql.Date value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, java.sql.Time value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, java.sql.Timestamp value){
		init(fieldName,value);
	}
	public FindLikeParam(String fieldName, FindNullParam value){
		init(fieldName,value);
	}
	/**
	 * Forwards to the Object constructor, so the value is still type-checked.
	 */
	public FindLikeParam(FindGroupField field, Object value) throws Exception{
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, String value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, int value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, long value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, float value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, double value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, java.math.BigDecimal value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, java.sql.Date value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, java.sql.Time value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, java.sql.Timestamp value){
		this(field.getGroupFieldName(),value);
	}
	public FindLikeParam(FindGroupField field, FindNullParam value){
		this(field.getGroupFieldName(),value);
	}
	public String getFieldName(){
		return fieldName;
	}
	public Object getValue(){
		// Returns the value's string form rather than the stored object, so Integer 5 comes back
		// as "5".
		return value!=null?value.toString():null;
	}
	public String getOp(){
		// The spaces on both sides let the operator sit directly between the field name and the
		// value in toString.
		return !isNot?" like ":" not like ";
	}
	/**
	 * A null value yields a null pattern with no % added. The ternary's type is String, so the
	 * String constructor runs and no second check takes place. For example, "50%" under PGSQL
	 * becomes the pattern 50\%%.
	 */
	public static FindLikeParam FindFrontParam(String fieldName, Object value) throws XCDBException{
		typeCheck(value);
		return new FindLikeParam(fieldName, value!=null ? SQLWildCardEscape(value.toString())+"%" : null);
	}
	public static FindLikeParam FindBackParam(String fieldName, Object value) throws XCDBException{
		typeCheck(value);
		return new FindLikeParam(fieldName, value!=null ? "%"+SQLWildCardEscape(value.toString()) : null);
	}
	public static FindLikeParam FindContainsParam(String fieldName, Object value) throws XCDBException{
		typeCheck(value);
		return new FindLikeParam(fieldName, value!=null ? "%"+SQLWildCardEscape(value.toString())+"%" : null);
	}
	public static FindLikeParam FindFrontParam(FindGroupField field, Object value) throws XCDBException{
		return FindFrontParam(field.getGroupFieldName(),value);
	}
	public static FindLikeParam FindBackParam(FindGroupField field, Object value) throws Exception{
		return FindBackParam(field.getGroupFieldName(),value);
	}
	public static FindLikeParam FindContainsParam(FindGroupField field, Object value) throws Exception{
		return FindContainsParam(field.getGroupFieldName(),value);
	}
	/**
	 * Reads database.dbmName on every call. Under MSSQL, each %, _ or [ is wrapped in brackets, so
	 * a_b becomes a[_]b. Any other or missing setting throws.
	 */
	public static String SQLWildCardEscape(String value) throws XCDBException{
		String dbm = XCAppManager.getInstance().getAppConfig("database.dbmName");
		if("MSSQL".equals(dbm)){
			Pattern p = Pattern.compile("%|_|\\[");
			Matcher m = p.matcher(value);
			StringBuffer sb = new StringBuffer();
			while ( m.find() ) {
				m.appendReplacement( sb, "["+ m.group() + "]" );
			}
			m.appendTail( sb );
			return sb.toString();
		}
		else if("PGSQL".equals(dbm)){
			// Replacement strings follow regex replacement syntax, so a doubled backslash writes
			// one literal backslash. %, _ and \ each get one backslash in front, so a single \
			// ends up doubled.
			Pattern p = Pattern.compile("%|_|\\\\");
			Matcher m = p.matcher(value);
			StringBuffer sb = new StringBuffer();
			while ( m.find() ) {
				String str = m.group();
				if(str.equals("\\"))
					m.appendReplacement( sb, "\\\\\\" + m.group() );
				else
					m.appendReplacement( sb, "\\\\" + m.group() );
			}
			m.appendTail( sb );
			return sb.toString();
		}
		else{
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX,"現在のデータベース向けのエスケープには対応していません。");
		}

	}
	/**
	 * For example, field name with a stored pattern ab% gives "name like " followed by whatever
	 * valueToString returns for it.
	 */
	public String toString(){
		return fieldName + getOp() + valueToString(value);
	}
}
