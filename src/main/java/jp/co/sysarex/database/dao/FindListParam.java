/*
 * Represents an "in" or "not in" condition, made of a field name and a list of values. The many
 * constructors accept typed wrapper or SQL arrays, primitive arrays, Collections or a single
 * value, and each of them reduces its input to an Object[] whose runtime type is a specific
 * wrapper or java.sql array. That array is then passed through init, which stores an empty array
 * as null. The generic Object[] constructor rejects arrays of any other runtime type with
 * XCDBException, while the Object and Collection forms yield a null list for types they do not
 * recognize. getOp chooses the keyword from the inherited negation flag, and toString joins the
 * field, keyword and parenthesized values.
 */
package jp.co.sysarex.database.dao;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import jp.co.sysarex.database.exception.XCDBException;

public class FindListParam extends FindUnitParam{
	private String fieldName;
	private Object[] valueList;
	/**
	 * An empty array is stored as null, so "no values" and "values absent" look the same to
	 * getValueList and toString; e.g. new String[0] becomes null.
	 */
	private void init(String fieldName, Object[] valueList){
		this.fieldName = fieldName;
		if(valueList!=null && valueList.length==0)
			this.valueList = null;
		else
			this.valueList = valueList;
	}
	/**
	 * The check looks at the array's runtime class, not at its elements: an Object[] that holds
	 * only Strings is still rejected, while a null array passes and is stored as null.
	 */
	public FindListParam(String fieldName, Object[] valueList)
												throws XCDBException{
		if(valueList!=null && 
		 !(valueList instanceof java.lang.String[]) &&
		 !(valueList instanceof java.lang.Integer[]) &&
		 !(valueList instanceof java.lang.Long[]) &&
		 !(valueList instanceof java.lang.Float[]) &&
		 !(valueList instanceof java.lang.Double[]) &&
		 !(valueList instanceof java.math.BigDecimal[]) &&
		 !(valueList instanceof java.sql.Date[]) &&
		 !(valueList instanceof java.sql.Time[]) &&
		 !(valueList instanceof java.sql.Timestamp[])
		)
			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX,
									"引数valueListの型が不正です。");
		init(fieldName,valueList);
	}
	/**
	 * Typed overloads skip validation because the parameter type already fixes the element type; a
	 * null array is accepted and stored as null.
	 */
	public FindListParam(String fieldName, String[] valueList){
		init(fieldName,valueList);
	}
	/**
	 * Primitive arrays are boxed one element at a time into a new wrapper array, e.g. {1, 2}
	 * becomes Integer[]{1, 2}; these overloads need a non-null array because length is read before
	 * init.
	 */
	public FindListParam(String fieldName, int[] valueList){
		Integer[] preList = new Integer[valueList.length];
		for(int i=0; i<preList.length; i++)
			preList[i] = Integer.valueOf(valueList[i]);
		init(fieldName,preList);
	}
	public FindListParam(String fieldName, long[] valueList){
		Long[] preList = new Long[valueList.length];
		for(int i=0; i<preList.length; i++)
			preList[i] = Long.valueOf(valueList[i]);
		init(fieldName,preList);
	}
	public FindListParam(String fieldName, float[] valueList){
		Float[] preList = new Float[valueList.length];
		for(int i=0; i<preList.length; i++)
			preList[i] = Float.valueOf(valueList[i]);
		init(fieldName,preList);
	}
	public FindListParam(String fieldName, double[] valueList){
		Double[] preList = new Double[valueList.length];
		for(int i=0; i<preList.length; i++)
			preList[i] = Double.valueOf(valueList[i]);
		init(fieldName,preList);
	}
	public FindListParam(String fieldName, java.math.BigDecimal[] valueList){
		init(fieldName,valueList);
	}
	public FindListParam(String fieldName, java.sql.Date[] valueList){
		init(fieldName,valueList);
	}
	public FindListParam(String fieldName, java.sql.Time[] valueList){
		init(fieldName,valueList);
	}
	public FindListParam(String fieldName, java.sql.Timestamp[] valueList){
		init(fieldName,valueList);
	}
	/**
	 * Delegates to the String plus Object[] constructor, so the same runtime array-type check
	 * applies.
	 */
	public FindListParam(FindGroupField field, Object[] valueList) throws Exception{
		this(field.getGroupFieldName(),valueList);
	}	
	public FindListParam(FindGroupField field, String[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	public FindListParam(FindGroupField field, int[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	public FindListParam(FindGroupField field, long[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	public FindListParam(FindGroupField field, float[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	public FindListParam(FindGroupField field, double[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	public FindListParam(FindGroupField field, java.math.BigDecimal[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	public FindListParam(FindGroupField field, java.sql.Date[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	public FindListParam(FindGroupField field, java.sql.Time[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	public FindListParam(FindGroupField field, java.sql.Timestamp[] valueList){
		this(field.getGroupFieldName(),valueList);
	}
	/**
	 * The Collection is converted by toArray(Collection), which takes the array type from the
	 * first element.
	 */
	public FindListParam(String fieldName, Collection<?> valueList)
												throws XCDBException{
		init(fieldName,toArray(valueList));
	}
	public FindListParam(FindGroupField field, Collection<?> valueList)
												throws XCDBException{
		init(field.getGroupFieldName(),toArray(valueList));
	}
	/**
	 * Chosen whenever the argument's static type is Object, so a primitive array, a typed array, a
	 * single value or a Collection can all arrive here and are sorted out at runtime by
	 * toArray(Object).
	 */
	public FindListParam(String fieldName, Object obj)throws XCDBException{
		init(fieldName,toArray(obj));
	}
	public FindListParam(FindGroupField field, Object obj) throws XCDBException{
		init(field.getGroupFieldName(),toArray(obj));
	}
	/**
	 * The array type comes from the first element only; e.g. a list of three Integers gives
	 * Integer[3]. A null or empty collection gives null.
	 */
	private Object[] toArray(Collection<?> list){
		if(list != null && list.size() > 0){
			Object valueList[] = null;
			Iterator<?> it = list.iterator();
			Object obj = it.next();
			if(obj instanceof String){
				valueList = new String[list.size()];
			}
			else if(obj instanceof java.lang.Integer){
				valueList = new java.lang.Integer[list.size()];
			}
			else if(obj instanceof java.lang.Long){
				valueList = new java.lang.Long[list.size()];
			}
			else if(obj instanceof java.lang.Float){
				valueList = new java.lang.Float[list.size()];
			}
			else if(obj instanceof java.lang.Double){
				valueList = new java.lang.Double[list.size()];
			}
			else if(obj instanceof java.math.BigDecimal){
				valueList = new BigDecimal[list.size()];
			}
			else if(obj instanceof java.sql.Date){
				valueList = new java.sql.Date[list.size()];
			}
			else if(obj instanceof java.sql.Time){
				valueList = new java.sql.Time[list.size()];
			}
			else if(obj instanceof java.sql.Timestamp){
				valueList = new java.sql.Timestamp[list.size()];
			}
			// The first element was already consumed by it.next() to pick the type, so it goes to
			// index 0 and the loop continues from index 1.
			valueList[0] = obj;
			for(int i=1; it.hasNext(); i++){
				valueList[i] = it.next();
			}
			return valueList;
		}
		else{
			return null;
		}
	}
	/**
	 * Checks in order: null, then primitive arrays (boxed into new arrays), then typed arrays
	 * (returned as the same instance), then single values (wrapped in a one-element array, e.g. 5L
	 * becomes Long[]{5L}), then Collections.
	 */
	private Object[] toArray( Object obj){
		if(obj == null)
			return null;
		if(obj instanceof int[]){
			int valueList[] = (int[])obj;
			Integer[] preList = new Integer[valueList.length];
			for(int i=0; i<preList.length; i++)
				preList[i] = Integer.valueOf(valueList[i]);
			return preList;
		}
		else if(obj instanceof long[]){
			long valueList[] = (long[])obj;
			Long[] preList = new Long[valueList.length];
			for(int i=0; i<preList.length; i++)
				preList[i] = Long.valueOf(valueList[i]);
			return preList;
		}
		else if(obj instanceof float[]){
			float valueList[] = (float[])obj;
			Float[] preList = new Float[valueList.length];
			for(int i=0; i<preList.length; i++)
				preList[i] = Float.valueOf(valueList[i]);
			return preList;
		}
		else if(obj instanceof double[]){
			double valueList[] = (double[])obj;
			Double[] preList = new Double[valueList.length];
			for(int i=0; i<preList.length; i++)
				preList[i] = Double.valueOf(valueList[i]);
			return preList;
		}
		if(obj instanceof String[]){
			return (String[])obj;
		}
		else if(obj instanceof java.lang.Integer[]){
			return (java.lang.Integer[])obj;
		}
		else if(obj instanceof java.lang.Long[]){
			return (java.lang.Long[])obj;
		}
		else if(obj instanceof java.lang.Float[]){
			return (java.lang.Float[])obj;
		}
		else if(obj instanceof java.lang.Double[]){
			return (java.lang.Double[])obj;
		}
		else if(obj instanceof java.math.BigDecimal[]){
			return (java.math.BigDecimal[])obj;
		}
		else if(obj instanceof java.sql.Date[]){
			return (java.sql.Date[])obj;
		}
		else if(obj instanceof java.sql.Time[]){
			return (java.sql.Time[])obj;
		}
		else if(obj instanceof java.sql.Timestamp[]){
			return (java.sql.Timestamp[])obj;
		}
		else if(obj instanceof String){
			return new String[]{(String)obj};
		}
		else if(obj instanceof java.lang.Integer){
			return new java.lang.Integer[]{(java.lang.Integer)obj};
		}
		else if(obj instanceof java.lang.Long){
			return new java.lang.Long[]{(java.lang.Long)obj};
		}
		else if(obj instanceof java.lang.Float){
			return new java.lang.Float[]{(java.lang.Float)obj};
		}
		else if(obj instanceof java.lang.Double){
			return new java.lang.Double[]{(java.lang.Double)obj};
		}
		else if(obj instanceof java.math.BigDecimal){
			return new BigDecimal[]{(java.math.BigDecimal)obj};
		}
		else if(obj instanceof java.sql.Date){
			return new java.sql.Date[]{(java.sql.Date)obj};
		}
		else if(obj instanceof java.sql.Time){
			return new java.sql.Time[]{(java.sql.Time)obj};
		}
		else if(obj instanceof java.sql.Timestamp){
			return new java.sql.Timestamp[]{(java.sql.Timestamp)obj};
		}
		else if(obj instanceof Collection<?>)
			return toArray((Collection<?>)obj);
		else{
			// Any other type gives null, which init stores as a null value list instead of raising
			// an exception as the Object[] constructor does.
			return null;
		}
	}
	public String getFieldName(){
		return fieldName;
	}
	/**
	 * Returns the stored array itself, which is null when no values were given or the input type
	 * was not recognized.
	 */
	public Object[] getValueList(){
		return valueList;
	}
	/**
	 * The surrounding spaces let toString concatenate directly, e.g. "id" + " in " + "(...)";
	 * isNot is the negation flag inherited from the parent class.
	 */
	public String getOp(){
		return isNot?" not in ":" in ";
	}
	public String toString(){
		return fieldName+getOp() + valuesToArrayString(valueList);
	}
	/**
	 * A null list is rendered by valueToString(null) with no parentheses; otherwise each value is
	 * rendered by valueToString and joined with ", " inside parentheses, e.g. two values give "(a,
	 * b)".
	 */
	private String valuesToArrayString(Object[] vals){
		StringBuilder sb = new StringBuilder();
		if(vals == null)
			return valueToString(null);
		sb.append("(");
		for(int i=0; i<vals.length; i++){
			if(i!=0)
				sb.append(", ");
			sb.append(valueToString(vals[i]));
		}
		sb.append(")");
		return sb.toString();
	}
}
