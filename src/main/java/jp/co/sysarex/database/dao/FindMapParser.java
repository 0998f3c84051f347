/*
 * Turns a nested map of search conditions, such as one read from JSON, into a tree of
 * find-parameter objects. The key names and operator regexes are settable fields that start null;
 * setDefault fills them all, and any operator pattern left null never matches.
 * createFindGroupParam starts parseStatementGroup at depth 0, which builds an OR or AND group from
 * the statement list and recurses into items that carry their own list. Other items go through
 * parseStatement, to a field group or to parseStatementParam for a single condition. The instance
 * holds only these settings, so one configured parser can serve many calls.
 */
package jp.co.sysarex.database.dao;

import java.util.List;
import java.util.Map;

import jp.co.sysarex.database.exception.XCDBException;

/**
 * 
 *
 * <pre>
 * 使用例:
 * {"fieldKey:"fieldA","fieldValue":{
 *   "logicOperator":"AND",
 *   "statement":[
 *	 {
 *	   "key":"fieldA",
 *	   "operator":"Eq",
 *	   "value":"10"
 *	 },
 *	 {
 *	   "key":"fieldB",
 *	   "operator":"<",
 *	   "value":"aaa"
 *	 }
 *    ]
 *  }}
 * 	</pre>
 */
public class FindMapParser {
	/**
	 * Map keys looked up in each input map; the key, operator and value names are used without a
	 * null check, so they should be set before parsing.
	 */
	private String logicOperatorName = null;
	private String statementName = null;
	private String statementKeyName = null;
	private String statementOperatorName = null;
	private String statementValueName = null;
	private String statementFieldKeyName = null;
	private String statementFieldValueName = null;

	/**
	 * Regexes tested with String.matches, so the whole operator string must match; for example
	 * "not in" does not match "(?i)in".
	 */
	private String andOperator = null;
	private String orOperator = null;
	private String eqOperator = null;
	private String neOperator = null;
	private String leOperator = null;
	private String ltOperator = null;
	private String gtOperator = null;
	private String geOperator = null;
	private String likeOperator = null;
	private String notLikeOperator = null;
	private String containsOperator = null;
	private String notContainsOperator = null;
	private String inOperator = null;
	private String notInOperator = null;
	private String nullOperator = null;
	private String notNullOperator = null;

	/**
	 * Depth limit for nested groups; with 50, group depths 0 to 49 are accepted and a group at
	 * depth 49 may not contain another.
	 */
	private int maxNestCnt = 50;

	/**
	 * デフォルトの設定値をセットする
	 */
	public void setDefault() {
		// Gives the key names of the usage example in the class comment; call this, or the
		// setters, before parsing.
		this.setLogicOperatorName("logicOperator");
		this.setStatementName("statement");
		this.setStatementKeyName("key");
		this.setStatementOperatorName("operator");
		this.setStatementValueName("value");
		this.setStatementFieldKeyName("fieldKey");
		this.setStatementFieldValueName("fieldValue");
		// Case-insensitive, so "AND", "and" and "&&" all select an AND group.
		this.setAndOperator("(?i)and|&&");
		this.setOrOperator("(?i)or|\\|\\|");
		this.setEqOperator("(?i)=|eq");
		this.setNeOperator("(?i)<>|!=|ne");
		this.setLeOperator("(?i)<=|le");
		this.setLtOperator("(?i)<|lt");
		this.setGtOperator("(?i)>|gt");
		this.setGeOperator("(?i)>=|ge");
		this.setLikeOperator("(?i)like");
		// "not like" cannot be taken by the "like" pattern, since matches needs the whole string
		// to match.
		this.setNotLikeOperator("(?i)not like");
		this.setContainsOperator("(?i)contains");
		this.setNotContainsOperator("(?i)not contains");
		this.setInOperator("(?i)in");
		this.setNotInOperator("(?i)not in");
		this.setNullOperator("(?i)is null");
		this.setNotNullOperator("(?i)is not null");
	}

	/**
	 * 論理演算子名称を取得する
	 * 
	 * @return 論理演算子名称
	 */
	public String getLogicOperatorName() {
		return logicOperatorName;
	}

	/**
	 * 論理演算子名称をセットする
	 * 
	 * @param logicOperatorName
	 *            論理演算子名称
	 */
	public void setLogicOperatorName(String logicOperatorName) {
		this.logicOperatorName = logicOperatorName;
	}

	/**
	 * 配列名称を取得する
	 * 
	 * @return 配列名称
	 */
	public String getStatementName() {
		return statementName;
	}

