package jp.co.sysarex.database.dao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.sysarex.database.XCDBLog;

/**
 * Holds a full in-memory copy of a ResultSet and emulates its cursor (first, next, typed getters)
 * after the ResultSet is gone. Values are 1-based per row, like JDBC.
 */
public class ResultBean extends DataAccessBean {
	
	private static String CLASSNAME = ResultBean.class.getCanonicalName();
	
	/** Serialバージョン。 */
	private static final long serialVersionUID = -5340640135434338415L;

	/** レコードデータを格納する。 */
	// Object[0] : 予約
	// Object[1]:1番目の項目データ・・・Object[n]:n番目の項目データ
	private ArrayList<Object[]> dataRows = new ArrayList<Object[]>();
	
	/** 項目インデックス。 */
	// 項目名(String),インデックス(Integer)
	private HashMap<String, Integer> columnIndexs = new HashMap<String, Integer>();
	
	/** 項目名称。 */
	// インデックス(Integer),項目名称(String)
	private HashMap<Integer,String> columnNames = new HashMap<Integer, String>();
	
	/** 現在ロード中のレコード・インデックス */
	private int currentIndex = -1;
	
	public ResultBean(){
		super();
	}
	
	public void populate(ResultSet resultSet)throws SQLException{
		final String METHODNAME = "populate";
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "START");
		
