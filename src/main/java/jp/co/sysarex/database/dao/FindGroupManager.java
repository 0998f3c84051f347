package jp.co.sysarex.database.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sysarex.database.XCDBLog;
import jp.co.sysarex.database.dao.StatementParameters.StatementParameter;
import jp.co.sysarex.database.exception.XCDBException;
import jp.co.sysarex.database.exception.XCDBException.XCEnumDBError;

/**
 * 複合条件を作成するためのクラス。
 * <p>
 * 絞り込み条件のANDやORを使った複合条件を作成します。<br>
 * 条件を構築することが目的で、実際のDB処理は行いません。
 * </p>
 */
public class FindGroupManager {
	/**
	 * 演算子
	 */
	public enum Operator {
		/**
		 * <pre>
		 * ＝
		 * </pre>
		 */
		EQ("=")

		/**
		 * <pre>
		 * ＞＝
		 * </pre>
		 */
		,GE(">=")

		/**
		 * <pre>
		 * ＜＝
		 * </pre>
		 */
		,LE("<=")

		/**
		 * <pre>
		 * ＞
		 * </pre>
		 */
		,GT(">")

		/**
		 * <pre>
		 * ＜
		 * </pre>
		 */
		,LT("<")

		/**
		 * <pre>
		 * ＜＞
		 * </pre>
		 */
		,NE("<>")

		/**
		 * <pre>
		 * is null
		 * </pre>
		 */
		,NULL("is null")

		/**
		 * <pre>
		 * is not null
		 * </pre>
		 */
		,NOT_NULL("is not null")

		/**
		 * <pre>
		 * contains
		 * </pre>
		 */
		,CONTAINS("contains")

		/**
		 * <pre>
		 * not contains
		 * </pre>
		 */
		,NOT_CONTAINS("not contains")

		/**
		 * <pre>
		 * front
		 * </pre>
		 */
		,FRONT("front")

		/**
		 * <pre>
		 * not front
		 * </pre>
		 */
		,NOT_FRONT("not front")

		/**
		 * <pre>
		 * back
		 * </pre>
		 */
		,BACK("back")

		/**
		 * <pre>
		 * not back
		 * </pre>
		 */
		,NOT_BACK("not back")

		/**
		 * <pre>
		 * like
		 * </pre>
		 */
		,LIKE("like")

		/**
		 * <pre>
		 * not like
		 * </pre>
		 */
		,NOT_LIKE("not like")

		/**
		 * <pre>
		 * in
		 * </pre>
		 */
		,IN("in")

		/**
		 * <pre>
		 * not in
		 * </pre>
		 */
		,NOT_IN("not in")

		;

		private String op;

		private Operator(String op) {
			this.op = op;
		}

		/**
		 * 演算子を取得します。
		 * @return 演算子
		 */
		public String getOp() {
			return this.op;
		}

		/**
		 * 演算子文字列をenumに変換します。
		 * @param op 演算子文字列
		 * @return 演算子文字列に一致するenum、一致しないときはnull
		 */
		public Operator toEnum(String op) {
			Operator[] list = values();
			for (int i=0; i<list.length; i++) {
				Operator enumObj = list[i];
				// The match is exact and case-sensitive. Unlike createParam, this neither trims
				// nor lower-cases and does not accept "!=". The result does not depend on which
				// constant the method is called on.
				if (op.equals(enumObj.getOp())) {
					return enumObj;
				}
			}
			return null;
		}
	};

	private static String CLASSNAME = FindGroupManager.class.getCanonicalName();
	private ArrayList<StatementParameter> paramArray = null;
	private FindGroupParam param = null;
	private String groupSQL = null;
	private boolean isCreateComplete = false;

	/**
	 * コンストラクタ
	 * @param param 複合条件に使うFindGroupParam
	 * @throws XCDBException nullが設定されたとき
	 */
	public FindGroupManager(FindGroupParam param) throws XCDBException {
		this.param = param;

		if (this.param==null) {
			throw new XCDBException(XCEnumDBError.ERR_DB_SQL_SYNTAX
				,"グループパラメータルートをnullに設定することはできません");
		}
	}

	/**
	 * FindAndParamで初期化されたFindGroupManagerを生成して返します。
	 * @return FindAndParamで初期化されたFindGroupManager
	 * @throws XCDBException 生成に失敗したとき
	 */
	public static FindGroupManager getFindAndManager() throws XCDBException {
		return new FindGroupManager(new FindAndParam());
	}

	/**
	 * FindOrParamで初期化されたFindGroupManagerを生成して返します。
	 * @return FindOrParamで初期化されたFindGroupManager
	 * @throws XCDBException 生成に失敗したとき
	 */
	public static FindGroupManager getFindOrManager() throws XCDBException {
		return new FindGroupManager(new FindOrParam());
	}

