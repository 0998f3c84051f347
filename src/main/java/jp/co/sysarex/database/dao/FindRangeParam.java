package jp.co.sysarex.database.dao;

import java.math.BigDecimal;

import jp.co.sysarex.database.exception.XCDBException;

/**
 * 範囲の検索条件を作成する。
 */
public class FindRangeParam extends FindUnitParam
{
    
    /** データベースのフィールド名 */
    private String  fieldName;
    
    /** <=の値。 */
    private Object  leVal;
    
    /** <の値。 */
    private Object  ltVal;
    
    /** >の値。 */
    private Object  gtVal;

    /** >=の値。 */
    private Object  geVal;

    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    private void init(String fieldName, Object leVal, Object ltVal,
                       Object gtVal, Object geVal)
    {
        this.fieldName = fieldName;
        this.leVal = leVal;
        this.ltVal = ltVal;
        this.gtVal = gtVal;
        this.geVal = geVal;
    }
    
    /**
     * 値の型を検査したうえで条件を作成する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     * @throws XCDBException 対応していない型の値が指定された場合。
     */
    public FindRangeParam(String fieldName, Object leVal, Object ltVal,
                                Object gtVal, Object geVal) throws XCDBException
    {
        // Types are checked before any field is set, so a rejected call leaves nothing half-built.
        // A null argument skips the check because null means that bound is not used.
        valueCheck(leVal, ltVal, gtVal, geVal);
        init(fieldName, leVal, ltVal, gtVal, geVal);
    }
    