	/**
	 * 配列名称をセットする
	 * 
	 * @param statementName
	 *            配列名称
	 */
	public void setStatementName(String statementName) {
		this.statementName = statementName;
	}

	/**
	 * key名称を取得する
	 * 
	 * @return key名称
	 */
	public String getStatementKeyName() {
		return statementKeyName;
	}

	/**
	 * key名称をセットする
	 * 
	 * @param statementKeyName
	 *            key名称
	 */
	public void setStatementKeyName(String statementKeyName) {
		this.statementKeyName = statementKeyName;
	}

	/**
	 * operator名称を取得する
	 * 
	 * @return operator名称
	 */
	public String getStatementOperatorName() {
		return statementOperatorName;
	}

	/**
	 * operator名称をセットする
	 * 
	 * @param statementOperatorName
	 *            operator名称
	 */
	public void setStatementOperatorName(String statementOperatorName) {
		this.statementOperatorName = statementOperatorName;
	}

	/**
	 * 値名称を取得する
	 * 
	 * @return 値名称
	 */
	public String getStatementValueName() {
		return statementValueName;
	}

	/**
	 * 値名称をセットする
	 * 
	 * @param statementValueName
	 *            値名称
	 */
	public void setStatementValueName(String statementValueName) {
		this.statementValueName = statementValueName;
	}

	/**
	 * グループのfieldKey名称を取得する
	 * 
	 * @return グループのfieldKey名称
	 */
	public String getStatementFieldKeyName() {
		return statementFieldKeyName;
	}

	/**
	 * グループのfieldKey名称をセットする
	 * 
	 * @param statementFieldKeyName
	 *            グループのfieldKey名称
	 */
	public void setStatementFieldKeyName(String statementFieldKeyName) {
		this.statementFieldKeyName = statementFieldKeyName;
	}

	/**
	 * グループのfieldValue名称を取得する
	 * 
	 * @return グループのfieldValue名称
	 */
	public String getStatementFieldValueName() {
		return statementFieldValueName;
	}

	/**
	 * グループのfieldValue名称をセットする
	 * 
	 * @param statementFieldValueName
	 *            グループのfieldValue名称
	 */
	public void setStatementFieldValueName(String statementFieldValueName) {
		this.statementFieldValueName = statementFieldValueName;
	}

	/**
	 * ステートメントを解析する
	 * 
	 * @param statementMap
	 *            ステートメント
	 * @return 検索条件
	 * @throws XCDBException
	 */
	@SuppressWarnings("unchecked")
	protected FindParamBase parseStatement(Map<String, Object> statementMap)
			throws XCDBException {
		String fieldKey = null;
		Object fieldObj = null;
		if (statementFieldKeyName != null) {
			// The cast throws ClassCastException when fieldKey holds something other than a
			// String.
			fieldKey = (String) statementMap.get(statementFieldKeyName);
		}
		if (statementFieldValueName != null) {
			fieldObj = statementMap.get(statementFieldValueName);
		}

		FindParamBase param = null;
		// A field group is built only when both the fieldKey and the fieldValue entries are
		// present; otherwise the whole map is read as one condition.
		if (fieldObj != null && fieldKey != null) {
			FindFieldParam fldParam = new FindFieldParam(fieldKey);
			// fieldValue may be a list of condition maps or a single map; both add their
			// conditions to the same FindFieldParam.
			if (fieldObj instanceof List<?>) {
				List<Map<String, Object>> listObj = (List<Map<String, Object>>) fieldObj;
				// An empty list is rejected as a syntax error instead of yielding an empty field
				// group.
				if (listObj.size() <= 0) {
					throw new XCDBException(
							XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX,
							"パラメータ不正");
				}
				for (Map<String, Object> statementValueMap : listObj) {
					FindUnitParam p = parseStatementParam(statementValueMap);
					fldParam.add(p);
				}
			} else {
				FindUnitParam p = parseStatementParam((Map<String, Object>) fieldObj);
				fldParam.add(p);
			}
			param = fldParam;
		} else {
			param = parseStatementParam(statementMap);
		}
		return param;
	}

