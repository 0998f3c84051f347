/*
 * Maps between JDBC rows and bean objects by reflection: createDataBean fills one new bean per
 * ResultSet row through matching setters, and createInsertSQL and createUpdateSQL read bean
 * getters to build an INSERT or UPDATE text with named placeholders plus one StatementParameters
 * per bean. All three pair a column with a method by lower-casing both and removing underscores
 * from the column name, so USER_ID pairs with setUserId or getUserId under the key "userid". A
 * BeanMap holds that key-to-method and key-to-kind table and is built fresh on each call. getType
 * turns a Java parameter or return class into the EnumParamType that picks which ResultSet getter
 * or StatementParameters setter moves the value.
 */
package jp.co.sysarex.database.dao;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.sysarex.database.XCDBLog;

/**
 * XCDB内部で使用するBeanクラスParserクラス
 *
 */
public class DataBeanParser {
	
	/**
	 * Value kinds the parser can move between JDBC and beans; getType picks one from a Java class,
	 * and each if-chain below chooses the ResultSet getter or StatementParameters setter for that
	 * kind.
	 */
	private enum EnumParamType{
		TYPE_STRING,
		TYPE_INT,
		TYPE_LONG,
		TYPE_FLOAT,
		TYPE_DOUBLE,
		TYPE_BIGDECIMAL,
		TYPE_BOOLEAN,
		TYPE_TIME,
		TYPE_DATE,
		TYPE_SQLDATE,
		TYPE_TIMESTAMP
		}
	
	/**
	 * Class name passed to every XCDBLog.error call in this class.
	 */
	private static  String 	CLASSNAME =DataBeanParser.class.getName();
	
	/**
	 * Beanをメソッド単位の管理するマップクラス
	 * 
	 *
	 */
	public static class BeanMap{

		private Class<?> beanClass=null;
		/**
		 * Keyed by the lower-cased property name, e.g. "userid"; a later put for the same key
		 * replaces the earlier method, so with overloaded setters or getters the one that
		 * getMethods returns last is kept.
		 */
		private HashMap<String,Method> 		methodMap=new HashMap<String,Method>();
		/**
		 * Uses the same keys as methodMap; a value may be null when getType knows no kind for the
		 * class, and then no branch of the value-transfer chains matches.
		 */
		private HashMap<String,EnumParamType> 	typeMap=new HashMap<String,EnumParamType>() ;
	
	
		/**
		 * コンストラクタ
		 * @param beanClass 解析対象のBeanクラス
		 */
		public BeanMap(Class<?> beanClass ) {
			this.beanClass=beanClass;
	}
		
		/**
		 * @param methodName
		 * @param method
		 */
		public void setMethod(String methodName,Method method ){
			this.methodMap.put(methodName, method);
		}
		/**
		 * @param methodName
		 * @param type
		 */
		public void setType(String methodName,EnumParamType type ){
		
				this.typeMap.put(methodName, type);
		}
		/**
		 * @return beanClass
		 */
		public Class<?> getBeanClass() {
			return beanClass;
		}
		/**
		 * @param methodName
		 * @return method
		 */
		public Method getMethod(String methodName){
			// Returns null when the key has no mapped method; callers use that to skip a column or
			// to store it as text.
			return this.methodMap.get(methodName);
		}
		/**
		 * @param methodName
		 * @return type
		 */
		public EnumParamType getType(String methodName){
			return this.typeMap.get(methodName);
		}	
	}
	
	/**
	 * INSERT or UPDATEPreparedStatement生成パラメータをBeanから解析した結果をSQL文と
	 * 文を実行するためのStatementParametersのリストにして保持します．
	 *
	 */
	public static class ExecuteContext{
		/** 生成されたSQL文 */
		public String 							sql=null;
		/** StatementParametersのArrayList */
		public ArrayList<StatementParameters> stmtArray=null ;
		