    /**
     * null以外の値が検索条件に使える型であることを検査する。
     */
    private void valueCheck(Object ...valueList)
        throws XCDBException
    {
    	for(Object value : valueList)
    	{
    		if(value!=null)
    		{
    			if(!(value instanceof String)
        		&& !(value instanceof Integer)
        		&& !(value instanceof Long)
        		&& !(value instanceof Float)
        		&& !(value instanceof Double)
        		&& !(value instanceof BigDecimal)
        		&& !(value instanceof java.sql.Date)
        		&& !(value instanceof java.sql.Time)
        		&& !(value instanceof java.sql.Timestamp)
        		&& !(value instanceof FindNullParam))
        		{
        			// Any non-null value outside the listed types fails here, including other
        			// Number subclasses such as Short or BigInteger.
        			throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX, "引数valueの型が不正です。");
        		}
    		}
    	}
    }
    
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, String leVal, String ltVal,
                                String gtVal, String geVal)
    {
        // The typed overloads skip valueCheck because every parameter type is already on the
        // accepted list.
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, int leVal, int ltVal,
                                int gtVal, int geVal)
    {
        // Primitive arguments are boxed and can never be null, so this overload always sets all
        // four bounds. With (1, 2, 3, 4), toString gives four conditions.
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, long leVal, long ltVal,
                                long gtVal, long geVal)
    {
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, float leVal, float ltVal,
                                float gtVal, float geVal)
    {
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, double leVal, double ltVal,
                                double gtVal, double geVal)
    {
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, BigDecimal leVal, BigDecimal ltVal,
    		BigDecimal gtVal, BigDecimal geVal)
    {
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, java.sql.Date leVal, java.sql.Date ltVal,
    		java.sql.Date gtVal, java.sql.Date geVal)
    {
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, java.sql.Time leVal, java.sql.Time ltVal,
    		java.sql.Time gtVal, java.sql.Time geVal)
    {
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, java.sql.Timestamp leVal, java.sql.Timestamp ltVal,
    		java.sql.Timestamp gtVal, java.sql.Timestamp geVal)
    {
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * データベース定義をもとに条件を追加する。
     * @param fieldName データベースのフィールド名。
     * @param leVal <=の値。
     * @param ltVal <の値。
     * @param gtVal >の値。
     * @param geVal >=の値。
     */
    public FindRangeParam(String fieldName, FindNullParam leVal, FindNullParam ltVal,
    		FindNullParam gtVal, FindNullParam geVal)
    {
        init(fieldName, leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * 不等号は不要なものは作成しない（引数にnullを渡す）ことで不等号の個数が変わる。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     * @throws Exception 
     */
    public FindRangeParam(FindGroupField field, Object leVal, Object ltVal,
                                Object gtVal, Object geVal) throws Exception
    {
        // This delegates to the checked Object constructor, so an unsupported value type throws
        // here too.
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * 不等号は不要なものは作成しない（引数にnullを渡す）ことで不等号の個数が変わる。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     */
    public FindRangeParam(FindGroupField field, String leVal, String ltVal,
                                String gtVal, String geVal)
    {
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     */
    public FindRangeParam(FindGroupField field, int leVal, int ltVal,
                                int gtVal, int geVal)
    {
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     */
    public FindRangeParam(FindGroupField field, long leVal, long ltVal,
                                long gtVal, long geVal)
    {
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     */
    public FindRangeParam(FindGroupField field, float leVal, float ltVal,
                                float gtVal, float geVal)
    {
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     */
    public FindRangeParam(FindGroupField field, double leVal, double ltVal,
                                double gtVal, double geVal)
    {
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * 不等号は不要なものは作成しない（引数にnullを渡す）ことで不等号の個数が変わる。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     */
    public FindRangeParam(FindGroupField field, BigDecimal leVal, BigDecimal ltVal,
    		BigDecimal gtVal, BigDecimal geVal)
    {
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * 不等号は不要なものは作成しない（引数にnullを渡す）ことで不等号の個数が変わる。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     */
    public FindRangeParam(FindGroupField field, java.sql.Date leVal, java.sql.Date ltVal,
    		java.sql.Date gtVal, java.sql.Date geVal)
    {
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    /**
     * 範囲の検索条件を作成する。
     * <br>
     * 条件は範囲を指定する。不等号と値をそれぞれ指定し、範囲内検索を行う。<br>
     * 不等号は不要なものは作成しない（引数にnullを渡す）ことで不等号の個数が変わる。<br>
     * @param field フィールドクラス。
     * @param leVal  <=の値。
     * @param ltVal  <の値。
     * @param gtVal  >の値。
     * @param geVal  >=の値。
     */
    public FindRangeParam(FindGroupField field, FindNullParam leVal, FindNullParam ltVal,
    		FindNullParam gtVal, FindNullParam geVal)
    {
        this(field.getGroupFieldName(), leVal,  ltVal,  gtVal,  geVal);
    }
    
    /**
     * データベース定義上のフィールド名を返す。
     * @return データベース定義上のフィールド名。
     */
    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * <=の値を返す。
     * @return <=の値。
     */
    public Object getLeVal()
    {
        return leVal;
    }
    /**
     * <の値を返す。
     * @return <の値。
     */
    public Object getLtVal()
    {
        return ltVal;
    }
    /**
     * >の値を返す。
     * @return >の値。
     */
    public Object getGtVal()
    {
        return gtVal;
    }
    /**
     * >=の値を返す。
     * @return >=の値。
     */
    public Object getGeVal()
    {
        return geVal;
    }

    /**
     * <=の比較文字列を返す。
     * @return <=または>の比較文字列。
     */
    public String getLeOp()
    {
        // isNot comes from FindUnitParam. When it is set, each operator becomes its complement, so
        // NOT (f <= 10) is rendered as f > 10. The four getters must stay pairwise complementary.
        return !isNot ? "<=" : ">";
    }
    /**
     * <の比較文字列を返す。
     * @return <または>=の比較文字列。
     */
    public String getLtOp()
    {
        return !isNot ? "<" : ">=";
    }
    /**
     * >の比較文字列を返す。
     * @return >または<=の比較文字列。
     */
    public String getGtOp()
    {
        return !isNot ? ">" : "<=";
    }
    /**
     * >=の比較文字列を返す。
     * @return >=または<の比較文字列。
     */
    public String getGeOp()
    {
        return !isNot ? ">=" : "<";
    }
    
    /**
     * 条件オブジェクトを作成する。
     * @param fieldName フィールド名。
     * @param value 検索条件に指定する値。
     * @throws Exception 
     */
    public static FindRangeParam FindLeParam(String fieldName, Object value) throws Exception
    {
        // Only the <= slot is filled. Passing a null value leaves no bound at all, and _toStrings
        // then takes its empty fallback.
        return new FindRangeParam(fieldName, value, null, null, null);
    }
    /**
     * 条件オブジェクトを作成する。
     * @param field フィールドクラス。
     * @param value 検索条件に指定する値。
     * @throws Exception 
     */
    public static FindRangeParam FindLeParam(FindGroupField field, Object value)
         throws Exception
    {
        return FindLeParam(field.getGroupFieldName(), value);
    }

    /**
     * 条件オブジェクトを作成する。
     * @param fieldName フィールド名。
     * @param value 検索条件に指定する値。
     * @throws Exception 
     */
    public static FindRangeParam FindLtParam(String fieldName, Object value) throws Exception
    {
        return new FindRangeParam(fieldName, null, value, null, null);
    }
    /**
     * 条件オブジェクトを作成する。
     * @param field フィールドクラス。
     * @param value 検索条件に指定する値。
     * @throws Exception 
     */
    public static FindRangeParam FindLtParam(FindGroupField field, Object value) throws Exception
    {
        return FindLtParam(field.getGroupFieldName(), value);
    }
    
    /**
     * 条件オブジェクトを作成する。
     * @param fieldName フィールド名。
     * @param value 検索条件に指定する値。
     * @throws Exception 
     */
    public static FindRangeParam FindGtParam(String fieldName, Object value) throws Exception
    {
        return new FindRangeParam(fieldName, null, null, value, null);
    }
    /**
     * 条件オブジェクトを作成する。
     * @param field フィールドクラス。
     * @param value 検索条件に指定する値。
     * @throws Exception 
     */
    public static FindRangeParam FindGtParam(FindGroupField field, Object value) throws Exception
    {
        return FindGtParam(field.getGroupFieldName(), value);
    }
    
    /**
     * 条件オブジェクトを作成する。
     * @param fieldName フィールド名。
     * @param value 検索条件に指定する値。
     * @throws Exception 
     */
    public static FindRangeParam FindGeParam(String fieldName, Object value) throws Exception
    {
        return new FindRangeParam(fieldName, null, null, null, value);
    }
    /**
     * 条件オブジェクトを作成する。
     * @param field フィールドクラス。
     * @param value 検索条件に指定する値。
     * @throws Exception 
     */
    public static FindRangeParam FindGeParam(FindGroupField field, Object value) throws Exception
    {
        return FindGeParam(field.getGroupFieldName(), value);
    }
    
    /**
     * 条件オブジェクトを作成する。
     * @param fieldName フィールド名。
     * @param val1 検索条件に指定する値１。
     * @param val2 検索条件に指定する値２。
     * @return val1とval2を範囲として持つFindAndParam。
     * @throws Exception 
     */
    public static FindGroupParam FindBetweenParam(String fieldName, Object val1, Object val2) throws Exception
    {
        // In the le, lt, gt, ge order used by this class's constructors, val2 goes to the <= slot
        // and val1 to the >= slot. The range is therefore val1 <= field <= val2: (f, 1, 5) matches
        // 1 through 5. The bounds are not swapped, so val1 > val2 matches nothing.
        return new FindAndParam().addFindRange(fieldName, val2, null, null, val1);
    }
    /**
     * 条件オブジェクトを作成する。
     * @param field フィールドクラス。
     * @param val1 検索条件に指定する値１。
     * @param val2 検索条件に指定する値２。
     * @return val1とval2を範囲として持つFindAndParam。
     * @throws Exception 
     */
    public static FindGroupParam FindBetweenParam(FindGroupField field, Object val1, Object val2) throws Exception
    {
        return FindBetweenParam(field.getGroupFieldName(), val1, val2);
    }
    
    @Override
    public String toString()
    {
        // A single condition prints bare, for example "f<=10". Two or more are wrapped as
        // "range(f<=10, f>=1)". The all-null fallback is one element, so it also prints bare.
        String[] s = _toStrings();
        if(s.length == 1) return s[0];

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for(int i = 0; i < s.length; i ++)
        {
            if(i != 0) sb.append(", ");
            sb.append(s[i]);
        }
        sb.append(")");
        
        return "range" + sb.toString();
    }
    
    String[] _toStrings()
    {
        // Counting first sizes the array exactly. The four checks here must test the same fields
        // as the fill steps below, or cnt overruns the array or leaves null slots.
        int len = 0;
        if(leVal != null) len ++;
        if(ltVal != null) len ++;
        if(gtVal != null) len ++;
        if(geVal != null) len ++;
        
        int cnt = 0;
        String[] str = new String[len];
        // Output order is fixed as le, lt, gt, ge, whatever order the caller thought of the
        // bounds.
        if(leVal != null) str[cnt ++] = fieldName + getLeOp() + valueToString(leVal);
        if(ltVal != null) str[cnt ++] = fieldName + getLtOp() + valueToString(ltVal);
        if(gtVal != null) str[cnt ++] = fieldName + getGtOp() + valueToString(gtVal);
        if(geVal != null) str[cnt ++] = fieldName + getGeOp() + valueToString(geVal);
        
        // With no bound set, a single placeholder entry is returned instead of an empty array.
        // toString relies on this and never joins zero elements.
        return str.length == 0 ? new String[]{"range(" + fieldName + valueToString(null) + ")"} : str;
    }
}
