/*
 * Builds SQL text from fragments that are added in order and kept only when the parameters they
 * name are present. Lines from add always appear, addIf lines are filtered by sql against a
 * StatementParameters, and lines registered through addGroupParamIf are stored per group and field
 * and expanded by groupSQL. Each emitted fragment goes through the same three steps in order:
 * blocks for the configured DBM name are unwrapped, other DBM blocks are removed, then {and}/{or}
 * markers are kept or dropped depending on whether the text built so far already ends in a
 * connector. getParam lists placeholder names in line order, skipping sort-only lines.
 */
package jp.co.sysarex.database.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sysarex.common.XCAppManager;

public class SQLStringBuffer{

	/**
	 * Fragments in the order they were added; sql and getParam walk it front to back.
	 */
	private ArrayList<SQLLine> bufferArray = new ArrayList<SQLLine>();
	/**
	 * Group name to field name to the fragments registered for that field, read by groupSQL.
	 */
	private HashMap<String,HashMap<String,ArrayList<SQLFieldLine>>> groupMap = new HashMap<String,HashMap<String,ArrayList<SQLFieldLine>>>();

	private static class ValueArrayList{
		private ArrayList<String> array = new ArrayList<String>();
		public void add(String name){
			array.add(name);
		}
		public String get(int index) {
			return array.get(index);
		}
		public int size() {
			return array.size();
		}
	}

	/**
	 * One fragment; a null valueArray marks a line that sql emits unconditionally, while a
	 * non-null one lists the parameter names the line needs.
	 */
	private static class SQLLine{
		public String sql = null;
		public ValueArrayList valueArray = null;
		public boolean isSortOnlyLine = false;
	}
	/**
	 * Group fragment: valueArray holds {:name} placeholders checked against field values,
	 * extValueArray holds {::name} placeholders checked against statement parameters, and
	 * isOrGenerateLine relaxes the valueArray check from all-present to any-present.
	 */
	static class SQLFieldLine extends SQLLine{
		public ValueArrayList extValueArray = null;
		public boolean isOrGenerateLine = false;
	};


	public void add(String sql){
		SQLLine bean = new SQLLine();
		bean.sql = sql;
		bean.valueArray = null;
		this.bufferArray.add(bean);
	}

	/**
	 * A sort-only line is skipped by getParam always, and by sql when isSortSql is true.
	 */
	public void add(String sql,boolean isSortOnlyLine){
		SQLLine bean = new SQLLine();
		bean.sql = sql;
		bean.isSortOnlyLine = isSortOnlyLine;
		bean.valueArray = null;
		this.bufferArray.add(bean);
	}
	/**
	 * The parsed placeholder list makes this line conditional in sql; with no placeholders the
	 * list is empty and the line is always emitted.
	 */
	public void addIf(String sql){
		SQLLine bean = new SQLLine();
		bean.sql = sql;
		bean.valueArray = this.parse(sql);
		this.bufferArray.add(bean);
	}

	/**
	 * The condition comes from the placeholders of paramSql, while sql is emitted as written.
	 */
	public void addIf(String sql,String paramSql){
		SQLLine bean = new SQLLine();
		bean.sql = sql;
		bean.valueArray = this.parse(paramSql);
		this.bufferArray.add(bean);
	}

	public void addGroupParamIf(String groupName,String sql){
		this.addGroupParamIf(groupName, null, sql,sql);
	}

	public void addGroupParamIf(String groupName,String fieldName,String sql){
		this.addGroupParamIf(groupName,fieldName, sql,sql);
	}
	public void addGroupParamIf(String groupName,String fieldName,String sql,String paramSql){
		this.addGroupParamIf(groupName,fieldName, sql,paramSql,false);
	}