		int numberOfColumns = resultSet.getMetaData().getColumnCount();
		int i = 0;
		
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "取得項目数:" + numberOfColumns);
		
		// 項目インデックスを取得する。
		// ここでの「項目インデックス」とは、ResultSetのgetメソッドの引数に指定する順番を表す。
		// インデックスは１から始まるので、J2SDK提供のインデックス取得メソッドと同じである。
		for(i=0; i < numberOfColumns; ++i)
		{
			String columnName = resultSet.getMetaData().getColumnName(i + 1);
			Integer intColumnIndex = new Integer(i+1);  // JDBC インデックスは 1 始まり
			
			//項目名を小文字に変換
			columnName = columnName.toLowerCase();
			
			// Names are stored lower-cased. If two columns share a name, for example in a join,
			// the later index overwrites the earlier one, so name lookup returns the last column
			// while index lookup still reaches both.
			columnIndexs.put(columnName, intColumnIndex);
			columnNames.put(intColumnIndex, columnName);
			
			XCDBLog.sqldebug(CLASSNAME, METHODNAME, "項目[" + i + "]:" + columnName);
		}
		
		// レコード群をResultsetから取得
        // （全レコードを取得するので、メモリ使用量に注意が必要。）
        //
        // ArrayList に、１レコードにつき１つの配列を格納する。
        // 要は、data[i][0] : 0:予約
        //  [1]～[n]:（各項目値）
        while(resultSet.next())
        {
        	// 項目数＋１
        	// [0]：予約
        	Object[] values = new Object[numberOfColumns + 1];
            // Slot 0 of every row stays null so that JDBC column numbers can be used directly.
            // getString(1) is the first column, and getString(0) always returns null.
            for(i =1; i <= numberOfColumns; i++)
            {
            	// 項目値取得
            	Object columnValue = getColumnValue(resultSet, i);
            	
            	//項目値格納
            	values[i] = columnValue;
            }
            dataRows.add(values);
        }
        
        XCDBLog.sqldebug(CLASSNAME, METHODNAME, "取得件数:" + getMaxRows());
		
		XCDBLog.sqldebug(CLASSNAME, METHODNAME, "END");
	}
	
	
	/**
     * 項目値をResultsetから取得して返す
     * <br>
     * 配列型はArrayとして、それ以外は文字列として取得する。
     * @param rs ResultSet の各項目値を取り出す
     * @param columnIndex 取り出し対象の項目インデックス
     * @return 取り出した各値
	 * @throws SQLException 
     */
    private Object getColumnValue(ResultSet rs, int columnIndex) throws SQLException
    {
        Object value = null;
        // getObject is read only to detect SQL arrays. Every other value is re-read and stored as
        // a String (null for SQL NULL), so all typed getters below parse strings.
        Object objValue = rs.getObject(columnIndex);
        
        if( objValue instanceof Array )
        {
            value = rs.getArray(columnIndex);
        }
        else
        {
            value = rs.getString(columnIndex);
        }
        return value;
    }

    /**
     * 項目名の項目インデックス(columnIndexs) を検索して返す
     * <br>
     * define columnIndex
     * <br>
     * ※例外について
     * <br>
     * 項目が存在しない場合、SQLException とする
     * @param columnName 取り出し対象の項目名称を設定
     * @return columnIndex
     * @exception SQLException
     */
    protected int getColumnIndex( String columnName ) throws SQLException
    {
    	//項目名が指定されていなければ例外処理
        if(columnName == null)
        {
            // A null name is reported the same way as an unknown one, with "null" in the message.
            throw new SQLException("項目:[" + columnName + "]は存在しません。");
        }

        // 格納されている項目名と比較するには、小文字
        // になっていなければヒットしないので、念のため小文字化
        columnName = columnName.toLowerCase();

        // The name was lower-cased just above to match the keys written by populate. The same name
        // in any case finds the column.
        Integer columnIndex = columnIndexs.get( columnName );
        //指定した項目名が名称インデックスに存在しないものであれば例外処理
        if(columnIndex == null)
        {
            throw new SQLException( "項目:[" + columnName + "]は存在しません。");
        }

        return columnIndex.intValue();
    }
    
    /**
     * 取得できた行数を返す
     * <br>
     * define maxRows
     * @return 取得できた行数
     */
    public int getMaxRows()
    {
        return dataRows.size();
    }
    
    /**
     * ResultSet の first()
     * <br>
     * カレントレコード・ポインタを最初のレコードに飛ばす
     * <br>
     * define first()
     * @return 常に true（Resultset の場合、レコードが無いときは false）
     */
    public boolean first()
    {
        // Always succeeds, even with zero rows. With no rows, getCurrentValues then returns null
        // and the getters fall back to their null or 0 results.
        currentIndex = 0;
        return true;
    }

    /**
     * ResultSet の next()
     * <br>
     * カレントレコード・ポインタを次のレコードに移す
     * <br>
     * define next()
     * @return 次にデータが有れば true
     */
    public boolean next()
    {
        //インデックスをインクリメント
        currentIndex++;

        //インデックスが最大件数以内ならtrue、それ以外は false
        if(currentIndex < getMaxRows()){
            return true;
        }else{
            return false; // 終わり
        }
        
    }

    /**
     * カレントのレコード位置の各項目値群を取り出す
     * <br>
     * define getCurrentValues()
     * @return 各項目値群。範囲外の場合は null
     */
    protected Object[] getCurrentValues()
    {
        Object[] values = null;

        if(currentIndex >= 0 && currentIndex < getMaxRows())
        {
            values = dataRows.get(currentIndex);
        }

        return values;
    }

    /**
     * 数値インデックス指定により項目の String値を取り出す
     * <br>
     * define getString(index)
     * @param columnIndex 取り出し対象の項目インデックス
     * @return 項目の String値
     */
    public String getString(int columnIndex)
    {
    	
        Object[] values = getCurrentValues();
        // 値がNULL、またはカレントレコードが無い場合はnull
        if(values == null || values[columnIndex] == null){
            return null;
        }
        return values[columnIndex].toString();
    }

    /**
     * 数値インデックス指定により項目の byte 値を取り出す
     * <br>
     * define byte getByte(index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 項目の byte値。変換できなかった場合は0がかえってくる。
     */
    public byte getByte(int columnIndex)
    {
    	final String METHODNAME = "getByte";
        byte result = 0;

        Object[] values = getCurrentValues();
        
        try{
        	// A missing current row, SQL NULL, non-numeric text or an Array column all end in the
        	// catch. Each returns 0 and is logged, so 0 cannot be told apart from a real zero.
        	result = Byte.parseByte((String)values[columnIndex]);
        }catch(Exception ex){
        	XCDBLog.sqlerror(CLASSNAME, METHODNAME,"{0}",ex);
        }
        
        return result;
    }

    /**
     * 数値インデックス指定により項目の short 値を取り出す
     * <br>
     * define short getShort(index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 取り出した項目の short値。変換できなかった場合は0がかえってくる。
     */
    public short getShort(int columnIndex)
    {
    	final String METHODNAME = "getShort";
        short result = 0;

        Object[] values = getCurrentValues();
        
        try{
        	result = Short.parseShort((String)values[columnIndex]);
        }catch(Exception ex){
        	XCDBLog.sqlerror(CLASSNAME, METHODNAME,"{0}",ex);
        }
        
        return result;
    }

    /**
     * 数値インデックス指定により項目の int 値を取り出す
     * <br>
     * define int getInt(index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 取り出した項目の int値。変換できなかった場合は0がかえってくる。
     */
    public int getInt(int columnIndex)
    {
    	final String METHODNAME = "getInt";
        int result = 0;

        Object[] values = getCurrentValues();
        
        try{
        	// Unlike the other numeric getters, SQL NULL here returns 0 without an error log
        	// entry.
        	if( values[columnIndex] != null )
        	{
        		result = Integer.parseInt((String)values[columnIndex]);
        	}
        	else
        	{
        		result = 0;
        	}
        }catch(Exception ex){
        	XCDBLog.sqlerror(CLASSNAME, METHODNAME,"{0}",ex);
        }
        
        return result;
    }

    /**
     * 数値インデックス指定により項目の long 値を取り出す
     * <br>
     * define long getLong(index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 取り出した項目の long値。変換できなかった場合は0がかえってくる。
     */
    public long getLong(int columnIndex)
    {
    	final String METHODNAME = "getLong";
        long result = 0;

        Object[] values = getCurrentValues();
        
        try{
        	result = Long.parseLong((String)values[columnIndex]);
        }catch(Exception ex){
        	XCDBLog.sqlerror(CLASSNAME, METHODNAME,"{0}",ex);
        }
        
        return result;
    }

    /**
     * 数値インデックス指定により項目の float 値を取り出す
     * <br>
     * define float getFloat(index)
     * @param columnIndex 取り出し対象の項目インデックス
     * @return 取り出した項目の float値。変換できなかった場合は0がかえってくる。
     */
    public float getFloat(int columnIndex)
    {
    	final String METHODNAME = "getFloat";
        float result = 0;

        Object[] values = getCurrentValues();
        
        try{
        	result = Float.parseFloat((String)values[columnIndex]);
        }catch(Exception ex){
        	XCDBLog.sqlerror(CLASSNAME, METHODNAME,"{0}",ex);
        }
        
        return result;
    }

    /**
     * 数値インデックス指定により項目の double 値を取り出す
     * <br>
     * define double getDouble( index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 取り出した項目の double値。変換できなかった場合は0がかえってくる。
     */
    public double getDouble(int columnIndex)
    {
    	final String METHODNAME = "getDouble";
        double result = 0;

        Object[] values = getCurrentValues();
        
        try{
        	result = Double.parseDouble((String)values[columnIndex]);
        }catch(Exception ex){
        	XCDBLog.sqlerror(CLASSNAME, METHODNAME,"{0}",ex);
        }
        
        return result;
    }

    /**
     * 数値インデックス指定により項目の BigDecimal 値を取り出す
     * <br>
     * define BigDecimal getBigDecimal(index,scale)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @param scale スケール
     * @return 取り出した項目の BigDecimal値。変換できなかった場合は0がかえってくる。
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale)
    {
    	final String METHODNAME = "getBigDecimal";
        BigDecimal result = BigDecimal.ZERO;

        Object[] values = getCurrentValues();
        
        try{
        	// HALF_UP rounds away from zero on a tie: "12.345" at scale 2 gives 12.35, and
        	// "-12.345" gives -12.35. On failure the result is BigDecimal.ZERO at scale 0, not at
        	// the requested scale.
        	result = new BigDecimal((String)values[columnIndex]).setScale(scale, RoundingMode.HALF_UP);
        }catch(Exception ex){
        	XCDBLog.sqlerror(CLASSNAME, METHODNAME,"{0}",ex);
        }

        return result;
    }

    /**
     * 数値インデックス指定により項目の BigDecimal 値を取り出す
     * <br>
     * define BigDecimal getBigDecimal2(index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 指定したcolumnIndexの位置に存在する BigDecimal。変換できなかった場合は0がかえってくる。
     */
    public BigDecimal getBigDecimal2(int columnIndex)
    {
    	final String METHODNAME = "getBigDecimal2";
        BigDecimal result = BigDecimal.ZERO;
        Object[] values = getCurrentValues();
          
        try{
        	// No rescaling is done, so the scale follows the stored string: "1.50" keeps scale 2.
        	result = new BigDecimal((String)values[columnIndex]);
        }catch(Exception ex){
        	XCDBLog.sqlerror(CLASSNAME, METHODNAME,"{0}",ex);
        }
        
        return result;
    }

    /**
     * 数値インデックス指定により項目のバイナリ値を取り出す
     * <br>
     * define getBytes(index)
     * <br>
     * 未実装のため常に null を返す。
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 常に null
     */
    public byte[] getBytes(int columnIndex)
    {
        return null;  // 未実装
    }

    /**
     * 数値インデックス指定により項目の Date 値を取り出す
     * <br>
     * define Date getDate(index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 取り出した項目の Date値。DB にデータが無いときは null を返します)
     */
    public Date getDate(int columnIndex) throws SQLException
    {
        Object[] values = getCurrentValues();
        // The cast sits outside the try. With no current row this throws NullPointerException, and
        // an Array column throws ClassCastException, not SQLException.
        String strvalue = (String)values[columnIndex];
        Date value = null;
        
        if(strvalue!=null)
        {
	        try{
	        	// Date.valueOf accepts only yyyy-[m]m-[d]d. A string that carries a time part
	        	// fails and is rethrown as SQLException.
	        	value = Date.valueOf(strvalue);
	        } catch (IllegalArgumentException ex) {
	            throw new SQLException("exception.resultbean.code002");
	        }
        }
        
        return value;
    }

    /**
     * 数値インデックス指定により項目の Time 値を取り出す
     * <br>
     * define Time  getTime(index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 取り出した項目の Time値。DB にデータが無いときは null を返します)
     */
    public Time getTime(int columnIndex) throws SQLException
    {
        Object[] values = getCurrentValues();
        String strvalue = (String)values[columnIndex];
        
        Time value = null;
        
        if(strvalue!=null)
        {
	        try {
	        	// Time.valueOf accepts only hh:mm:ss. Fractional seconds or a date part make it
	        	// fail.
	        	value = Time.valueOf(strvalue);
	        } catch (IllegalArgumentException ex) {
	            throw new SQLException("値はTime形に変換できません。");
	        }
	    }
        
        return value;
    }

    /**
     * 数値インデックス指定により項目の Timestamp 値を取り出す
     * <br>
     * define Timestamp getTimestamp( index)
     * @param columnIndex 取り出し対象の項目のインデックス
     * @return 取り出した項目の Timestamp値。DB にデータが無いときは null を返します)
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
    	Object[] values = getCurrentValues();
        String strvalue = (String)values[columnIndex];
        
        Timestamp value = null;
        
        if(strvalue!=null)
        {
	        try {
	            // Timestamp.valueOf needs both a date and a time, with optional fractional
	            // seconds. A date-only string fails.
	            value = Timestamp.valueOf(strvalue);
	        } catch (IllegalArgumentException ex) {
	            throw new SQLException("値はTimestamp形に変換できません。");
	        }
        }
        
        return value;
    }

    /**
     * String形で項目名を指定して、項目値を取り出す
     * <br>
     * define getString(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getString(int) 
     */
    public String getString(String columnLabel) throws SQLException
    {
    	// The name-based getters throw SQLException for an unknown name, while the index-based
    	// ones return null or 0 on bad data.
    	int columnIndex = getColumnIndex(columnLabel);
        return getString(columnIndex);
    }

    /**
     * byte型 で項目名を指定して、項目値を取り出す
     * <br>
     * define byte getByte( name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getByte(int) 
     */
    public byte getByte(String columnLabel) throws SQLException
    {
    	int columnIndex = getColumnIndex(columnLabel);
        return getByte(columnIndex);
    }

    /**
     * short型 で項目名を指定して、項目値を取り出す
     * <br>
     * define short getShort(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getShort(int) 
     */
    public short getShort(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getShort(columnIndex);
    }

    /**
     * int型 で項目名を指定して、項目値を取り出す
     * <br>
     * define int getInt(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getInt(int) 
     */
    public int getInt(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getInt(columnIndex);
    }

    /**
     * long型 で項目名を指定して、項目値を取り出す
     * <br>
     * define long getLong(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getLong(int) 
     */
    public long getLong(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getLong(columnIndex);
    }

    /**
     * float型 で項目名を指定して、項目値を取り出す
     * <br>
     * define float getFloat(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getFloat(int) 
     */
    public float getFloat(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getFloat(columnIndex);
    }

    /**
     * double型 で項目名を指定して、項目値を取り出す
     * <br>
     * define double getDouble(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getDouble(int) 
     */
    public double getDouble(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getDouble(columnIndex);
    }

    /**
     * BigDecimal型 で項目名を指定して、項目値を取り出す
     * <br>
     * define BigDecimal getBigDecimal(name,scale)
     * @param columnLabel 取り出し対象の項目名
     * @param scale スケール
     * @see #getBigDecimal(int, int) 
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getBigDecimal(columnIndex, scale);
    }

    /**
     * BigDecimal型  で項目名を指定して、項目値を取り出す
     * <br>
     * define BigDecimal getBigDecimal2(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getBigDecimal2(int) 
     */
    public BigDecimal getBigDecimal2(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getBigDecimal2(columnIndex);
    }

    /**
     * byte[]型 で項目名を指定して、項目値を取り出す
     * <br>
     * define getBytes(name)
     * <br>
     * 未実装のため常に null を返す。
     * @param columnLabel 取り出し対象の項目名
     * @see #getBytes(int) 
     */
    public byte[] getBytes(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getBytes(columnIndex);
    }

    /**
     * 指定の列を Date型 で取得する
     * <br>
     * define Date getDate(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getDate(int) 
     */
    public Date getDate(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getDate(columnIndex);
    }

    /**
     * 指定の列を Time型 で取得する
     * <br>
     * define Time getTime(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getTime(int) 
     */
    public Time getTime(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getTime(columnIndex);
    }

    /**
     * 指定の列を Timestamp型 で取得する
     * <br>
     * define Timestamp getTimestamp(name)
     * @param columnLabel 取り出し対象の項目名
     * @see #getTimestamp(int) 
     */
    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        int columnIndex = getColumnIndex(columnLabel);
        return getTimestamp(columnIndex);
    }
}