		/**
		 * Joins the text of each parameter set in braces, comma separated, e.g. two beans give
		 * "{...},{...}"; the SQL text itself is not included.
		 */
		@Override
		public String toString() {
			StringBuilder sb=new StringBuilder();
			
			for(int i=0;i<this.stmtArray.size();i++){
				StatementParameters stmt =this.stmtArray.get(i);
				if(i!=0){sb.append(",");}
				sb.append("{");
				sb.append(stmt.toString());
				sb.append("}");
			}
				return sb.toString();
		}
	
		
	}
	/**
	 * 結果セット(ResultSet)からBeanクラスのリストを作成する。
	 * カラム名から_を抜いた名前とBeanのsetterを対応付けて値を設定し、
	 * 対応するsetterのないカラムはsetStringValueで保持する．
	 * @param parseClass DataAccessBeanを継承したBeanクラス
	 * @param resultSet SELECT文の実行結果
	 * @return DataAccessBean
	 * @throws SQLException
	 * @see jp.co.sysarex.database.dao.DataAccessBean
	 */
	public static ArrayList<DataAccessBean> createDataBean(Class<?>  parseClass ,ResultSet resultSet)throws SQLException{
		final String		METHODNAME="createDataBean";
		// A null class yields null rather than an empty list, whereas missing ResultSet metadata
		// below yields an empty list.
		if(parseClass ==null){return null;}
		
		//===============================================		
		DataBeanParser.BeanMap beanMap=new DataBeanParser.BeanMap(parseClass);
		//---------
		Method[] methods=parseClass.getMethods();
		//---------
		for(int i=0;i<methods.length;i++){
			Method 		method=methods[i];
			String 		name=method.getName();
			
			// Only public methods, inherited ones included, whose names start with "set" are
			// taken; the key is the rest of the name lower-cased, so setUserId gives "userid", and
			// the first parameter's class fixes the kind.
			if("set".equals(name.substring(0,3))){
				String 		paramName=name.substring(3).toLowerCase();
				Class[] 	params=method.getParameterTypes();
				EnumParamType enumType=getType(params[0]);
					
					beanMap.setMethod(paramName, method);
					beanMap.setType(paramName, enumType);
			}
		}
		//===============================================
		//---- ---- ----
		ArrayList<DataAccessBean> 	arrayList=new ArrayList<DataAccessBean>();
		ResultSetMetaData metaData=resultSet.getMetaData();
		// Empty list, not null, when the driver supplies no metadata.
		if(metaData==null){
			return arrayList;
		}
		int numberOfColumns=metaData.getColumnCount();
		
		//配列の数はカラムを全て取得
		String[] columnNames=new String[numberOfColumns];
		String[] resultColumnNames=new String[numberOfColumns];
		
		//カラムのマップを作成
		for(int i=0;i<numberOfColumns;i++){
			// Keeps the raw column name for the text fallback and builds the match key by removing
			// underscores and then lower-casing, e.g. USER_ID gives "userid"; JDBC numbers columns
			// from 1, hence i+1.
			columnNames[i]=resultSet.getMetaData().getColumnName(i+1);
			resultColumnNames[i]=columnNames[i];//Map用
			columnNames[i]=columnNames[i].replaceAll("_", "");
			columnNames[i]=columnNames[i].toLowerCase();

		}
		
		//---- ---- ----		
		while (resultSet.next()) {
			DataAccessBean bean=null;
			
			try {
				// Each row gets a new instance through the no-argument constructor and is added to
				// the list before its columns are filled; failing to create one is logged and ends
				// the whole call as an SQLException.
				bean = (DataAccessBean) parseClass.newInstance();
				arrayList.add(bean);
				
			} catch (Exception e) {
				XCDBLog.error(CLASSNAME, METHODNAME, "{0}",e);
				throw new SQLException(e);
			}
			
			for(int i=0;i<numberOfColumns;i++)
			{
				String columnName		=columnNames[i];
				int	intColumnIndex=i+1;

				Method method=beanMap.getMethod(columnName);
				EnumParamType type=beanMap.getType(columnName);
				
				try {
					Object param=null;
					// With a setter, the ResultSet getter follows the setter's parameter kind;
					// getInt, getLong, getFloat, getDouble and getBoolean return 0 or false for
					// SQL NULL, so a NULL column reaches an Integer setter as 0.
					if(method!=null){
						if(type==EnumParamType.TYPE_STRING){
							param=resultSet.getString(intColumnIndex);
						}else if(type==EnumParamType.TYPE_INT){
							param=resultSet.getInt(intColumnIndex);
						}else if(type==EnumParamType.TYPE_LONG){
							param=resultSet.getLong(intColumnIndex);
						}else if(type==EnumParamType.TYPE_FLOAT){
							param=resultSet.getFloat(intColumnIndex);
						}else if(type==EnumParamType.TYPE_DOUBLE){
							param=resultSet.getDouble(intColumnIndex);
						}else if(type==EnumParamType.TYPE_BIGDECIMAL){
							param=resultSet.getBigDecimal(intColumnIndex);
						}else if(type==EnumParamType.TYPE_DATE){
							// getDate returns java.sql.Date, which extends java.util.Date, so the
							// value fits a setter taking either type.
							param=resultSet.getDate(intColumnIndex);
						}else if(type==EnumParamType.TYPE_SQLDATE){
							param=resultSet.getDate(intColumnIndex);
						}else if(type==EnumParamType.TYPE_TIME){
							param=resultSet.getTime(intColumnIndex);
						}else if(type==EnumParamType.TYPE_TIMESTAMP){
							param=resultSet.getTimestamp(intColumnIndex);
						}else if(type==EnumParamType.TYPE_BOOLEAN){
							param=resultSet.getBoolean(intColumnIndex);
						}
						method.invoke(bean,param);
					}else{
						String value=resultSet.getString(intColumnIndex);
						bean.setStringValue( resultColumnNames[i], value);
					}
	
				} catch (Exception e) {
					// A failure on one column is only logged; the remaining columns and rows are
					// still processed.
					XCDBLog.error(CLASSNAME, METHODNAME, "{0}",e);
				}
			}
		}
		
		//---- ---- ----
		return arrayList;
	}