	/**
	 * When fieldName is null the fragment is filed under its first placeholder whose name does not
	 * end in .OP, e.g. with {:a.OP} and {:a.val} it goes under a.val. Fragments for the same group
	 * and field accumulate in call order.
	 */
	public void addGroupParamIf(String groupName,String fieldName,String sql,String paramSql,boolean isOrGenerateLine){

		SQLFieldLine bean = this.parseGroup(sql,paramSql);
		bean.isOrGenerateLine = isOrGenerateLine;
		if(fieldName == null){
			for(int i = 0;i < bean.valueArray.size();i++){
				//move next index when OP field
				if(!bean.valueArray.get(i).matches(".*?\\.OP")){
					fieldName = bean.valueArray.get(i);
					break;
				}
			}
		}

		HashMap<String,ArrayList<SQLFieldLine>> fieldMap = this.groupMap.get(groupName);
		if(fieldMap == null){
			fieldMap = new HashMap<String,ArrayList<SQLFieldLine>>();
			this.groupMap.put(groupName, fieldMap);
		}
		ArrayList<SQLFieldLine> sqlArray = fieldMap.get(fieldName);
		if(sqlArray == null){
			sqlArray = new ArrayList<SQLFieldLine>();
			fieldMap.put(fieldName, sqlArray);
		}
		sqlArray.add(bean);

	}

	/**
	 * Collects names inside {:...} placeholders in order of appearance by stripping the
	 * two-character opener and the closing brace, e.g. "a = {:id} and b = {:nm}" gives id, nm; the
	 * lazy match stops at the first closing brace.
	 */
	public ValueArrayList parse(String sql){

		Pattern p = Pattern.compile("\\{:.*?\\}");
		Matcher m = p.matcher(sql);


		ValueArrayList bean = new ValueArrayList();
		while (m.find()) {
			String paramStr = m.group();
			paramStr = paramStr.substring(2,paramStr.length() - 1);
			bean.add(paramStr);
		}

		return bean;

	}

	/**
	 * Same scan as parse, but a name that itself starts with a colon (written {::name}) goes to
	 * extValueArray without that colon. Either list is left null when it would be empty, so later
	 * null checks mean no placeholders of that kind.
	 */
	private SQLFieldLine parseGroup(String baseSQL,String paramSql){

		Pattern p = Pattern.compile("\\{:.*?\\}");
		Matcher m = p.matcher(paramSql);

		SQLFieldLine bean = new SQLFieldLine();

		ValueArrayList valueArray = new ValueArrayList();
		ValueArrayList extValueArray = new ValueArrayList();
		while (m.find()) {
			String paramStr = m.group();
			paramStr = paramStr.substring(2,paramStr.length() - 1);
			if(paramStr.length() > 0 && paramStr.charAt(0) == ':'){
				extValueArray.add(paramStr.substring(1));
			}else{
				valueArray.add(paramStr);
			}
		}

		if(valueArray.size() > 0){
			bean.valueArray = valueArray;
		}
		if(extValueArray.size() > 0){
			bean.extValueArray = extValueArray;
		}
		bean.sql = baseSQL;

		return bean;

	}


	//================================================
	//method : sql
	//================================================
	public String sql(StatementParameters params){
		return this.sql(params,false);
	}




	//==========================================
	//getParam
	//==========================================
	public String[] getParam(StatementParameters params){
		// Names are collected from every non-sort line whether or not sql would emit it, so the
		// result lists all placeholders in line order, duplicates included.
		ArrayList<String> paramNameList = new ArrayList<String>();
		for(int i = 0;i < this.bufferArray.size();i++){
			SQLLine bean = this.bufferArray.get(i);
			if(bean.isSortOnlyLine){
				continue;
			}
			if(bean.valueArray != null && this.bufferArray.size() > 0){
				ValueArrayList valueArray = bean.valueArray;
				for(int j = 0;j < valueArray.size();j++){
					paramNameList.add(valueArray.get(j));
				}
			}else{
				ValueArrayList valueArray = parse(bean.sql);
				for(int j = 0;j < valueArray.size();j++){
					String paramName = valueArray.get(j);
					paramNameList.add(paramName);
				}
			}
		}
		return paramNameList.toArray(new String[0]);

	}

