/*
 * Turns SQL text with {:name} placeholders into JDBC "?" form, then binds values from a
 * StatementParameters to a PreparedStatement. The constructor scans placeholders left to right and
 * numbers each from 1 in a StatementMap. It widens array parameters into a "?,?,?" list and
 * splices in SQL from a FindGroupManager for group parameters. For a "name::TYPE" placeholder it
 * converts the value and hands the result to params under the full name with its suffix.
 * setParameters walks the maps in the same order, looks each one up by that full name and keeps a
 * running offset, because one placeholder may have produced several or no "?" marks. The parser
 * must therefore be built before setParameters runs, with the same params.
 */
package jp.co.sysarex.database.dao;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sysarex.common.XCAppManager;
import jp.co.sysarex.common.util.SerialUtil;
import jp.co.sysarex.database.XCDBLog;
import jp.co.sysarex.database.dao.StatementParameters.EnumType;
import jp.co.sysarex.database.dao.StatementParameters.StatementParameter;
import jp.co.sysarex.database.exception.XCDBException;

/**
 * SQLに対するパラメータのセット処理を行います。<br>
 * このクラスはSQL中のパラメータを変換し、Statementに対するパラメータセットを行います。<br>
 */
public class StatementParser {
	/**
	 * プレースホルダと項目のマッピングクラスです。
	 */
	public static class StatementMap {
		/** プレースホルダのインデックス */
		private int id = 0;
		/** プレースホルダの名称を表します。*/
		private String name = null;
		/**
		 * プレースホルダのインデックスと名称を設定して、StatementMapインスタンスを構築します。
		 * @param id プレースホルダのインデックス
		 * @param name プレースホルダの名称
		 */
		public StatementMap(int id, String name) {
			// id is the 1-based position of the placeholder among all matches in the text; it does
			// not count the extra "?" marks that arrays or groups add.
			this.id = id;
			this.name = name;
		}
		/**
		 * プレースホルダのインデックスを取得します。
		 * @return プレースホルダのインデックス
		 */
		public int getId() {
			// The value is only a base index; setParameters adds its running offset to get the
			// real JDBC parameter index.
			return id;
		}
		/**
		 * プレースホルダの項目名を取得します。
		 * @return プレースホルダの項目名
		 */
		public String getName() {
			return name;
		}
	}
	/** クラス名 */
	private static String CLASSNAME = StatementParser.class.getName();
	/** プレースホルダとステートメントのマッピング情報 */
	private StatementMap[] statementMaps = null;
	/** プレースホルダ化されていないSQL文を表します。	 */
	private String baseSQL = null;
	/** プレースホルダ化されたSQL文を表します。	 */
	private String sql = null;
	/**
	 * プレースホルダを含むSQL文と、値が設定されたパラメータを渡してStatementParserのインスタンスを構築します。
	 * 構築後、プレースホルダ化されたSQLを取得することができます。
	 * {:ID}の形式で記述されたプレースホルダは、?に置き換えられます。<br>
	 * @param sql プレースホルダを含むSQL文
	 * @param params 指定のSQLにマッピングされるパラメータ群
	 * @exception XCDBException 型変換やグループの解析に失敗した場合に発生します。
	 */
	public StatementParser(String sql , StatementParameters params) throws XCDBException {
		// Passing a null SQLStringBuffer means any TYPE_GROUP parameter met while parsing throws
		// ERR_DB_SQL_SYNTAX.
		this(sql , null , params);
	}
	/**
	 * プレースホルダを含むSQL文と、値が設定されたパラメータを渡してStatementParserのインスタンスを構築します。
	 * 構築後、プレースホルダ化されたSQLを取得することができます。
	 * @param sqlb SQL文を解析するためのSQLStringBufferのインスタンスです。
	 * @param params 指定のSQLにマッピングされるパラメータ群
	 * @exception XCDBException 型変換やグループの解析に失敗した場合に発生します。
	 */
	public StatementParser(SQLStringBuffer sqlb ,StatementParameters params) throws XCDBException {
		// The buffer first renders its SQL text from params, and the same buffer is kept for
		// expanding group placeholders in that text.
		this(sqlb.sql(params) , sqlb , params);
	}
	/**
	 * プレースホルダを含むSQL文と、値が設定されたパラメータを渡してStatementParserのインスタンスを構築します。
	 * 構築後、プレースホルダ化されたSQLを取得することができます。
	 * @param sql プレースホルダを含むSQL文
	 * @param sqlb パラメータ構成用のSQL文を構成するSQLStringBufferの情報を表します。
	 * @param params 指定のSQLにマッピングされるパラメータ群
	 * @exception XCDBException 型変換やグループの解析に失敗した場合に発生します。
	 */
	public StatementParser( String sql , SQLStringBuffer sqlb, StatementParameters params) throws XCDBException {
		String METHODNAME = "StatementParser";
		XCDBLog.sqldebug(CLASSNAME , METHODNAME, "START");
		// Keeps the text before any placeholder is replaced, so getBaseSql can return it.
		this.baseSQL = sql;
		
		// The reluctant .*? stops at the first closing brace, so "{:a} = {:b}" gives two matches
		// instead of one running from "{:a" to "b}".
		Pattern pattern = Pattern.compile("\\{:.*?\\}");
	    Matcher matcher = pattern.matcher(sql);
	    // Matcher.appendReplacement and appendTail write the rebuilt SQL into this buffer piece by
	    // piece.
	    StringBuffer sb = new StringBuffer();
	    // i is raised before use, so the first placeholder gets id 1, matching JDBC's 1-based
	    // indexes.
	    int i = 0;
	    LinkedList<StatementMap> list = new LinkedList<StatementMap>();
	    while(matcher.find()) {
	    	//プレースホルダとIDのマッピングを行います。
	    	i++;
	    	String name = matcher.group();
	    	// Strips the two leading characters "{:" and the trailing "}", for example
	    	// "{:code::number}" becomes "code::number".
	    	name = name.substring(2 , name.length()-1);//{: }の分だけ、変換対象からはずします。
	    	StatementMap map = new StatementMap(i , name);
	    	list.addLast(map);
	    	// With no params, every placeholder becomes a single "?" and only the mapping is
	    	// recorded.
	    	if (params!=null){
	    		//set parameter
	    		String statementName = map.getName();
	    		String fieldName = null;
	    		String castType = null;
	    		// A "::" suffix asks for a cast, for example "birth::date" gives field "birth" and
	    		// cast type "DATE"; the raw value is fetched by the field name alone.
	    		if (statementName.indexOf("::")!=-1){
		    		String[] spt = statementName.split("::");
		    		fieldName = spt[0];
		    		castType = spt[1].toUpperCase();
	    		}
	    		else{
	    			fieldName = statementName;
	    		}
	    		StatementParameter param = params.getParameter(fieldName);
	    		if (param!=null){
		    		// Each array element needs its own "?", so the placeholder is first replaced
		    		// with a marker that is then found again in the buffer.
		    		if (param.type == EnumType.TYPE_ARRAY_INT || param.type == EnumType.TYPE_ARRAY_LONG || param.type == EnumType.TYPE_ARRAY_STRING){
		    			int length = Array.getLength(param.value);
		    			matcher.appendReplacement(sb, "##__ARRAY__##");
		    			// sb.indexOf finds the first marker in the whole buffer; the marker from
		    			// an earlier array was already replaced, so this finds the one just
		    			// appended.
		    			int spos = sb.indexOf("##__ARRAY__##");
		    			int epos = spos + "##__ARRAY__##".length();
		    			StringBuffer arraysb = new StringBuffer();
		    			// Builds one "?" per element joined by commas, for example length 3 gives
		    			// "?,?,?".
		    			for(int j = 0;j < length;j++){
		    				if (j!=0){
		    					arraysb.append(",");
		    				}
		    				arraysb.append("?");
		    			}
		    			// An empty array emits a subquery that returns no rows and contains no
		    			// "?", so "x in ({:ids})" stays valid and matches nothing; setParameters
		    			// balances this by moving its offset down by one.
		    			if (length == 0){
		    				arraysb = new StringBuffer();
		    				arraysb.append("select id from (values (" + (param.type == EnumType.TYPE_ARRAY_STRING ? "null" : "cast(null as bigint)") + ") ) as __tmp(id) where __tmp.id is not null");
		    			}
			    		sb.replace(spos, epos, arraysb.toString());
		    		}
		    		else if (param.type== EnumType.TYPE_GROUP){
		    			// A group can only be expanded through an SQLStringBuffer, so the
		    			// String-only constructor cannot handle it.
		    			if (sqlb == null){
		    	    		throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX , "グループの解析処理が実行できませんでした。");
		    			}
		    			FindGroupManager grpMng = (FindGroupManager)param.value;
		    			String groupSQL = grpMng.getGroupSQL(sqlb,params, name);
		    			// appendReplacement reads "$" and "\" in the replacement as group
		    			// references and escapes, so the group SQL text is inserted under those
		    			// rules.
		    			matcher.appendReplacement(sb, groupSQL);
		    		}
		    		else{
		    			// A plain value takes exactly one "?"; if there is no cast, it is bound
		    			// later as already stored in params.
		    			matcher.appendReplacement(sb, "?");
		    			if (castType!=null){
		    				Object value = param.value;
		    				try{
		    		    		// DATE accepts a BigDecimal serial number, any java.util.Date by
		    		    		// its milliseconds, or a String; any other type, or null, leaves
		    		    		// date null.
		    		    		if ("DATE".equals(castType)){
		    		    			java.sql.Date date = null;
		    		    			if (value!=null){
		        						if (value instanceof BigDecimal){
	        								date = new java.sql.Date(SerialUtil.serialToDate(new BigDecimal(value.toString())).getTime());
		        						}
		        						else if (value instanceof java.util.Date){
		        							date = new java.sql.Date(((java.util.Date)value).getTime());
		        						}
		        						else if (value instanceof java.lang.String){
		        									//シリアル変換を試してみる。
	        								try{
	        									// new BigDecimal throws NumberFormatException for
	        									// non-numeric text, which sends control to the
	        									// text-parsing fallback.
	        									date = new java.sql.Date(SerialUtil.serialToDate(new BigDecimal(value.toString())).getTime());
	        								}
	        								catch(Exception e){
		        								// Splits on "-", "/" and the 年月日 characters and uses
		        								// the first three parts, so "yyyy-MM-dd",
		        								// "yyyy/MM/dd" and "yyyy年MM月dd日" all become
		        								// "yyyy/MM/dd"; fewer than three parts throws and
		        								// becomes a cast error.
		        								String[] spt = value.toString().split("[-/年月日]");
		        								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		        								date = new java.sql.Date(sdf.parse(spt[0] + "/" +spt[1] + "/" + spt[2]).getTime());
	        								}		        										
		        						}
		    		    			}
		    		    			// The converted date is stored under the full placeholder
		    		    			// name, suffix included, which is the name setParameters looks
		    		    			// up.
		    		    			params.setDate(statementName, date);
		    		    		}
		    		    		else if ("TIME".equals(castType)){
		    		    			// TIME follows the same order as DATE: serial BigDecimal,
		    		    			// java.util.Date, then String tried as a serial first.
		    		    			java.sql.Time time = null;
		    		    			if (value!=null){
		        						if (value instanceof BigDecimal){
		        							time = SerialUtil.serialToTime(new BigDecimal(value.toString()));
		        						}
		        						else if (value instanceof java.util.Date){
		        							time = new java.sql.Time(((java.util.Date)value).getTime());
		        						}
		        						else if (value instanceof java.lang.String){
		        							//シリアル変換を試してみる。
	        								try{
	        									time = SerialUtil.serialToTime(new BigDecimal(value.toString()));
	        								}
	        								catch(Exception e){
		        								// Splits on ":" and the 時分秒 characters, so
		        								// "HH:mm:ss" and "HH時mm分ss秒" both become "HH:mm:ss".
		        								String[] spt = value.toString().split("[:時分秒]");
		        								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		        								time = new java.sql.Time(sdf.parse(spt[0] + ":" +spt[1] + ":" + spt[2]).getTime());
	        								}		        							
		        						}
		    		    			}
		    		    			params.setTime(statementName, time);
		    		    		}
		    		    		else if ("TIMESTAMP".equals(castType)){
		    		    			// TIMESTAMP turns a BigDecimal serial into a date-time rather
		    		    			// than a date or time of day.
		    		    			java.sql.Timestamp timestamp = null;
		    		    			if (value!=null){
		        						if (value instanceof BigDecimal){
		        							timestamp = new java.sql.Timestamp(SerialUtil.serialToDateTime(new BigDecimal(value.toString())).getTime());
		        						}
		        						else if (value instanceof java.util.Date){
		        							timestamp = new java.sql.Timestamp(((java.util.Date)value).getTime());
		        						}
		        						else if (value instanceof java.lang.String){
	        								try{
	        									//シリアル変換を試してみる。
	        									timestamp = new java.sql.Timestamp(SerialUtil.serialToDateTime(new BigDecimal(value.toString())).getTime());
	        								}
	        								catch(Exception e){
		        								// Text must hold a date part and a time part
		        								// separated by one space; without the time part,
		        								// sptDateTime[1] throws and the catch below reports
		        								// a cast error.
		        								String[] sptDateTime = value.toString().split(" ");
		        								String strDate = "";
		        								String strTime = "";
		        								String[] spt = sptDateTime[0].split("[-/年月日]");
		        								strDate = spt[0] + "/" +spt[1] + "/" + spt[2];
		        								 spt = sptDateTime[1].split("[:時分秒]");
		        								strTime = spt[0] + ":" +spt[1] + ":" + spt[2];
			        							SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			        							timestamp = new java.sql.Timestamp(sdf.parse(strDate + " " + strTime).getTime());
	        								}
		        						}
		    		    			}
	    		    				params.setTimestamp(statementName, timestamp);
		    		    		}
		    		    		else if ("NUMBER".equals(castType)){
		    		    			// A null value is recorded as null under the full name, so the
		    		    			// placeholder still finds an entry when binding.
		    		    			if (param.value == null){
		    		    				params.setNull(statementName);
		    		    			}
		    		    			else{
		    		    				// Goes through String.valueOf, so any value whose text is
		    		    				// numeric works, for example Integer 12 or String "12.50";
		    		    				// other text throws NumberFormatException, reported below
		    		    				// as a cast error.
		    		    				params.setBigDecimal(statementName, new BigDecimal(String.valueOf(param.value)));
		    		    			}
		    		    		}
		    		    		else if ("TEXT".equals(castType)){
		    		    			// Any non-null value is bound as its string form; null stays
		    		    			// null.
		    		    			params.setString(statementName, param.value == null ? null : String.valueOf(param.value));
		    		    		}
		    				}
		    				catch(Exception ex){
		    					// Any failure in the conversions above, including parse errors and
		    					// missing split parts, is reported as ERR_DB_SQL_CAST with the
		    					// placeholder name attached.
		    					XCDBException exception= new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_CAST , "項目[" + map.getName() + "]の型変換に失敗しました。",map.getName());
		    					throw exception;
		    				}
		    			}
		    		}
	    		}
	    		else{
	    			// An unknown field still gets one "?", and setParameters later throws when it
	    			// cannot find a value for it.
	    			matcher.appendReplacement(sb, "?");
	    		}
	    	}
	    	else{
	    		//set null
    			matcher.appendReplacement(sb, "?");
	    	}
	    }
	    // Copies the text after the last placeholder; without this the tail of the SQL would be
	    // lost.
	    matcher.appendTail(sb);
	    this.sql = sb.toString();
	    
	    // Moves the maps into an array in the order found, which is the order setParameters binds
	    // them.
	    this.statementMaps = new StatementMap[list.size()];
	    i = 0;
	    while(list.size() > 0){
	    	statementMaps[i] = list.removeFirst();
	    	i++;
	    }
		XCDBLog.sqldebug(CLASSNAME , METHODNAME, "END");
	}
	/**
	 * プレースホルダ化されたSQL文を取得します。
	 * @return プレースホルダ化されたSQL文を取得します。
	 */
	public String getSql(){
		return sql;
	}
	/**
	 * プレースホルダ化される前の SQL文を取得します。
	 * @return プレースホルダ化される前のSQL文を取得します。
	 */
	public String getBaseSql(){
		return baseSQL;
	}
	/**
	 * プレースホルダを含むSQL文中のプレースホルダのマッピング情報
	 * @return 解析対象のSQL文中のプレースホルダのマッピング情報を取得します。
	 */
	public StatementMap[] getStatementMaps(){
		return statementMaps;
	}
	/**
	 * プレースホルダに対するパラメータ値のセットを行います。
	 * @param preStmt プレースホルダ文に対して値のセットを行うプレースホルダ情報です。
	 * @param params プレースホルダに対応するパラメータです。
	 */
	public void setParameters(PreparedStatement preStmt , StatementParameters params) throws XCDBException{
		// The statement must have been prepared from getSql() of this instance, so the "?"
		// positions match the maps.
		String METHODNAME = "setParameters";
		XCDBLog.sqldebug(CLASSNAME , METHODNAME , "START");
		// offset counts the extra "?" marks, or missing ones for empty arrays, emitted by earlier
		// placeholders; each parameter is bound at id + offset.
		int offset = 0;
		
		// The setting is read once per call; only the value "1" turns on logging of each bound
		// value.
		String LOG_LEVEL = XCAppManager.getInstance().getAppConfig("log.sql.level");
		boolean isLogWrite = "1".equals(LOG_LEVEL);
		for(int i = 0;i < statementMaps.length;i++){
			StatementMap map = statementMaps[i];
			StatementParameter param = params.getParameter(map.getName());
			// Every placeholder must have a value, even one meant to be null; a missing one stops
			// binding with ERR_DB_SQL_SYNTAX.
			if (param==null){
				//ここに来たときは、パラメータの設定をして下さい。
				XCDBException exception= new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX , "項目[" + map.getName() + "]に値が設定されていません。",map.getName());
				throw exception;
			}
			
			try{
				if (param.type == EnumType.TYPE_INT){
					// The cast and intValue() need a non-null Integer; null throws
					// NullPointerException, which the final catch turns into an XCDBException.
					Integer intValue = (Integer)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setInt[" + (map.getId() + offset) + "]:" + param.name + " <- " + intValue.intValue());
					}
					preStmt.setInt(map.getId() + offset, intValue.intValue());
				}
				else if (param.type == EnumType.TYPE_LONG){
					Long longValue = (Long)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setLong[" + (map.getId() + offset) + "]:" + param.name + " <- " + longValue.longValue());
					}
					preStmt.setLong(map.getId() + offset, longValue.longValue());
				}
				else if (param.type == EnumType.TYPE_FLOAT){
					Float floatValue = (Float)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setLong[" + (map.getId() + offset) + "]:" + param.name + " <- " + floatValue.longValue());
					}
					preStmt.setFloat(map.getId() + offset, floatValue.floatValue());
				}
				else if (param.type == EnumType.TYPE_DOUBLE){
					Double doubleValue = (Double)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setLong[" + (map.getId() + offset) + "]:" + param.name + " <- " + doubleValue.longValue());
					}
					preStmt.setDouble(map.getId() + offset, doubleValue.doubleValue());
				}
				else if (param.type == EnumType.TYPE_STRING){
					String stringValue = (String)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "  setString[" + (map.getId() + offset) + "]:" + param.name + " <- " + stringValue);
					}
					preStmt.setString(map.getId() + offset, stringValue);
				}
				else if (param.type == EnumType.TYPE_JSONB){
					String stringValue = (String)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "  setJsonb[" + (map.getId() + offset) + "]:" + param.name + " <- " + stringValue);
					}
					// JSONB text is passed with Types.OTHER, so the driver sends the string
					// without fixing it as a character type.
					preStmt.setObject(map.getId() + offset, stringValue , java.sql.Types.OTHER);
				}
				else if (param.type == EnumType.TYPE_TIME){
					Time timeValue = (Time)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setTime[" + (map.getId() + offset) + "]:" + param.name + " <- " + timeValue);
					}
					preStmt.setTime(map.getId() + offset, timeValue);
				}
				else if (param.type == EnumType.TYPE_DATE){
					Date dateValue = (Date)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setDate[" + (map.getId() + offset) + "]:" + param.name + " <- " + dateValue);
					}
					preStmt.setDate(map.getId() + offset, dateValue);
				}
				else if (param.type == EnumType.TYPE_SQLDATE){
					Date dateValue = (Date)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setDate[" + (map.getId() + offset) + "]:" + param.name + " <- " + dateValue);
					}
					preStmt.setDate(map.getId() + offset, dateValue);
				}
				else if (param.type == EnumType.TYPE_TIMESTAMP){
					Timestamp timestampValue =  (Timestamp)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setTimestamp[" + (map.getId() + offset) + "]:" + param.name + " <- " + timestampValue);
					}
					preStmt.setTimestamp(map.getId() + offset, timestampValue);
				}
				else if (param.type == EnumType.TYPE_BIGDECIMAL){
					BigDecimal decimalValue = (BigDecimal)param.value;
					if (decimalValue != null){
						// Rebuilding from toPlainString drops a negative scale, for example 1E+3
						// (scale -3) becomes 1000 (scale 0) before binding.
						decimalValue = new BigDecimal(decimalValue.toPlainString());
					}
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setBigDecimal[" + (map.getId() + offset) + "]:" + param.name + " <- " + decimalValue);
					}
					preStmt.setBigDecimal(map.getId() + offset, decimalValue);
				}
				else if (param.type == EnumType.TYPE_BOOLEAN){
					Boolean boolValue = (Boolean)param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setBoolean[" + (map.getId() + offset) + "]:" + param.name + " <- " + boolValue);
					}
					// Unboxing for setBoolean needs a non-null Boolean; use TYPE_NULL for a null.
					preStmt.setBoolean(map.getId() + offset, boolValue);
				}
				else if (param.type == EnumType.TYPE_NULL){
					Object nullValue = param.value;
					if (isLogWrite){
						XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setNull[" + (map.getId() + offset) + "]:" + param.name + " <- " + nullValue);
					}
					// A null is bound through setObject with no SQL type given.
					preStmt.setObject(map.getId() + offset, null);
				}
				else if (param.type == EnumType.TYPE_ARRAY_INT){
					int[] intValueList = (int[])param.value;
					for(int j = 0;j < intValueList.length;j++){
						if (isLogWrite){
							XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setInt[" + map.getId() + "]:" + param.name + " <- " + intValueList);
						}
						// Elements fill consecutive indexes, for example three values at id 2 with
						// offset 0 go to 2, 3 and 4.
						preStmt.setInt(map.getId() + offset + j, intValueList[j]);
					}
					// Adds the extra marks, so in the example above offset becomes 2 and the next
					// placeholder (id 3) binds at 5; an empty array lowers offset by 1, matching
					// the subquery that has no "?".
					offset += (intValueList.length - 1);
				}
				else if (param.type == EnumType.TYPE_ARRAY_LONG){
					long[] longValueList = (long[])param.value;
					for(int j = 0;j < longValueList.length;j++){
						if (isLogWrite){
							XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setLongList[" + (map.getId() + offset + j) + "]:" + param.name + " <- " + longValueList);
						}
						preStmt.setLong(map.getId() + offset + j, longValueList[j]);
					}
					offset += (longValueList.length - 1);
				}
				else if (param.type == EnumType.TYPE_ARRAY_STRING){
					String[] stringValueList = (String[])param.value;
					for(int j = 0;j < stringValueList.length;j++){
						if (isLogWrite){
							XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setStringList[" + (map.getId() + offset + j) + "]:" + param.name + " <- " + stringValueList[j]);
						}
						preStmt.setString(map.getId() + offset + j, stringValueList[j]);
					}
					offset += (stringValueList.length-1);
				}
				else if (param.type== EnumType.TYPE_GROUP){
					FindGroupManager grpMng = (FindGroupManager)param.value;
					StatementParameter[] paramList = grpMng.getValueList();
					for(int j = 0;j < paramList.length;j++){
						StatementParameter groupParam = paramList[j];
						Object groupValue = groupParam.value;
						// nextId already includes the extra marks from earlier array members of
						// this group, because offset is raised inside the loop.
						int nextId = map.getId() + offset + j;
						// Only object arrays such as Integer[] or String[] pass this test;
						// primitive arrays fall through to the scalar checks.
						if (groupValue instanceof Object[]){
							int length = Array.getLength(groupValue);
							if (groupValue instanceof Integer[]){
								Integer[] listValue = (Integer[])groupValue;
								for(int k = 0;k < length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setInt(nextId + k, listValue[k]);
								}
							}
							if (groupValue instanceof Long[]){
								Long[] listValue = (Long[])groupValue;
								for(int k = 0;k < listValue.length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setLong(nextId + k, listValue[k]);
								}
							}
							if (groupValue instanceof Float[]){
								Float[] listValue = (Float[])groupValue;
								for(int k = 0;k < listValue.length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setFloat(nextId + k, listValue[k]);
								}
							}
							if (groupValue instanceof Double[]){
								Double[] listValue = (Double[])groupValue;
								for(int k = 0;k < listValue.length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setDouble(nextId + k, listValue[k]);
								}
							}
							if (groupValue instanceof String[]){
								String[] listValue = (String[])groupValue;
								for(int k = 0;k < listValue.length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setString(nextId + k, listValue[k]);
								}
							}
							if (groupValue instanceof BigDecimal[]){
								BigDecimal[] listValue = (BigDecimal[])groupValue;
								for(int k = 0;k < listValue.length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setBigDecimal(nextId + k, listValue[k]);
								}
							}
							if (groupValue instanceof Timestamp[]){
								Timestamp[] listValue = (Timestamp[])groupValue;
								for(int k = 0;k < listValue.length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setTimestamp(nextId + k, listValue[k]);
								}
							}
							if (groupValue instanceof Time[]){
								Time[] listValue = (Time[])groupValue;
								for(int k = 0;k < listValue.length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setTime(nextId + k, listValue[k]);
								}
							}
							if (groupValue instanceof java.sql.Date[]){
								java.sql.Date[] listValue = (java.sql.Date[])groupValue;
								for(int k = 0;k < listValue.length;k++){
									if (isLogWrite){
										XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId + k) + "]:" + param.name + "." + groupParam.name + " <- " + listValue[k].toString());
									}
									preStmt.setDate(nextId + k, listValue[k]);
								}
							}
							// For example values [a, b] at id 4 with b a three-element array: a
							// binds at 4, b at 5, 6 and 7, and offset rises by 2 here.
							if (length>1){
								offset+=(length-1);
							}
							// Skips the scalar checks, because the array's elements are already
							// bound.
							continue;
						}
						else{
							if (isLogWrite){
								XCDBLog.sqldebug(CLASSNAME , METHODNAME, "setGroupList[" + (nextId ) + "]:" + param.name + "." + groupParam.name + " <- " + groupValue.toString());
							}
						}
						// A scalar is bound by its runtime type; a value of none of the listed
						// types is not bound.
						if (groupValue instanceof Integer){
							preStmt.setInt(nextId, (Integer) groupValue);
						}
						if (groupValue instanceof Long){
							preStmt.setLong(nextId, (Long) groupValue);
						}
						if (groupValue instanceof Float){
							preStmt.setFloat(nextId, (Float) groupValue);
						}
						if (groupValue instanceof Double){
							preStmt.setDouble(nextId, (Double) groupValue);
						}
						if (groupValue instanceof String){
							preStmt.setString(nextId, (String) groupValue);
						}
						if (groupValue instanceof BigDecimal){
							preStmt.setBigDecimal(nextId, (BigDecimal) groupValue);
						}
						if (groupValue instanceof Timestamp){
							preStmt.setTimestamp(nextId, (Timestamp) groupValue);
						}
						if (groupValue instanceof Time){
							preStmt.setTime(nextId, (Time) groupValue);
						}
						if (groupValue instanceof java.sql.Date){
							preStmt.setDate(nextId, (java.sql.Date) groupValue);
						}
					}
					// Counts group members beyond the first; in the example above offset rises by
					// 1 more to 3, so the next placeholder (id 5) binds at 8.
					offset += (paramList.length - 1);
				}
				else if (param.type == EnumType.TYPE_NONE){
					
				}
			}
			catch(SQLException e){
				// Driver errors are logged and rethrown with the placeholder id, name and
				// parameter type.
				XCDBLog.error(CLASSNAME , METHODNAME, "{0}" , e);
				XCDBException exception = new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX , e , "SQLパラメータ設定エラー: id:" + map.getId() + " name:" + map.getName() + " type:" + param.type);
				throw exception;
			}
			catch(Exception e){
				// Other failures, such as a ClassCastException when the stored value does not
				// match its declared type, are rethrown with the loop number and placeholder
				// details.
				XCDBLog.error(CLASSNAME , METHODNAME, "{0}" , e);
				XCDBException exception = new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX , e , "予期せぬエラー: LoopNo:[" + i + "]" + "\n項目情報:" + map.getId() + "," + map.getName() + "\n" + e.getMessage());
				throw exception;
			}
		}
		XCDBLog.sqldebug(CLASSNAME , METHODNAME , "END");
	}

}