	/**
	 * ステートメントのパラメータを解析する
	 * 
	 * @param statementMap
	 *            ステートメントのパラメータ
	 * @return SQLを構成する要素
	 * @throws XCDBException
	 */
	protected FindUnitParam parseStatementParam(Map<String, Object> statementMap)
			throws XCDBException {
		// Returns null, not an exception, when key or operator is missing or when no pattern
		// matches the operator.
		String key = (String) statementMap.get(statementKeyName);
		String op = (String) statementMap.get(statementOperatorName);
		Object value = statementMap.get(statementValueName);

		FindUnitParam param = null;
		// With a value present, every operator is tried; the order matters only for custom
		// patterns that match the same text.
		if (value != null && op != null && key != null) {
			if (eqOperator != null && op.matches(eqOperator)) {
				param = new FindEqualParam(key, value);
			} else if (leOperator != null && op.matches(leOperator)) {
				// Each comparison puts the value in its own constructor slot: le in the 2nd, lt
				// the 3rd, gt the 4th and ge the 5th; for example
				// {"key":"fieldB","operator":"<","value":"aaa"} becomes FindRangeParam("fieldB",
				// null, "aaa", null, null).
				param = new FindRangeParam(key, value, null, null, null);
			} else if (ltOperator != null && op.matches(ltOperator)) {
				param = new FindRangeParam(key, null, value, null, null);
			} else if (gtOperator != null && op.matches(gtOperator)) {
				param = new FindRangeParam(key, null, null, value, null);
			} else if (geOperator != null && op.matches(geOperator)) {
				param = new FindRangeParam(key, null, null, null, value);
			} else if (inOperator != null && op.matches(inOperator)) {
				param = new FindListParam(key, value);
			} else if (nullOperator != null && op.matches(nullOperator)) {
				param = new FindNullParam(key);
			} else if (likeOperator != null && op.matches(likeOperator)) {
				// Like and contains get value.toString(), so a non-string value is passed as its
				// text form.
				param = new FindLikeParam(key, value.toString());
			} else if (containsOperator != null && op.matches(containsOperator)) {
				param = FindLikeParam.FindContainsParam(key, value.toString());
			} else if (neOperator != null && op.matches(neOperator)) {
				// Negated operators build the positive parameter and then set its NOT flag.
				FindUnitParam p = new FindEqualParam(key, value);
				p.setNot(true);
				param = p;
			} else if (notInOperator != null && op.matches(notInOperator)) {
				FindUnitParam p = new FindListParam(key, value);
				p.setNot(true);
				param = p;
			} else if (notNullOperator != null && op.matches(notNullOperator)) {
				FindUnitParam p = new FindNullParam(key);
				p.setNot(true);
				param = p;
			} else if (notLikeOperator != null && op.matches(notLikeOperator)) {
				FindUnitParam p = new FindLikeParam(key, value.toString());
				p.setNot(true);
				param = p;
			} else if (notContainsOperator != null
					&& op.matches(notContainsOperator)) {
				FindUnitParam p = FindLikeParam.FindContainsParam(key,
						value.toString());
				p.setNot(true);
				param = p;
			}
		} else if (op != null && key != null) {
			if (nullOperator != null && op.matches(nullOperator)) {
				param = new FindNullParam(key);
			} else if (notNullOperator != null && op.matches(notNullOperator)) {
				FindUnitParam p = new FindNullParam(key);
				p.setNot(true);
				param = p;
			}
		}
		return param;
	}