	//================================================
	//method : sql
	//================================================
	public String sql(StatementParameters params,boolean isSortSql){
		// Each line decides whether to keep its {and}/{or} from the text accumulated before it, so
		// dropping an earlier line can change the connectors of later ones.
		StringBuffer dest = new StringBuffer();

		for(int i = 0;i < this.bufferArray.size();i++){
			SQLLine bean = this.bufferArray.get(i);
			if(isSortSql == true && bean.isSortOnlyLine == true){
				continue;
			}
			if(bean.valueArray != null && this.bufferArray.size() > 0){
				ValueArrayList valueArray = bean.valueArray;
				boolean existValue = true;
				for(int j = 0;j < valueArray.size();j++){
					String paramName = valueArray.get(j);
					// Only the part before :: is looked up, so a placeholder such as grp::field
					// resolves to the parameter grp; a missing parameter or one with a null value
					// (setNull, a null date) drops the whole line.
					StatementParameters.StatementParameter param = params.getParameter(paramName.split("::")[0]);
					if(param == null || param.value == null){
						existValue = false;
					}else if(param.value instanceof FindGroupManager){
						// A group parameter keeps the line only if it yields group SQL for this
						// placeholder.
						if(((FindGroupManager)param.value).getGroupSQL(this,params,paramName) == null){
							existValue = false;
						}
					}
				}
				if(!existValue){
					continue;
				}
			}
			String groupSQL = bean.sql;
			groupSQL = this.getDBMReplase(groupSQL);
			groupSQL = this.clearDBMReplase(groupSQL);
			groupSQL = this.getKakkoReplase(groupSQL,isSqlAppand(dest.toString()));
			dest.append(groupSQL);
		}

		return dest.toString();

	}

	/**
	 * Builds the text for one field of a group from values supplied by the caller; every emitted
	 * line after the first is prefixed with nestIndent.
	 */
	String groupSQL(String groupName,String fieldName,HashMap<String,Object> fieldValues,StatementParameters params,String nestIndent){
		StringBuffer dest = new StringBuffer();
		int lineCount = 0;

		HashMap<String,ArrayList<SQLFieldLine>> fieldMap = this.groupMap.get(groupName);
		ArrayList<SQLFieldLine> sqlArray = fieldMap.get(fieldName);

		if(sqlArray != null){

			for(int i = 0;i < sqlArray.size();i++){
				SQLFieldLine bean = sqlArray.get(i);
				String   sql = bean.sql;
				boolean haveRecord = true;
				boolean isOrGenerateLine = bean.isOrGenerateLine;
				ValueArrayList valueArray = bean.valueArray;
				//{:value} or generate
				if(bean.valueArray != null){
					for(int j = 0;j < valueArray.size();j++){
						String paramName = valueArray.get(j);
						Object value = fieldValues.get(paramName);
						// OR line: kept when any listed value is non-null; the loop stops at the
						// first one found and fails only when the last is reached still null.
						// Otherwise every value must be non-null.
						if(isOrGenerateLine){
							if(value != null){
								break;
							}else{
								if(j + 1 >= valueArray.size()){
									haveRecord = false;
								}

							}
						}else{
							if(value == null){
								haveRecord = false;
								break;
							}
						}
					}
				}


				//{::extValue}
				ValueArrayList extValueArray = bean.extValueArray;

				// Each {::name} must name a statement parameter with a non-null value that is not
				// itself a group.
				if(bean.extValueArray != null){
					for(int j = 0;j < extValueArray.size();j++){
						String paramName = extValueArray.get(j);
						StatementParameters.StatementParameter param = params.getParameter(paramName);
						if(param == null || param.value == null){
							haveRecord = false;
						}else if(param.value instanceof FindGroupManager){
							haveRecord = false;
						}
					}
				}

				if(haveRecord == true){
					String sqlOnCount = dest.toString();
					if(lineCount != 0){
						sql = nestIndent + sql;
					}
					sql = this.getDBMReplase(sql);
					sql = this.clearDBMReplase(sql);
					// The empty check is needed because isSqlAppand("") finds none of its keywords
					// and returns true, which would keep a leading {and}/{or}.
					sql = this.getKakkoReplase(sql,sqlOnCount.equals("") ? false : isSqlAppand(sqlOnCount));
					dest.append(sql);
					lineCount++;
				}

			}

		}

		return dest.toString();
	}