	/**
	 * Beanクラスからからパラメータを解析して INSERT文を作成する
	 * @param dataBeanList
	 * @param tableName
	 * @param excludeColumn
	 * @param conn
	 * @return ExecuteContext
	 * @see ExecuteContext
	 * @see #createUpdateSQL(DataAccessBean[], String, String[], Connection)
	 * @throws SQLException
	 */
	public static ExecuteContext createInsertSQL(DataAccessBean[] dataBeanList ,String tableName ,String[] excludeColumn ,Connection conn) throws SQLException{
		final String		METHODNAME="createInsertSQL";
		ExecuteContext exeCtx =new ExecuteContext();
		//===============================================
		
		Class<?> 			beanArrayClass=dataBeanList.getClass();
		// The getters come from the array's declared component type, not from the runtime class of
		// its elements, so a DataAccessBean[] holding subclasses yields none of the subclass
		// getters.
		Class<?>			beanClass	=beanArrayClass.getComponentType();
		BeanMap			beanMap=new BeanMap(beanClass);	//Insertの場合はbeanMapは１つ
		ArrayList<StatementParameters> stmtArray=new ArrayList<StatementParameters>();

		//---------------------------------------------------------------------------------------
		Method[] methodList=beanClass.getMethods();

		for(int i=0;i<methodList.length;i++){
			Method 		method=methodList[i];

			String 		methodName=method.getName();
			// The whole name is lower-cased before the prefix test, giving the same keys as the
			// setter scan in createDataBean: getUserId gives "userid".
			methodName=methodName.toLowerCase();

			if(methodName.indexOf("get")==0){

				String 		paramName=methodName.substring(3);
				
				Class[] 	paramsClass=method.getParameterTypes(); 
				
				// Only getters with no parameters are mapped, which leaves out
				// getStringValue(String).
				if(paramsClass.length==0){
					
					Class<?>	returnClass=method.getReturnType();
										
					if(returnClass !=null){
						EnumParamType enumType=getType(returnClass);
						beanMap.setMethod(paramName, method);
						beanMap.setType(paramName, enumType);
					}
				
				}
			
			}
		}
		//---------------------------------------------------------------------------------------
		//通常用に最新のメタ情報を使用してValueセットする
		StringBuilder  sqlSb	=new StringBuilder();
		StringBuilder  columnSb	=new StringBuilder();
		StringBuilder  dataSb	=new StringBuilder();
			
		try{
		
			DatabaseMetaData dmd = conn.getMetaData();
			// Columns come from the driver's metadata for tableName with every column name
			// accepted; their order sets both the SQL column order and the order in which values
			// are read.
			ResultSet rs=dmd.getColumns(null, null, tableName, "%");
			
			ArrayList<String>	columnArray=new ArrayList<String>();
			int count=0;
			while(rs.next()){
				String columnName=rs.getString("COLUMN_NAME");
				String typeName=rs.getString("TYPE_NAME");
				String methodName=columnName.toLowerCase();
				


				//----------------------------------------------------------------
				boolean  isExclude=false;
				// Exclusion compares the lower-cased column name before underscores are removed,
				// so an entry "Created_At" excludes created_at but "CreatedAt" does not; a null
				// array excludes nothing.
				for(int i=0;excludeColumn !=null && i<excludeColumn.length;i++){
					String cn=excludeColumn[i];
					cn=cn.toLowerCase();
					if(methodName.equals(cn)){isExclude=true;}
				}
				if(isExclude){continue;}
				//----------------------------------------------------------------
				//Column名から_を抜いてgetterとマッチング
				methodName=methodName.replaceAll("_", "");
				

				Method method=beanMap.getMethod(methodName);
				// Columns with no matching getter are left out of both the SQL and the parameters.
				if(method==null){continue;}
				columnArray.add(columnName);
				
				String stmtName	=columnName.toUpperCase();
				// The placeholder is the column name upper-cased inside {: and }, e.g. {:USER_ID};
				// the same upper-cased name is the key handed to StatementParameters below, which
				// ties each value to its placeholder.
				String sqlColumnName="{:" + stmtName + "}";
				
				//---- ---- ---- sql ---- ---- ----
				//insert into table(col1,col2...)values (:param1,param2....)の場合----------------------------
					if(count!=0){columnSb.append(",");}
					// A comma precedes every entry after the first and each entry ends with a
					// newline; for columns ID and NAME of table T the final text is "insert into
					// T(\nID\n,NAME\n) values (\n{:ID}\n,{:NAME}\n)".
					if(count!=0){dataSb.append(",");}
					columnSb.append(columnName + "\n");
					// Columns whose driver type name is exactly "jsonb" get their placeholder
					// wrapped in a jsonb(...) call in the SQL.
					if("jsonb".equals(typeName)){
						dataSb.append("jsonb(" + sqlColumnName + ")\n");
					}else{
					dataSb.append(sqlColumnName + "\n");
					}
				count++;
			}
			rs.close();
			
			//カラムがとれたのでカラム順にフィールドの値を取得・・・・・・・・・・・・・・・
			for(int i=0;i<dataBeanList.length;i++){
				DataAccessBean	dataBean=dataBeanList[i];
				
				// One StatementParameters per bean, in array order, each filled in the column
				// order recorded in columnArray.
				StatementParameters stmtParams=new StatementParameters();

				for(int j=0;j<columnArray.size();j++){
					String columnName=columnArray.get(j);
					String stmtName	=columnName.toUpperCase();
					
					String 		methodName=columnName.toLowerCase();
					methodName=methodName.replaceAll("_", "");
					
					//Methodとそのタイプ取得
					Method method=beanMap.getMethod(methodName);
					EnumParamType methodType=beanMap.getType(methodName);
					// The getter is found here because columnArray holds only columns that passed
					// the getter check above; primitive results come back boxed.
					Object  result=method.invoke(dataBean);
					//PreparedStatementのset時の型指定にBigDecimalを使用します．
					if(methodType==EnumParamType.TYPE_STRING){
						String value =(String)result;
						stmtParams.setString(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_INT){
						Integer value =(Integer)result;
						stmtParams.setInt(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_LONG){
						Long value =(Long)result;
						stmtParams.setLong(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_FLOAT){
						Float fvalue =(Float)result;
						// A float goes through its decimal text, so 0.1f becomes 0.1 rather than
						// the binary expansion 0.100000001490116119384765625 that new
						// BigDecimal(double) would give.
						BigDecimal value = new BigDecimal(fvalue.toString());
						stmtParams.setBigDecimal(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_DOUBLE){
						Double dvalue =(Double)result;
						// BigDecimal.valueOf goes through Double.toString, so 0.1 also stays 0.1.
						BigDecimal value = BigDecimal.valueOf(dvalue);
						stmtParams.setBigDecimal(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_BIGDECIMAL){
						BigDecimal value =(BigDecimal)result;
						stmtParams.setBigDecimal(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_DATE){
						Date value =(Date)result;
						stmtParams.setDate(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_SQLDATE){
						java.sql.Date value =(java.sql.Date )result;
						stmtParams.setDate(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_TIME){
						Time value =(Time)result;
						stmtParams.setTime(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_TIMESTAMP){
						Timestamp value =(Timestamp)result;
						stmtParams.setTimestamp(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_BOOLEAN){
						// A getter whose return type has no kind adds no parameter for its column,
						// while the column still appears in the SQL.
						stmtParams.setBoolean(stmtName, (Boolean)result);
					}
				}
				stmtArray.add(stmtParams);
			}

		}catch(Exception ex){
			XCDBLog.error(CLASSNAME, METHODNAME, "{0}",ex);
			// SQLExceptions pass through as they are; reflection, cast and other failures are
			// wrapped, each after being logged.
			throw (ex instanceof SQLException) ? (SQLException)ex : new SQLException(ex);
		}		

		// The text is assembled only after every bean was read, so an error above leaves no
		// statement at all.
		sqlSb.append("insert into " + tableName + "(\n");
		sqlSb.append(columnSb);
		sqlSb.append(") values (\n");
		sqlSb.append(dataSb);
		sqlSb.append(")");

		exeCtx.sql	=sqlSb.toString();
		exeCtx.stmtArray=stmtArray;
		
		return  exeCtx;
	}
	
	/**
	 * Beanクラスからからパラメータを解析して UPDATE文を作成する
	 * <br>Where句にはテーブルの行を一意に識別するカラムを使用する．
	 * @param dataBeanList
	 * @param tableName
	 * @param excludeColumn
	 * @param conn
	 * @return ExecuteContext
	 * @see ExecuteContext
	 * @see #createInsertSQL(DataAccessBean[], String, String[], Connection)
	 * @throws SQLException
	 */
	public static ExecuteContext createUpdateSQL(DataAccessBean[] dataBeanList ,String tableName ,String[] excludeColumn ,Connection conn) throws SQLException{
		final String		METHODNAME="createUpdateSQL";
		ExecuteContext exeCtx =new ExecuteContext();
		//===============================================
		
		Class<?> 			beanArrayClass=dataBeanList.getClass();
		Class<?>			beanClass	=beanArrayClass.getComponentType();
		// Keys and kinds are built exactly as in createInsertSQL, from lower-cased getter names
		// without the prefix.
		BeanMap			beanMap=new BeanMap(beanClass);
		ArrayList<StatementParameters> stmtArray=new ArrayList<StatementParameters>();

		//---------------------------------------------------------------------------------------
		Method[] methodList=beanClass.getMethods();

		for(int i=0;i<methodList.length;i++){
			Method 		method=methodList[i];

			String 		methodName=method.getName();
			methodName=methodName.toLowerCase();
			
			if(methodName.indexOf("get")==0){

				String 		paramName=methodName.substring(3);
				
				Class[] 	paramsClass=method.getParameterTypes();
				if(paramsClass.length==0){
					
					Class<?>	returnClass=method.getReturnType();
					if(returnClass !=null){
						EnumParamType enumType=getType(returnClass);
						beanMap.setMethod(paramName, method);
						beanMap.setType(paramName, enumType);
					}
				
				}
			
			}
		}
		//---------------------------------------------------------------------------------------
		//PK用のWhere句
		//カラムのメタ情報を使用
		StringBuilder  sqlSb	=new StringBuilder();
		StringBuilder  columnSb	=new StringBuilder();
		StringBuilder  dataSb	=new StringBuilder();
		StringBuilder  whereSb	=new StringBuilder();
			
		try{
			ResultSet rs=null;
			DatabaseMetaData dmd =null;
			try{
				dmd = conn.getMetaData();
				// Key columns come from the driver's best row identifier for tableName; scope 1 is
				// DatabaseMetaData.bestRowTransaction and true accepts nullable columns.
				rs=dmd.getBestRowIdentifier(null, null, tableName, 1,true);
				
				int count=0;
				while(rs.next()){
				  String columnName=rs.getString("COLUMN_NAME");
					String stmtName	=columnName.toUpperCase();
					String sqlColumnName="{:" + stmtName + "}";
					
					if(count>0)		{whereSb.append(" and ");}
					// Conditions are joined with and, e.g. ID and SUB_NO give "ID={:ID}\n and
					// SUB_NO={:SUB_NO}\n"; they reuse the {:NAME} placeholders of the SET list, so
					// their values come from the same per-bean parameters filled below.
					whereSb.append(columnName + "=" + sqlColumnName + "\n");
					count++;
				}
			}finally{
				// Closes the key result set even when reading it fails, before rs is reused for
				// the column query.
				if(rs !=null){rs.close();}
			}
			//通常用に最新のメタ情報を使用してValueセットする
			dmd = conn.getMetaData();
			rs=dmd.getColumns(null, null, tableName, "%");
			
			ArrayList<String>	columnArray=new ArrayList<String>();
			int count=0;
			while(rs.next()){
				String columnName	=rs.getString("COLUMN_NAME");
				String typeName=rs.getString("TYPE_NAME");
				String methodName=columnName.toLowerCase();
				

				//----------------------------------------------------------------
				boolean  isExclude=false;
				for(int i=0;excludeColumn !=null && i<excludeColumn.length;i++){
					String cn=excludeColumn[i];
					cn=cn.toLowerCase();
					if(methodName.equals(cn)){isExclude=true;}
				}
				
				// Same exclusion rule as for INSERT: lower-cased names compared before underscores
				// are removed.
				if(isExclude){continue;}
				//----------------------------------------------------------------
				
				//Column名から_を抜いてgetterとマッチング
				methodName=methodName.replaceAll("_", "");
				
				Method method=beanMap.getMethod(methodName);
				if(method==null){continue;}
				columnArray.add(columnName);
				
				String stmtName	=columnName.toUpperCase();
				String sqlColumnName="{:" + stmtName + "}";
				

				//---- ---- ---- sql ---- ---- ----
				//update table set col1=:param1,col2=:param2....の場合----------------------------
				if(count!=0){columnSb.append(",");}
				if(count!=0){dataSb.append(",");}
				columnSb.append(columnName + "\n");
				// SET entries read col={:COL}, or col=jsonb({:COL}) for jsonb columns, with a
				// comma before each entry after the first.
				if("jsonb".equals(typeName)){
				dataSb.append(columnName + "=jsonb(" + sqlColumnName + ")\n");
				}else{
				dataSb.append(columnName + "=" + sqlColumnName + "\n");
				}
				count++;
			}
			rs.close();


			//カラムがとれたのでカラム順にフィールドの値を取得・・・・・・・・・・・・・・・
			for(int i=0;i<dataBeanList.length;i++){
				DataAccessBean	dataBean=dataBeanList[i];
				
				StatementParameters stmtParams=new StatementParameters();

				for(int j=0;j<columnArray.size();j++){
					String columnName=columnArray.get(j);
					String stmtName	=columnName.toUpperCase();
					
					String 		methodName=columnName.toLowerCase();
					methodName=methodName.replaceAll("_", "");
					//Methodとそのタイプ取得
					Method method=beanMap.getMethod(methodName);
					EnumParamType methodType=beanMap.getType(methodName);
					
					// Values are read in columnArray order with the same conversions as in
					// createInsertSQL, float and double bound as BigDecimal.
					Object  result=method.invoke(dataBean);
					
					if(methodType==EnumParamType.TYPE_STRING){
						String value =(String)result;
						stmtParams.setString(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_INT){
						Integer value =(Integer)result;
						stmtParams.setInt(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_LONG){
						Long value =(Long)result;
						stmtParams.setLong(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_FLOAT){
						Float fvalue =(Float)result;
						BigDecimal value = new BigDecimal(fvalue.toString());
						stmtParams.setBigDecimal(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_DOUBLE){
						Double dvalue =(Double)result;
						BigDecimal value = BigDecimal.valueOf(dvalue);
						stmtParams.setBigDecimal(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_BIGDECIMAL){
						BigDecimal value =(BigDecimal)result;
						stmtParams.setBigDecimal(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_DATE){
						Date value =(Date)result;
						stmtParams.setDate(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_SQLDATE){
						java.sql.Date value =(java.sql.Date )result;
						stmtParams.setDate(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_TIME){
						Time value =(Time)result;
						stmtParams.setTime(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_TIMESTAMP){
						Timestamp value =(Timestamp)result;
						stmtParams.setTimestamp(stmtName, value);
					}else if(methodType==EnumParamType.TYPE_BOOLEAN){
						stmtParams.setBoolean(stmtName, (Boolean)result);
					}
				}
				stmtArray.add(stmtParams);
			}
				
		
		}catch(Exception ex){
			XCDBLog.error(CLASSNAME, METHODNAME, "{0}",ex);
			throw (ex instanceof SQLException) ? (SQLException)ex : new SQLException(ex);
		}
		
		// For key column ID and columns ID, NAME of table T the text is "update T
		// set\nID={:ID}\n,NAME={:NAME}\nwhere\nID={:ID}\n;".
		sqlSb.append("update " + tableName + " set\n");
		sqlSb.append(dataSb);
		sqlSb.append("where\n");
		sqlSb.append(whereSb);
		sqlSb.append(";");
		
		exeCtx.sql	=sqlSb.toString();
		exeCtx.stmtArray=stmtArray;
		
		return  exeCtx;
	}
	
	/**
	 * フィールドに対応するSQLタイプをEnumで返却
	 * @param type テーブルのカラムに対応するBeanのフィールドタイプ
	 * @return {@link EnumParamType} 対応するタイプがない場合はnull
	 */
	private static EnumParamType getType(Class<?> type){
		
		// Classes are compared by identity, so only the exact listed classes match and a subclass,
		// e.g. of BigDecimal, gives null; Time, java.sql.Date and Timestamp each get their own
		// kind although all extend java.util.Date.
		if(type==String		.class){return EnumParamType.TYPE_STRING;}
		if(type==long			.class || type==Long.class){return EnumParamType.TYPE_LONG;}
		if(type==int			.class || type==Integer.class){return EnumParamType.TYPE_INT;}
		if(type==float			.class || type==Float.class){return EnumParamType.TYPE_FLOAT;}
		if(type==double		.class || type==Double.class){return EnumParamType.TYPE_DOUBLE;}
		if(type==BigDecimal		.class){return EnumParamType.TYPE_BIGDECIMAL;}
		if(type==boolean		.class || type==Boolean.class){return EnumParamType.TYPE_BOOLEAN;}
		if(type==Time			.class){return EnumParamType.TYPE_TIME;}
		if(type==Date			.class){return EnumParamType.TYPE_DATE;}
		if(type==java.sql.Date	.class){return EnumParamType.TYPE_SQLDATE;}
		if(type==Timestamp		.class){return EnumParamType.TYPE_TIMESTAMP;}
		
		// Any other class, such as the Class returned by getClass, yields null, leaving that key
		// mapped to a method but with no kind.
		return null;
	}
}