	/**
	 * ステートメントのグループを解析する
	 * 
	 * @param statementGroupMap
	 *            ステートメントのグループ
	 * @param nestCnt
	 *            ネスト数
	 * @return SQLを構成する要素
	 * @throws XCDBException
	 */
	@SuppressWarnings("unchecked")
	protected FindGroupParam parseStatementGroup(
			Map<String, Object> statementGroupMap, int nestCnt)
			throws XCDBException {
		Object stObj = statementGroupMap.get(statementName);
		FindGroupParam grp = null;
		// A statement entry that is missing or not a List falls to the else branch, which treats
		// the whole map as one condition.
		if (stObj != null && stObj instanceof List<?>) {
			List<Map<String, Object>> listObj = (List<Map<String, Object>>) stObj;
			// An empty statement list is a syntax error.
			if (listObj.size() <= 0) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX,
						"パラメータ不正");
			}
			String logOp = (String) statementGroupMap.get(logicOperatorName);
			if (logOp == null) {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX,
						"パラメータの指定が正しくありません。");
			}
			// OR is tested before AND, so a logic operator matching both patterns builds an OR
			// group.
			if (orOperator != null && logOp.matches(orOperator)) {
				grp = new FindOrParam();
			} else if (andOperator != null && logOp.matches(andOperator)) {
				grp = new FindAndParam();
			} else {
				throw new XCDBException(
						XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX,
						"パラメータの指定が正しくありません。");
			}
			// Items without their own statement entry are single conditions, and null results are
			// dropped; items with one are nested groups.
			for (Map<String, Object> statementValueMap : listObj) {
				FindParamBase param = null;
				if (statementValueMap.get(statementName) == null) {
					param = parseStatement(statementValueMap);
					if (param != null) {
						grp.addParam(param);
					}
				} else {
					// For example, with maxNestCnt 50, a group at depth 49 that holds a nested
					// group throws, since 50 <= 49 + 1.
					if (maxNestCnt <= nestCnt + 1) {
						throw new XCDBException(
								XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX);
					}
					FindGroupParam grpParam = parseStatementGroup(
							statementValueMap, nestCnt + 1);
					grp.addParam(grpParam);
				}

			}
		} else {
			// A map with no statement list is wrapped in an AND group holding its one condition,
			// or left empty when parseStatement returns null.
			grp = new FindAndParam();
			FindParamBase param = parseStatement(statementGroupMap);
			if (param != null) {
				grp.addParam(param);
			}
		}
		return grp;
	}

	/**
	 * 検索条件を生成する
	 * 
	 * @param findMap
	 *            条件
	 * @return 検索条件
	 * @throws Exception
	 */
	public final FindGroupParam createFindGroupParam(
			Map<String, Object> findMap) throws Exception {
		// Entry point; the top-level map is a group at depth 0, and syntax errors surface as
		// XCDBException.
		return parseStatementGroup(findMap, 0);
	}

	/**
	 * 等しいのオペレータ指定を返す
	 * 
	 * @return 等しいのオペレータ指定
	 */
	public String getEqOperator() {
		return eqOperator;
	}

	/**
	 * 等しいのオペレータ指定をセットする。 例：(?i)=|eq
	 * 
	 * @param eqOperator
	 *            等しいのオペレータ指定
	 */
	public void setEqOperator(String eqOperator) {
		// Passing null disables this operator, since every branch checks for null before matching.
		this.eqOperator = eqOperator;
	}

	/**
	 * 等しくないのオペレータ指定を返す
	 * 
	 * @return 等しくないのオペレータ指定
	 */
	public String getNeOperator() {
		return neOperator;
	}

	/**
	 * 等しくないのオペレータ指定をセットする。 例：(?i)<>|!=|ne
	 * 
	 * @param neOperator
	 *            等しくないのオペレータ指定
	 */
	public void setNeOperator(String neOperator) {
		this.neOperator = neOperator;
	}

	/**
	 * 以下のオペレータ指定を返す
	 * 
	 * @return 以下のオペレータ指定
	 */
	public String getLeOperator() {
		return leOperator;
	}

	/**
	 * 以下のオペレータ指定をセットする。 例：(?i)<=|le
	 * 
	 * @param leOperator
	 *            以下のオペレータ指定
	 */
	public void setLeOperator(String leOperator) {
		this.leOperator = leOperator;
	}

	/**
	 * 未満のオペレータ指定を返す
	 * 
	 * @return 未満のオペレータ指定
	 */
	public String getLtOperator() {
		return ltOperator;
	}

	/**
	 * 未満のオペレータ指定をセットする。 例：(?i)<|lt
	 * 
	 * @param ltOperator
	 *            未満のオペレータ指定
	 */
	public void setLtOperator(String ltOperator) {
		this.ltOperator = ltOperator;
	}

	/**
	 * 上回るのオペレータ指定を返す
	 * 
	 * @return 上回るのオペレータ指定
	 */
	public String getGtOperator() {
		return gtOperator;
	}

	/**
	 * 上回るのオペレータ指定をセットする。 例：(?i)>|gt
	 * 
	 * @param gtOperator
	 *            上回るのオペレータ指定
	 */
	public void setGtOperator(String gtOperator) {
		this.gtOperator = gtOperator;
	}

	/**
	 * 以上のオペレータ指定を返す
	 * 
	 * @return 以上のオペレータ指定
	 */
	public String getGeOperator() {
		return geOperator;
	}

	/**
	 * 以上のオペレータ指定をセットする。 例：(?i)>=|ge
	 * 
	 * @param geOperator
	 *            以上のオペレータ指定
	 */
	public void setGeOperator(String geOperator) {
		this.geOperator = geOperator;
	}

	/**
	 * いずれかのオペレータ指定を返す
	 * 
	 * @return いずれかのオペレータ指定
	 */
	public String getInOperator() {
		return inOperator;
	}

	/**
	 * いずれかのオペレータ指定をセットする。 例：(?i)in
	 * 
	 * @param inOperator
	 *            いずれかのオペレータ指定
	 */
	public void setInOperator(String inOperator) {
		this.inOperator = inOperator;
	}

	/**
	 * いずれかでないグループのオペレータ指定を返す
	 * 
	 * @return いずれかでないグループのオペレータ指定
	 */
	public String getNotInOperator() {
		return notInOperator;
	}

	/**
	 * いずれかでないグループのオペレータ指定をセットする。 例：(?i)not in
	 * 
	 * @param notInOperator
	 *            いずれかでないグループのオペレータ指定
	 */
	public void setNotInOperator(String notInOperator) {
		this.notInOperator = notInOperator;
	}

	/**
	 * like文のオペレータ指定を返す
	 * 
	 * @return like文のオペレータ指定
	 */
	public String getLikeOperator() {
		return likeOperator;
	}

	/**
	 * like文のオペレータ指定をセットする。 like文を使用するパラメータが可変のため、valueの指定値はlike演算子に合わせて設定すること！！<br>
	 * 例：(?i)like
	 * 
	 * @param likeOperator
	 *            like文のオペレータ指定
	 */
	public void setLikeOperator(String likeOperator) {
		this.likeOperator = likeOperator;
	}

	/**
	 * like文でないオペレータ指定を返す
	 * 
	 * @return like文でないオペレータ指定
	 */
	public String getNotLikeOperator() {
		return notLikeOperator;
	}

	/**
	 * like文でないオペレータ指定をセットする。 like文を使用するパラメータが可変のため、valueの指定値はlike演算子に合わせて設定すること！！<br>
	 * 例：(?i)not like
	 * 
	 * @param notLikeOperator
	 *            like文でないオペレータ指定
	 */
	public void setNotLikeOperator(String notLikeOperator) {
		this.notLikeOperator = notLikeOperator;
	}

	/**
	 * Contains and not-contains build their parameters through FindLikeParam.FindContainsParam,
	 * with the value's text form.
	 */
	public String getContainsOperator() {
		return containsOperator;
	}

	public void setContainsOperator(String containsOperator) {
		this.containsOperator = containsOperator;
	}

	public String getNotContainsOperator() {
		return notContainsOperator;
	}

	public void setNotContainsOperator(String notContainsOperator) {
		this.notContainsOperator = notContainsOperator;
	}

	/**
	 * nullのオペレータ指定を返す
	 * 
	 * @return nullのオペレータ指定
	 */
	public String getNullOperator() {
		return nullOperator;
	}

	/**
	 * nullのオペレータ指定をセットする。 例：(?i)is null
	 * 
	 * @param nullOperator
	 *            nullのオペレータ指定
	 */
	public void setNullOperator(String nullOperator) {
		this.nullOperator = nullOperator;
	}

	/**
	 * null以外のオペレータ指定を返す
	 * 
	 * @return null以外のオペレータ指定
	 */
	public String getNotNullOperator() {
		return notNullOperator;
	}

	/**
	 * null以外のオペレータ指定をセットする。 例：(?i)is not null
	 * 
	 * @param notNullOperator
	 */
	public void setNotNullOperator(String notNullOperator) {
		this.notNullOperator = notNullOperator;
	}

	/**
	 * and（かつ）のオペレータ指定を返す
	 * 
	 * @return and（かつ）のオペレータ指定
	 */
	public String getAndOperator() {
		return andOperator;
	}

	/**
	 * and（かつ）のオペレータ指定をセットする。 例：(?i)AND|&&
	 * 
	 * @param andOperator
	 *            and（かつ）のオペレータ指定
	 */
	public void setAndOperator(String andOperator) {
		this.andOperator = andOperator;
	}

	/**
	 * or（または）のオペレータ指定を返す
	 * 
	 * @return or（または）のオペレータ指定
	 */
	public String getOrOperator() {
		return orOperator;
	}

	/**
	 * or（または）のオペレータ指定をセットする。 例：(?i)OR
	 * 
	 * @param orOperator
	 *            or（または）のオペレータ指定
	 */
	public void setOrOperator(String orOperator) {
		// The default set by setDefault also accepts "||", escaped in the regex as \|\|.
		this.orOperator = orOperator;
	}

	/**
	 * 入力パラメータ解析の最大ネスト数を取得する
	 * 
	 * @return 最大ネスト数
	 */
	public int getMaxNestCnt() {
		return maxNestCnt;
	}

	/**
	 * 入力パラメータ解析の最大ネスト数をセットする
	 * 
	 * @param maxNestCnt
	 *            最大ネスト数
	 */
	public void setMaxNestCnt(int maxNestCnt) {
		// A value of 1 allows only the top-level group: any nested group throws, since 1 <= 0 + 1.
		this.maxNestCnt = maxNestCnt;
	}
}
