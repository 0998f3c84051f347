package jp.co.sysarex.database.dao;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.sysarex.database.exception.XCDBException;

/**
 * 「1つのテーブル項目」に対する複数の検索条件を表すクラス<br>
 */
public class FindFieldParam extends FindParamBase {

	// ----------------------------------------------------------
	// フィールド定義

	private String fieldName = null;

	private HashMap<String, Object> fieldMap = new HashMap<String, Object>();

	private ArrayList<FindUnitParam> paramArray = new ArrayList<FindUnitParam>();

	// ----------------------------------------------------------
	// コンストラクタ

	/**
	 * コンストラクタ<br>
	 * 
	 * @param fieldName
	 */
	public FindFieldParam(String fieldName) {

		this.fieldName = fieldName;
	}

	/**
	 * 
	 * @param fieldName
	 * @param findParams
	 * @throws XCDBException
	 */
	public FindFieldParam(String fieldName, FindUnitParam... findParams) throws XCDBException {

		this(fieldName);

		for (int i = 0; i < findParams.length; i++) {
			add(findParams[i]);
		}
	}

	/**
	 * 
	 * @param field
	 */
	public FindFieldParam(FindGroupField field) {
		this(field.getGroupFieldName());
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param field
	 * @param findParams
	 * @throws XCDBException
	 */
	public FindFieldParam(FindGroupField field, FindUnitParam... findParams) throws XCDBException {

		this(field.getGroupFieldName(), findParams);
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
	 * 基礎データ取得<br>
	 * 
	 * @return
	 * @throws XCDBException
	 */
	public HashMap<String, Object> getParamMap() throws XCDBException {

		for (FindUnitParam paramUnit : paramArray) {

			Object val = null;
			String fld = null;
			String op = null;

			if (paramUnit instanceof FindEqualParam) {

				FindEqualParam param = (FindEqualParam) paramUnit;
				fld = param.getFieldName();
				val = param.getValue();
				op = param.getOp();
			}
			else if (paramUnit instanceof FindRangeParam) {

				FindRangeParam param = (FindRangeParam) paramUnit;
				fld = param.getFieldName();

				int valCnt = 0;
				Object leVal = param.getLeVal();
				Object ltVal = param.getLtVal();
				Object gtVal = param.getGtVal();
				Object geVal = param.getGeVal();

				if (leVal != null)
					valCnt++;
				if (ltVal != null)
					valCnt++;
				if (gtVal != null)
					valCnt++;
				if (geVal != null)
					valCnt++;

				if (valCnt >= 2) {
					throw new XCDBException(XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX, "FindFieldParam内のFindRangeParamオブジェクトの値は複数設定できません");
				}

				if (leVal != null) {
					val = leVal;
					op = param.getLeOp();
				}
				else if (ltVal != null) {
					val = ltVal;
					op = param.getLtOp();
				}
				else if (geVal != null) {
					val = geVal;
					op = param.getGeOp();
				}
				else if (gtVal != null) {
					val = gtVal;
					op = param.getGtOp();
				}
			}
			else if (paramUnit instanceof FindLikeParam) {

				FindLikeParam param = (FindLikeParam) paramUnit;
				fld = param.getFieldName();
				val = param.getValue();
				op = param.getOp();
			}
			else if (paramUnit instanceof FindNullParam) {

				FindNullParam param = (FindNullParam) paramUnit;
				fld = param.getFieldName();
				val = param;
				op = param.getOp();
			}
			else if (paramUnit instanceof FindListParam) {

				FindListParam param = (FindListParam) paramUnit;
				fld = param.getFieldName();
				val = param.getValueList();
				op = param.getOp();
			}

			// オペレータ格納キーと衝突するフィールド名は受け付けない
			if (fld != null && fld.endsWith(".OP")) {

				throw new XCDBException( //
						XCDBException.XCEnumDBError.ERR_DB_SQL_SYNTAX, //
						"フィールド名の最後に[.OP]を含むことはできません。SQLインジェクションが発生する可能性があります。");
			}

			fieldMap.put(fld, val);
			fieldMap.put(fld + ".OP", op);
		}

		return fieldMap;
	}

	// ----------------------------------------------------------
	// メソッド

	/**
	 * 検索条件を追加する。<br>
	 * 
	 * @param param
	 * @return
	 */
	public FindFieldParam add(FindUnitParam param) {
		paramArray.add(param);
		return this;
	}

	/**
	 * 検索条件を追加する。<br>
	 * 
	 * @param fieldName
	 * @param opStr
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam add(String fieldName, String opStr, Object val) throws Exception {
		return add(FindGroupManager.createParam(fieldName, opStr, val));
	}

	/**
	 * 検索条件を追加する。<br>
	 * 
	 * @param field
	 * @param opStr
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam add(FindGroupField field, String opStr, Object val) throws Exception {
		return add(field.getGroupFieldName(), opStr, val);
	}

	/**
	 * 検索条件を追加する。<br>
	 * 
	 * @param fieldName
	 * @param op
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam add(String fieldName, FindGroupManager.Operator op, Object val) throws Exception {
		return add(FindGroupManager.createParam(fieldName, op.getOp(), val));
	}

	/**
	 * 検索条件を追加する。<br>
	 * 
	 * @param field
	 * @param op
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam add(FindGroupField field, FindGroupManager.Operator op, Object val) throws Exception {
		return add(field.getGroupFieldName(), op, val);
	}

	/**
	 * キー指定用比較検索条件を追加[=]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindEqual(FindGroupField field, Object val) throws Exception {

		return add(new FindEqualParam(field.getGroupFieldName(), val));
	}

	/**
	 * キー指定用比較検索条件を追加[=]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindEqual(String fieldName, Object val) throws Exception {

		return add(new FindEqualParam(fieldName, val));
	}

	/**
	 * キー指定用比較検索条件を追加[&lt;&gt;]<br>
	 * 検索対象をNOT(等しくない)状態に設定する
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotEqual(FindGroupField field, Object val) throws Exception {

		FindEqualParam p = new FindEqualParam(field, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * キー指定用比較検索条件を追加[&lt;&gt;]<br>
	 * 検索対象をNOT(等しくない)状態に設定する
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotEqual(String fieldName, Object val) throws Exception {

		FindEqualParam p = new FindEqualParam(fieldName, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 範囲検索条件を追加[<=, <, >, >=]<br>
	 * 
	 * @param field
	 * @param leVal
	 * @param ltVal
	 * @param gtVal
	 * @param geVal
	 * @return
	 */
	public FindFieldParam addFindRange(FindGroupField field, //
			Object leVal, Object ltVal, Object gtVal, Object geVal) throws Exception {

		return add(new FindRangeParam(field.getGroupFieldName(), leVal, ltVal, gtVal, geVal));
	}

	/**
	 * 範囲検索条件を追加[<=, <, >, >=]<br>
	 * 
	 * @param fieldName
	 * @param leVal
	 * @param ltVal
	 * @param gtVal
	 * @param geVal
	 * @return
	 */
	public FindFieldParam addFindRange(String fieldName, //
			Object leVal, Object ltVal, Object gtVal, Object geVal) throws Exception {

		return add(new FindRangeParam(fieldName, leVal, ltVal, gtVal, geVal));
	}

	/**
	 * 検索条件を追加[like ]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindLike(FindGroupField field, Object val) throws Exception {

		return add(new FindLikeParam(field.getGroupFieldName(), val));
	}

	/**
	 * 検索条件を追加[like ]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindLike(String fieldName, Object val) throws Exception {
		return add(new FindLikeParam(fieldName, val));
	}

	/**
	 * 検索条件を追加[not like ]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotLike(FindGroupField field, Object val) throws Exception {

		FindLikeParam p = new FindLikeParam(field, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[not like ]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotLike(String fieldName, Object val) throws Exception {

		FindLikeParam p = new FindLikeParam(fieldName, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[like "a+%"]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindFront(FindGroupField field, Object val) throws Exception {

		return add(FindLikeParam.FindFrontParam(field, val));
	}

	/**
	 * 検索条件を追加[like "a+%"]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindFront(String fieldName, Object val) throws Exception {

		return add(FindLikeParam.FindFrontParam(fieldName, val));
	}

	/**
	 * 検索条件を追加[not like "a+%"]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotFront(FindGroupField field, Object val) throws Exception {

		FindLikeParam p = FindLikeParam.FindFrontParam(field, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[not like "a+%"]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotFront(String fieldName, Object val) throws Exception {

		FindLikeParam p = FindLikeParam.FindFrontParam(fieldName, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[like "%+a"]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindBack(FindGroupField field, Object val) throws Exception {

		return add(FindLikeParam.FindBackParam(field, val));
	}

	/**
	 * 検索条件を追加[like "%+a"]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindBack(String fieldName, Object val) throws Exception {

		return add(FindLikeParam.FindBackParam(fieldName, val));
	}

	/**
	 * 検索条件を追加[not like "%+a"]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotBack(FindGroupField field, Object val) throws Exception {

		FindLikeParam p = FindLikeParam.FindBackParam(field, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[not like "%+a"]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotBack(String fieldName, Object val) throws Exception {

		FindLikeParam p = FindLikeParam.FindBackParam(fieldName, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[like "%a%"]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindContains(FindGroupField field, Object val) throws Exception {

		return add(FindLikeParam.FindContainsParam(field, val));
	}

	/**
	 * 検索条件を追加[like "%a%"]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindContains(String fieldName, Object val) throws Exception {

		return add(FindLikeParam.FindContainsParam(fieldName, val));
	}

	/**
	 * 検索条件を追加[not like "%a%"]<br>
	 * 
	 * @param field
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotContains(FindGroupField field, Object val) throws Exception {

		FindLikeParam p = FindLikeParam.FindContainsParam(field, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[not like "%a%"]<br>
	 * 
	 * @param fieldName
	 * @param val
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotContains(String fieldName, Object val) throws Exception {

		FindLikeParam p = FindLikeParam.FindContainsParam(fieldName, val);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[in]<br>
	 * 
	 * @param field
	 * @param valList
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindList(FindGroupField field, Object valList) throws Exception {

		return add(new FindListParam(field.getGroupFieldName(), valList));
	}

	/**
	 * 検索条件を追加[in]<br>
	 * 
	 * @param fieldName
	 * @param valList
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindList(String fieldName, Object valList) throws Exception {

		return add(new FindListParam(fieldName, valList));
	}

	/**
	 * 検索条件を追加[not in]<br>
	 * 
	 * @param field
	 * @param valList
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotList(FindGroupField field, Object valList) throws Exception {

		FindListParam p = new FindListParam(field, valList);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 検索条件を追加[not in]<br>
	 * 
	 * @param fieldName
	 * @param valList
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotList(String fieldName, Object valList) throws Exception {

		FindListParam p = new FindListParam(fieldName, valList);
		p.setNot(true);

		return add(p);
	}

	/**
	 * NULL値検索条件を追加[is null]<br>
	 * 
	 * @param field
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNull(FindGroupField field) throws Exception {
		return add(new FindNullParam(field.getGroupFieldName()));
	}

	/**
	 * NULL値検索条件を追加[is null]<br>
	 * 
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNull(String fieldName) throws Exception {
		return add(new FindNullParam(fieldName));
	}

	/**
	 * 非NULL値検索条件を追加[is not null]<br>
	 * 
	 * @param field
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotNull(FindGroupField field) throws Exception {

		FindNullParam p = new FindNullParam(field);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 非NULL値検索条件を追加[is not null]<br>
	 * 
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public FindFieldParam addFindNotNull(String fieldName) throws Exception {

		FindNullParam p = new FindNullParam(fieldName);
		p.setNot(true);

		return add(p);
	}

	/**
	 * 自身の全検索条件に対して一括でnot(否定)指定を行う。
	 * @param isNot not(否定)指定したい場合はtrue
	 * @throws Exception
	 */
	public void setNotAll(boolean isNot) throws Exception {
		for (FindUnitParam paramUnit : paramArray) {
			paramUnit.setNot(isNot);
		}
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		ArrayList<String> arr = new ArrayList<String>();

		// ------------------------------------------
		// 複数条件の解決

		for (FindUnitParam paramUnit : paramArray) {

			if (paramUnit instanceof FindRangeParam) {

				FindRangeParam param = (FindRangeParam) paramUnit;
				String[] str = param._toStrings();
				for (String s : str) {
					arr.add(s);
				}
			}
			else {
				if (paramUnit != null) {
					arr.add(paramUnit.toString());
				}
			}
		}

		// ------------------------------------------
		// 文字列を構築

		String not = isNot ? "not " : "";
		sb.append(not + "field(").append(fieldName).append("(");

		for (int i = 0; i < arr.size(); i++) {

			String str = arr.get(i);

			if (i != 0) {
				sb.append(", ");
			}
			sb.append(str);
		}

		sb.append("))");

		return sb.toString();
	}

}