	/**
	 * 絞り込み条件を追加します。
	 * @param param フィールド名をセットした絞り込み用引数オブジェクト
	 * @return 絞り込み条件を追加したFindGroupManager
	 */
	public FindGroupManager addParam(FindParamBase param) {
		// Adding any condition invalidates the cached SQL and parameters. Changes made directly on
		// the object returned by getGroupParam() do not clear the flag.
		isCreateComplete = false;
		this.param.addParam(param);
		return this;
	}

	/**
	 * フィールド名、演算子、値から絞り込み条件を作成して追加します。
	 * <p>
	 * リストなどの配列をvalに設定した場合、()で囲まれた?が値の要素数に応じて出力されます。
	 * </p>
	 * @param fieldName フィールド名
	 * @param opStr 演算子文字列
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addParam(String fieldName, String opStr, Object val) throws Exception {
		isCreateComplete = false;
		this.param.addParam(fieldName, opStr, val);
		return this;
	}

	/**
	 * フィールド名、演算子、値から絞り込み条件を作成して追加します。
	 * <p>
	 * リストなどの配列をvalに設定した場合、()で囲まれた?が値の要素数に応じて出力されます。
	 * </p>
	 * @param field FindGroupFieldのenum定数
	 * @param opStr 演算子文字列
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addParam(FindGroupField field, String opStr, Object val) throws Exception {
		return addParam(field.getGroupFieldName(), opStr ,val);
	}

	/**
	 * フィールド名、演算子、値から絞り込み条件を作成して追加します。
	 * <p>
	 * リストなどの配列をvalに設定した場合、()で囲まれた?が値の要素数に応じて出力されます。
	 * </p>
	 * @param fieldName フィールド名
	 * @param op 演算子enum
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addParam(String fieldName, Operator op, Object val) throws Exception {
		return addParam(fieldName, op.getOp() ,val);
	}

	/**
	 * フィールド名、演算子、値から絞り込み条件を作成して追加します。
	 * <p>
	 * リストなどの配列をvalに設定した場合、()で囲まれた?が値の要素数に応じて出力されます。
	 * </p>
	 * @param field FindGroupFieldのenum定数
	 * @param op 演算子enum
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addParam(FindGroupField field, Operator op, Object val) throws Exception {
		return addParam(field.getGroupFieldName(), op ,val);
	}

	/**
	 * [=]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindEqual(FindGroupField field, Object val) throws Exception {
		return addParam(new FindEqualParam(field.getGroupFieldName() ,val));
	}

	/**
	 * [=]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindEqual(String fieldName, Object val) throws Exception {
		return addParam(new FindEqualParam(fieldName ,val));
	}

	/**
	 * [&lt;&gt;]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotEqual(FindGroupField field, Object val) throws Exception {
		FindEqualParam p = new FindEqualParam(field ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [&lt;&gt;]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotEqual(String fieldName, Object val) throws Exception {
		FindEqualParam p = new FindEqualParam(fieldName ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * 各演算子で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param leVal [&lt;=]で検索する絞り込み値
	 * @param ltVal [&lt;]で検索する絞り込み値
	 * @param gtVal [&gt;]で検索する絞り込み値
	 * @param geVal [&gt;=]で検索する絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindRange(FindGroupField field, Object leVal, Object ltVal, Object gtVal, Object geVal) throws Exception {
		return addParam(new FindRangeParam(field.getGroupFieldName() ,leVal, ltVal, gtVal, geVal));
	}

	/**
	 * 各演算子で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param leVal [&lt;=]で検索する絞り込み値
	 * @param ltVal [&lt;]で検索する絞り込み値
	 * @param gtVal [&gt;]で検索する絞り込み値
	 * @param geVal [&gt;=]で検索する絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindRange(String fieldName, Object leVal, Object ltVal, Object gtVal, Object geVal) throws Exception {
		return addParam(new FindRangeParam(fieldName ,leVal, ltVal, gtVal, geVal));
	}

	/**
	 * [like]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindLike(FindGroupField field, Object val) throws Exception {
		return addParam(new FindLikeParam(field.getGroupFieldName() ,val));
	}

	/**
	 * [like]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindLike(String fieldName, Object val) throws Exception {
		return addParam(new FindLikeParam(fieldName ,val));
	}

	/**
	 * [not like]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotLike(FindGroupField field, Object val) throws Exception {
		FindLikeParam p = new FindLikeParam(field ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [not like]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotLike(String fieldName, Object val) throws Exception {
		FindLikeParam p = new FindLikeParam(fieldName ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [front]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindFront(FindGroupField field, Object val) throws Exception {
		return addParam(FindLikeParam.FindFrontParam(field, val));
	}

	/**
	 * [front]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindFront(String fieldName, Object val) throws Exception {
		return addParam(FindLikeParam.FindFrontParam(fieldName, val));
	}

	/**
	 * [not front]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotFront(FindGroupField field, Object val) throws Exception {
		FindLikeParam p = FindLikeParam.FindFrontParam(field ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [not front]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotFront(String fieldName, Object val) throws Exception {
		FindLikeParam p = FindLikeParam.FindFrontParam(fieldName ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [back]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindBack(FindGroupField field, Object val) throws Exception {
		return addParam(FindLikeParam.FindBackParam(field, val));
	}

	/**
	 * [back]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindBack(String fieldName, Object val) throws Exception {
		return addParam(FindLikeParam.FindBackParam(fieldName, val));
	}

	/**
	 * [not back]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotBack(FindGroupField field, Object val) throws Exception {
		FindLikeParam p = FindLikeParam.FindBackParam(field ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [not back]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotBack(String fieldName, Object val) throws Exception {
		FindLikeParam p = FindLikeParam.FindBackParam(fieldName ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [contains]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindContains(FindGroupField field, Object val) throws Exception {
		return addParam(FindLikeParam.FindContainsParam(field, val));
	}

	/**
	 * [contains]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindContains(String fieldName, Object val) throws Exception {
		return addParam(FindLikeParam.FindContainsParam(fieldName, val));
	}

	/**
	 * [not contains]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotContains(FindGroupField field, Object val) throws Exception {
		FindLikeParam p = FindLikeParam.FindContainsParam(field ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [not contains]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param val 絞り込み値
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotContains(String fieldName, Object val) throws Exception {
		FindLikeParam p = FindLikeParam.FindContainsParam(fieldName ,val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [in]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param valList 絞り込み値のリスト
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindList(FindGroupField field, Object valList) throws Exception {
		return addParam(new FindListParam(field.getGroupFieldName() ,valList));
	}

	/**
	 * [in]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param valList 絞り込み値のリスト
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindList(String fieldName, Object valList) throws Exception {
		return addParam(new FindListParam(fieldName ,valList));
	}

	/**
	 * [not in]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @param valList 絞り込み値のリスト
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotList(FindGroupField field, Object valList) throws Exception {
		FindListParam p = new FindListParam(field ,valList);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [not in]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @param valList 絞り込み値のリスト
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotList(String fieldName, Object valList) throws Exception {
		FindListParam p = new FindListParam(fieldName ,valList);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [is null]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNull(FindGroupField field) throws Exception {
		return addParam(new FindNullParam(field.getGroupFieldName()));
	}

	/**
	 * [is null]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNull(String fieldName) throws Exception {
		return addParam(new FindNullParam(fieldName));
	}

	/**
	 * [is not null]で値を絞り込むFindUnitParamを追加します。
	 * @param field フィールド名
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotNull(FindGroupField field) throws Exception {
		FindNullParam p = new FindNullParam(field);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * [is not null]で値を絞り込むFindUnitParamを追加します。
	 * @param fieldName フィールド名
	 * @return 絞り込み条件を追加したFindGroupManager
	 * @throws Exception 絞り込み条件の作成に失敗したとき
	 */
	public FindGroupManager addFindNotNull(String fieldName) throws Exception {
		FindNullParam p = new FindNullParam(fieldName);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * 複合条件オブジェクトを取得します。
	 * @return FindGroupParam
	 */
	public FindGroupParam getGroupParam() {
		return param;
	}

	/**
	 * ANDやORでまとめて指定されたフィールド条件や複合条件とされるFindParamBaseを取得します。
	 * @return FindParamBaseの配列
	 */
	public FindParamBase[] getGroupParams() {
		return param.getGroupParams();
	}

	/**
	 * FindGroupParamが包括しているFindParamBaseの数を取得します。
	 * @return FindParamBaseの数
	 */
	public int size() {
		return param.size();
	}

	/**
	 * 複合条件のSQLを取得します。
	 * <p>
	 * まだcreateSQLされていない場合やcreateSQLに失敗している場合はnullを返します。<br>
	 * createSQLするにはgetGroupSQL(sqlb, params, groupName)を使用してください。
	 * </p>
	 * @return 複合条件のSQL
	 */
	public String getGroupSQL() {
		if (isCreateComplete) {
			return this.groupSQL;
		}
		return null;
	}

	/**
	 * groupNameで指定した複合条件のSQLを生成して取得します。
	 * <p>
	 * 既にSQLが生成されていれば、それを応答します。
	 * </p>
	 * @param sqlb SQLバッファオブジェクト
	 * @param params メインSQLの絞り込みパラメータオブジェクト
	 * @param groupName 複合条件名
	 * @return 複合条件SQL
	 */
	public String getGroupSQL(SQLStringBuffer sqlb, StatementParameters params, String groupName) {
		// Once the flag is set, the cached SQL is returned whatever sqlb, params or groupName are
		// passed. A different groupName does not regenerate it.
		if (!isCreateComplete) {
			groupSQL = createSQL(sqlb, params, groupName);
		}
		return groupSQL;
	}

	/**
	 * groupSQLを生成し終えているかどうかを取得します。
	 * @return groupSQLを生成し終えていているときはtrue、それ以外はfalse
	 */
	public boolean isCreateComplete() {
		return isCreateComplete;
	}

	/**
	 * SQL文字列を生成します。
	 * <p>
	 * 複合条件グループをgroupNameで指定したSQLをもとにSQL文に変換します。<br>
	 * 複合条件のSQL変換に失敗したときはエラーを出力してnullを返します。
	 * </p>
	 * @param sqlb SQLバッファオブジェクト
	 * @param params メインSQLの絞り込みパラメータオブジェクト
	 * @param groupName 複合条件名
	 * @return 複合条件SQL文字列
	 */
	private String createSQL(SQLStringBuffer sqlb, StatementParameters params, String groupName) {
		final String METHODNAME = "createSQL";

		HashMap<String ,Object> addFldMap = new HashMap<String ,Object>();
		ArrayList<StatementParameter> paramArray = new ArrayList<StatementParameter>();

		String sql = null;
		try {
			// Generation starts at depth 0 with an empty indent. Any exception, such as nesting
			// too deep, a field name ending in .OP or a failed template, is logged here and yields
			// null.
			sql = createSQL(sqlb, params, getGroupParam(), groupName, addFldMap, paramArray, "", 0);
		}catch (Exception e) {
			XCDBLog.sqlerror(CLASSNAME, METHODNAME, "{0}", e);
		}
		// When generation fails or no condition produced SQL, the bound parameters become an empty
		// list. This keeps getValueList from returning parameters for a null SQL.
		setParamArray(sql == null ? new ArrayList<StatementParameter>() : paramArray);
		// The flag is set even when sql is null, so the result is cached. getGroupSQL() then
		// returns null, and getGroupSQL(sqlb, params, groupName) does not retry until addParam
		// clears the flag.
		isCreateComplete = true;

		return sql;
	}

	/**
	 * SQL文字列を生成します。
	 * <p>
	 * グループ内の各条件をグループの論理演算子で連結し、nestIndentでインデントした
	 * 文字列として出力します。<br>
	 * 出力する条件が1つもないときはnullを返します。
	 * </p>
	 * @param sqlb SQLバッファオブジェクト
	 * @param params メインSQLの絞り込みパラメータオブジェクト
	 * @param grpParam 変換する複合条件グループ
	 * @param groupName 複合条件名
	 * @param addFldMap フィールド情報をセットする作業用Map
	 * @param paramArray ?にセットするパラメータの名称、値をセットする配列
	 * @param nestIndent ネストのインデント
	 * @param nestCnt ネストの奥底まで辿った回数
	 * @return 複合条件SQL文字列
	 * @throws XCDBException グループ再帰ネストが多いとき、フィールド名が不正なとき、SQLの生成に失敗したとき
	 */
	private String createSQL(SQLStringBuffer sqlb, StatementParameters params, FindGroupParam grpParam, String groupName,  HashMap<String ,Object> addFldMap, ArrayList<StatementParameter> paramArray, String nestIndent, int nestCnt) throws XCDBException {
		StringBuilder sb = new StringBuilder();
		String innerNestIndent = nestIndent + "    ";
		if (grpParam.isNot()) {
			sb.append("not ");
		}
		sb.append("(\n");
		sb.append(innerNestIndent);
		String logOP = grpParam.getLogOp();
		int appendCount = 0;
		boolean isOr = (grpParam instanceof FindOrParam);
		LinkedList<String> sqlArray = new LinkedList<String>();
		FindParamBase[] grpParams = grpParam.getGroupParams();
		for (int i=0; i<grpParams.length; i++) {
			FindParamBase obj = grpParams[i];
			String fieldName = null;
			boolean isNotOperator = false;

			if (obj instanceof FindEqualParam) {
				FindEqualParam param = (FindEqualParam)obj;
				fieldName = param.getFieldName();
				Object value = param.getValue();

				addFldMap.put(fieldName ,value);
				addFldMap.put(fieldName + ".OP" ,param.getOp());

				// SQLを作成
				addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
			}else if (obj instanceof FindRangeParam) {
				FindRangeParam param = (FindRangeParam)obj;
				fieldName = param.getFieldName();
				Object leVal = param.getLeVal();
				Object ltVal = param.getLtVal();
				Object gtVal = param.getGtVal();
				Object geVal = param.getGeVal();

				// In an AND group, when both upper bounds are set, only the strict one is emitted
				// because it implies the other. In an OR group that is not negated, the inclusive
				// one is emitted because it is the wider. For example, le=10 with lt=10 gives "<
				// 10" under AND and "<= 10" under OR. The test relies on && binding tighter than
				// ||.
				if (leVal != null && (ltVal == null || isOr && (ltVal != null && !param.isNot()))) {
					// ltValが設定されていない、またはOrで連結し否定でないときはleValを処理する
					addFldMap.put(fieldName, leVal);
					addFldMap.put(fieldName + ".OP" ,param.getLeOp());

					// SQLを作成
					addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
				}else if (ltVal != null) {
					addFldMap.put(fieldName, ltVal);
					addFldMap.put(fieldName + ".OP" ,param.getLtOp());

					// SQLを作成
					addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
				}

				// The map is cleared so the lower-bound call sees only its own value and operator
				// keys. Each bound becomes its own fragment, and the loop below joins the
				// fragments with the group's logical operator.
				addFldMap.clear();

				// The same rule applies to the lower side. With ge=5 and gt=5, AND emits "> 5" and
				// a non-negated OR emits ">= 5".
				if (geVal != null && (gtVal == null || isOr && (gtVal != null && !param.isNot()))) {
					// gtValが設定されていない、またはOrで連結し否定でないときはgeValを処理する
					addFldMap.put(fieldName, geVal);
					addFldMap.put(fieldName + ".OP" ,param.getGeOp());

					// SQLを作成
					addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
				}else if (gtVal != null) {
					addFldMap.put(fieldName, gtVal);
					addFldMap.put(fieldName + ".OP" ,param.getGtOp());

					// SQLを作成
					addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
				}

				// With no bound set, the template is still called once, with a null value and a
				// null operator.
				if (leVal == null && ltVal == null && geVal == null && gtVal == null) {
					// 全て引数がセットされていないときは値と演算子にnullをセット
					addFldMap.put(fieldName ,null);
					addFldMap.put(fieldName + ".OP" ,null);

					// SQLを作成
					addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
				}
			}else if (obj instanceof FindLikeParam) {
				FindLikeParam param = (FindLikeParam)obj;
				fieldName = param.getFieldName();
				Object value = param.getValue();

				addFldMap.put(fieldName ,value);
				addFldMap.put(fieldName + ".OP" ,param.getOp());

				// SQLを作成
				addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
			}else if (obj instanceof FindListParam) {
				FindListParam param = (FindListParam)obj;
				fieldName = param.getFieldName();
				Object[] valueList = param.getValueList();

				addFldMap.put(fieldName ,valueList);
				addFldMap.put(fieldName + ".OP" ,param.getOp());

				// SQLを作成
				addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
			}else if (obj instanceof FindNullParam) {
				FindNullParam param = (FindNullParam)obj;
				fieldName = param.getFieldName();

				// The param object itself is stored as the value, so getReplaceString renders it
				// as the literal null instead of a ?.
				addFldMap.put(fieldName ,param);
				addFldMap.put(fieldName + ".OP" ,param.getOp());

				// SQLを作成
				addParseSQL(sqlb, params, groupName, fieldName, addFldMap, sqlArray, paramArray, innerNestIndent);
			}else if (obj instanceof FindFieldParam) {
				FindFieldParam param = (FindFieldParam)obj;
				fieldName = param.getFieldName();
				// FindFieldParam passes its own map, so the shared addFldMap is neither used nor
				// filled for it.
				isNotOperator = param.isNot();
				// SQLを作成
				addParseSQL(sqlb, params, groupName, fieldName, param.getParamMap(), sqlArray, paramArray, innerNestIndent);
			}else if (obj instanceof FindGroupParam) {
				// ネストが多すぎるとエラーです。
				if (nestCnt >= 50) {
					throw new XCDBException(XCEnumDBError.ERR_DB_SQL_SYNTAX
						,"複合条件のネストが多すぎるため、正しく処理できませんでした。");
				}

				FindGroupParam nextGrp = (FindGroupParam)obj;

				// グループの再帰処理
				String groupSQL = createSQL(sqlb, params, nextGrp, groupName, addFldMap, paramArray, innerNestIndent, nestCnt + 1);

				// SQLが存在するときのみ配列に追加します
				if (groupSQL != null) {
					sqlArray.addLast(groupSQL);
				}
			}

			// フィールド名が[.OP]で終わると演算子のキーと区別できないのでエラーを出します。
			if (fieldName != null && fieldName.endsWith(".OP")) {
				throw new XCDBException(XCEnumDBError.ERR_DB_SQL_SYNTAX
					,"フィールド名の最後に[.OP]を含むことはできません。SQLインジェクションが発生する可能性があります。");
			}

			// Each condition must see only its own value and operator keys. Without clearing, a
			// later field's template could pick up an earlier field's value.
			addFldMap.clear();

			// The loop drains every fragment this condition produced, and a range may produce two.
			// The first fragment of the group follows the indent written before the loop. Each
			// later fragment starts with the indent, a space, the group's operator and a space.
			while (sqlArray.size() > 0) {
				if (appendCount != 0) {
					sb.append(innerNestIndent);
					sb.append(" ");
					sb.append(logOP);
					sb.append(" ");
				}
				// Only FindFieldParam negation is applied here. The other condition types carry
				// negation through the operator they put in the map, and nested groups carry it
				// through the "not " prefix at the top of the recursive call. Each fragment of a
				// negated FindFieldParam is wrapped separately.
				if (isNotOperator) {
					sb.append("not (");
					sb.append(sqlArray.removeFirst());
					sb.append(innerNestIndent);
					sb.append(")\n");
				}else {
					sb.append(sqlArray.removeFirst());
				}
				appendCount++;
			}
		}

		sb.append(nestIndent);
		sb.append(")\n");

		// Returning null instead of an empty parenthesised block lets parent groups and callers
		// skip it.
		return appendCount > 0 ? sb.toString() : null;
	}

	/**
	 * SQLに引数に指定した条件を当てはめてsqlArrayに追加します。
	 * @param sqlb SQLバッファオブジェクト
	 * @param params メインSQLの絞り込みパラメータオブジェクト
	 * @param groupName 複合条件名
	 * @param fieldName フィールド名
	 * @param addFldMap フィールド情報をセットしたMap
	 * @param sqlArray SQLをセットした配列
	 * @param paramArray ?にセットするパラメータの名称、値をセットする配列
	 * @param nestIndent ネストのインデント
	 * @throws XCDBException SQLの取得に失敗したとき
	 */
	private void addParseSQL(SQLStringBuffer sqlb, StatementParameters params, String groupName, String fieldName, HashMap<String, Object> addFldMap, LinkedList<String> sqlArray, ArrayList<StatementParameter> paramArray, String nestIndent) throws XCDBException {
		Pattern pattern = Pattern.compile("\\{:+.*?\\}");
		String sql = sqlb.groupSQL(groupName, fieldName, addFldMap, params, nestIndent);
		// A null or blank result adds no fragment, so the condition is dropped and does not count
		// toward appendCount.
		if (sql == null || sql.matches("\\s*")) {
			return;
		}

		StringBuffer lineBuf = new StringBuffer();
		Matcher matcher = pattern.matcher(sql);

		while (matcher.find()) {
			String dataField = matcher.group();

			// The order of these tests matters. Every {::name} token and every {:name.OP} token
			// also matches the plain {:...} pattern, so the more specific forms must be tested
			// first.
			if (dataField.matches("\\{::.*?\\}")) {
				// {::name}のときは上位のparamsから値を取得
				String name = dataField.substring(3, dataField.length() - 1);
				// A value from the main SQL's parameters is copied into a new StatementParameter
				// and added again, so it is bound once per occurrence. When the name is absent,
				// continue leaves the token in the text unchanged, because appendTail copies
				// everything after the last replacement.
				StatementParameter paramBase = params.getParameter(name);
				if (paramBase == null) {
					continue;
				}
				StatementParameter param = new StatementParameter();

				matcher.appendReplacement(lineBuf, getReplaceString(paramBase.value));

				param.value = paramBase.value;
				param.name = paramBase.name;

				paramArray.add(param);
			}else if (dataField.matches("\\{:.*?\\.OP\\}")) {
				// {:dataField.OP}のとき
				String name = dataField.substring(2, dataField.length() - 1);

				String op = (String)addFldMap.get(name);
				if (op == null) {
					continue;
				}

				// appendReplacement treats $ and \ in the replacement as group references and
				// escapes, so operator strings must not contain them.
				matcher.appendReplacement(lineBuf, op);
			}else if (dataField.matches("\\{:.*?\\}")) {
				String name = dataField.substring(2, dataField.length() - 1);
				Object val = addFldMap.get(name);
				if (val == null) {
					continue;
				}

				// For an array, the text gets one ? per element, but the whole array is added as a
				// single StatementParameter. For example, three elements give "(?,?,?)" and one
				// entry, and an empty array gives "()".
				String replaceStr = getReplaceString(val);

				matcher.appendReplacement(lineBuf, replaceStr);
				// A FindNullParam value becomes the literal null, which has no placeholder, so
				// nothing is added for binding.
				if (!"null".equals(replaceStr)) {
					StatementParameter param = new StatementParameter();
					param.value = val;
					param.name = name;
					paramArray.add(param);
				}
			}
		}

		matcher.appendTail(lineBuf);
		// Parameters are added in the order their tokens appear, and fragments reach the group SQL
		// in the same order, so the paramArray order matches the order of ? in the final text.
		sqlArray.addLast(lineBuf.toString());
	}

	/**
	 * 値に応じたプレースホルダー文字列を返します。
	 * @param value Object
	 * @return プレースホルダー文字列
	 */
	private String getReplaceString(Object value) {
		if (value instanceof Object[]) {
			Object[] valueList = (Object[])value;
			// in句のとき
			StringBuilder arraysb = new StringBuilder();
			arraysb.append("(");
			for (int n=0; n<valueList.length; n++) {
				if (n != 0) {
					arraysb.append(",");
				}
				arraysb.append("?");
			}
			arraysb.append(")");
			return arraysb.toString();
		}else if (value instanceof FindNullParam) {
			return "null";
		}

		return "?";
	}

	/**
	 * 絞り込み条件のリストと値を取得します。
	 * @return 絞り込み条件と値のリスト
	 */
	StatementParameter[] getValueList() {
		// Before the first SQL generation this returns an empty array, never null.
		return this.paramArray == null ?
			new StatementParameter[0] : this.paramArray.toArray(new StatementParameter[this.paramArray.size()]);
	}

	/**
	 * 絞り込み条件と値のリストをセットします。
	 * @param paramArray 絞り込み条件と値のリスト
	 */
	private void setParamArray(ArrayList<StatementParameter> paramArray) {
		this.paramArray = paramArray;
	}

	/**
	 * フィールド名、演算子、値から絞り込み条件のパラメータを作成して返します。
	 * <p>
	 * リストなどの配列をvalに設定した場合、()で囲まれた?が値の要素数に応じて出力されます。
	 * </p>
	 * @param fieldName フィールド名
	 * @param opStr 演算子文字列
	 * @param val 絞り込み値
	 * @return 作成した絞り込み条件
	 * @throws XCDBException opStrで条件を作成できないとき
	 */
	public static FindUnitParam createParam(String fieldName, String opStr, Object val) throws XCDBException {
		// Case and surrounding spaces are ignored, so " IS NULL " matches "is null". A null opStr
		// throws a NullPointerException from trim. Every Operator.getOp value has a case below, so
		// a new constant needs one too. "!=" is accepted only here.
		opStr = opStr.trim().toLowerCase();
		switch (opStr) {
		case "<":
			// FindRangeParam takes le, lt, gt and ge in that order, so "<" puts the value in the
			// second slot.
			return new FindRangeParam(fieldName, null, val, null, null);
		case "=":
			return new FindEqualParam(fieldName, val);
		case ">":
			return new FindRangeParam(fieldName, null, null, val, null);
		case "!=":
		case "<>":
			// (not equal)
			FindEqualParam ne = new FindEqualParam(fieldName, val);
			ne.setNot(true);
			return ne;
		case "<=":
			return new FindRangeParam(fieldName, val, null, null, null);
		case ">=":
			return new FindRangeParam(fieldName, null, null, null, val);
		case "back":
			return FindLikeParam.FindBackParam(fieldName, val);
		case "like":
			return new FindLikeParam(fieldName, val);
		case "in":
			return new FindListParam(fieldName, val);
		case "front":
			return FindLikeParam.FindFrontParam(fieldName, val);
		case "not back":
			// (not like)
			FindLikeParam notBack = FindLikeParam.FindBackParam(fieldName, val);
			notBack.setNot(true);
			return notBack;
		case "not like":
			// (not like)
			FindLikeParam notLike = new FindLikeParam(fieldName, val);
			notLike.setNot(true);
			return notLike;
		case "not front":
			// (not like)
			FindLikeParam notFront = FindLikeParam.FindFrontParam(fieldName, val);
			notFront.setNot(true);
			return notFront;
		case "not contains":
			// (not like)
			FindLikeParam notContains = FindLikeParam.FindContainsParam(fieldName, val);
			notContains.setNot(true);
			return notContains;
		case "contains":
			return FindLikeParam.FindContainsParam(fieldName, val);
		case "not in":
			// (not in)
			FindListParam notIn = new FindListParam(fieldName, val);
			notIn.setNot(true);
			return notIn;
		case "is not null":
			// (not null)
			FindNullParam notNullParam = new FindNullParam(fieldName);
			notNullParam.setNot(true);
			return notNullParam;
		case "is null":
			return new FindNullParam(fieldName);
		}

		// クエリー作成エラーです
		throw new XCDBException(XCEnumDBError.ERR_DB_SQL_SYNTAX
			,"検索条件の作成に失敗しました。\n"
			+ "引数opの値で条件を作成することができません。");
	}

	/**
	 * フィールド名、演算子、値から絞り込み条件のパラメータを作成して返します。
	 * <p>
	 * リストなどの配列をvalに設定した場合、()で囲まれた?が値の要素数に応じて出力されます。
	 * </p>
	 * @param field FindGroupFieldのenum定数
	 * @param opStr 演算子文字列
	 * @param val 絞り込み値
	 * @return 作成した絞り込み条件
	 * @throws Exception opStrで条件を作成できないとき
	 */
	public static FindUnitParam createParam(FindGroupField field, String opStr, Object val) throws Exception {
		return createParam(field.getGroupFieldName() ,opStr ,val);
	}
	/**
	 * フィールド名、演算子、値から絞り込み条件のパラメータを作成して返します。
	 * <p>
	 * リストなどの配列をvalに設定した場合、()で囲まれた?が値の要素数に応じて出力されます。
	 * </p>
	 * @param fieldName フィールド名
	 * @param op 演算子enum
	 * @param val 絞り込み値
	 * @return 作成した絞り込み条件
	 * @throws Exception opで条件を作成できないとき
	 */
	public static FindUnitParam createParam(String fieldName, Operator op, Object val) throws Exception {
		return createParam(fieldName ,op.getOp() ,val);
	}
	/**
	 * フィールド名、演算子、値から絞り込み条件のパラメータを作成して返します。
	 * <p>
	 * リストなどの配列をvalに設定した場合、()で囲まれた?が値の要素数に応じて出力されます。
	 * </p>
	 * @param field FindGroupFieldのenum定数
	 * @param op 演算子enum
	 * @param val 絞り込み値
	 * @return 作成した絞り込み条件
	 * @throws Exception opで条件を作成できないとき
	 */
	public static FindUnitParam createParam(FindGroupField field, Operator op, Object val) throws Exception {
		return createParam(field.getGroupFieldName() ,op ,val);
	}

	/**
	 * JSONを解析してFindGroupParamを構築して返します。
	 * @param jsonMap JSON文字列を変換したMap
	 * @param rule FindMapParser変換ルールクラス
	 * @return FindGroupParamオブジェクト
	 * @throws Exception 形式に対応していないとき
	 */
	public static FindGroupParam parseJSONParam(Map<String, Object> jsonMap, FindMapParser rule) throws Exception {
		return rule.createFindGroupParam(jsonMap);
	}

	/**
	 * JSONを解析してFindGroupParamを構築して返します。<br>
	 * 変換ルールにはデフォルト設定のFindMapParserを使用します。
	 * @param jsonMap JSON文字列を変換したMap
	 * @return FindGroupParamオブジェクト
	 * @throws Exception 形式に対応していないとき
	 */
	public static FindGroupParam parseJSONParam(Map<String, Object> jsonMap) throws Exception {
		FindMapParser rule = new FindMapParser();
		rule.setDefault();
		return rule.createFindGroupParam(jsonMap);
	}

	/**
	 * 複合条件を表す文字列を取得します。
	 * @return String
	 */
	@Override
	public String toString() {
		return toString(getGroupParam());
	}

	/**
	 * 複合条件を表す文字列を取得します。
	 * @param grpParam FindGroupParamオブジェクト
	 * @return String
	 */
	public static String toString(FindGroupParam grpParam) {
		return toString(grpParam, "");
	}

	/**
	 * 複合条件を表す文字列を取得します。
	 * @param grpParam FindGroupParamオブジェクト
	 * @param nestIndent ネストのインデント
	 * @return String
	 */
	private static String toString(FindGroupParam grpParam, String nestIndent) {
		StringBuilder sb = new StringBuilder();
		String innerNestIndent = nestIndent + "    ";
		ArrayList<String> arr = new ArrayList<String>();
		FindParamBase[] grpParams = grpParam.getGroupParams();
		for (int i=0; i<grpParams.length; i++) {
			FindParamBase obj = grpParams[i];
			if (obj instanceof FindRangeParam) {
				FindRangeParam param = (FindRangeParam)obj;
				// A range can yield several strings, and each one is joined with the group's
				// operator like a separate condition.
				String[] str = param._toStrings();
				for (String s : str) {
					arr.add(s);
				}
			}else if (obj instanceof FindGroupParam) {
				FindGroupParam nextGrp = (FindGroupParam)obj;
				arr.add(toString(nextGrp, innerNestIndent));
			}else if (obj != null) {
				arr.add(obj.toString());
			}
		}

		if (grpParam.isNot()) {
			sb.append("not ");
		}
		// Braces are used instead of parentheses and no placeholders are written, because this
		// text is for display, not SQL.
		sb.append("{\n");
		sb.append(innerNestIndent);

		for (int i=0; i<arr.size(); i++) {
			String str = arr.get(i);
			if (i != 0) {
				sb.append("\n");
				sb.append(innerNestIndent);
				sb.append(grpParam.getLogOp() + " ");
			}
			sb.append(str);
		}

		sb.append("\n" + nestIndent);
		sb.append("}");

		return sb.toString();
	}
}