	//================================================
	//method : getDBMReplase
	//================================================
	public String getDBMReplase(String sql){


		// Unwraps blocks written for the configured DBM name and lower-cases their content, e.g.
		// with name PG, "{PG:LIMIT 10}" becomes "limit 10"; with no name configured the text is
		// returned unchanged and clearDBMReplase then removes every such block.
		XCAppManager appMng = XCAppManager.getInstance();
		String dbmName = appMng.getAppConfig("database.dbmName");

		if(dbmName == null || dbmName.length() == 0 ){
			return sql;
		}

		Pattern p = Pattern.compile("\\{" + dbmName + ":.*?\\}");
		Matcher m = p.matcher(sql);
		StringBuffer dest = new StringBuffer();
		while (m.find()) {
			String paramStr = m.group();
			paramStr = paramStr.substring(2 + dbmName.length(), paramStr.length() - 1); //{CC01:
			paramStr = paramStr.toLowerCase();
			m.appendReplacement(dest, paramStr);

		}
		m.appendTail(dest);
		return dest.toString();

	}
	//================================================
	//method : clearDBMReplase
	//================================================
	public String clearDBMReplase(String sql){

		// Removes each remaining {prefix:text} block with an alphanumeric prefix, which after
		// getDBMReplase leaves only the active DBM's text; {:name} placeholders and {and}/{or}
		// have no such prefix and survive.
		Pattern p = Pattern.compile("\\{[A-Za-z0-9]+?:.+?\\}");
		Matcher m = p.matcher(sql);
		StringBuffer dest = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(dest, "");
		}
		m.appendTail(dest);
		return dest.toString();
	}
	//================================================
	//method : getKakkoReplase
	//================================================
	public String getKakkoReplase(String sql,boolean isSqlLoop){
		// Only {and} and {or} are rewritten; other brace groups are not passed to
		// appendReplacement, so the next replacement or appendTail copies them unchanged.
		Pattern p = Pattern.compile("\\{.*?\\}");
		Matcher m = p.matcher(sql);
		StringBuffer dest = new StringBuffer();
		while (m.find()) {
			String paramStr = m.group();

			paramStr = paramStr.substring(1, paramStr.length() - 1);
			if("and".equals(paramStr)){
				m.appendReplacement(dest, isSqlLoop ? "and" : "");
			}else if("or".equals(paramStr)){
				m.appendReplacement(dest, isSqlLoop ? "or" : "");
			}
		}
		m.appendTail(dest);
		return dest.toString();

	}


	/**
	 * Returns false when the text after the last occurrence of any of where, (, and, or, = is only
	 * spaces and line breaks, meaning the SQL already ends in a connector, e.g. "... where " gives
	 * false and "... where a = 1" gives true. The search is case-sensitive and also matches inside
	 * longer words.
	 */
	protected static boolean isSqlAppand(String sql){
		String where = "where";
		String[] fieldNames = {where,"(","and","or","="};
		for(int i = 0;i < fieldNames.length;i++){
			String fieldName = fieldNames[i];
			int st = sql.lastIndexOf(fieldName);
			if(st != -1){
				String lastString = sql.substring(
						st + fieldName.length());
				if(isSqlEmpty(lastString)){
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Null, empty, or made only of spaces, newlines and carriage returns counts as empty; tabs do
	 * not.
	 */
	protected static boolean isSqlEmpty(String str){
		String[] ignoreChar = new String[]{" ","\n","\r"};
		if(str == null || "".equals(str)){
			return true;
		}
		for(int i = 0;i < str.length();i++){
			String s = str.substring(i,i + 1);
			boolean ans = false;
			for(int j = 0;j < ignoreChar.length;j++){
				if(ignoreChar[j].equals(s)){
					ans = true;
					break;
				}
			}
			if(ans == false){
				return false;
			}
		}
		return true;
	}

}
