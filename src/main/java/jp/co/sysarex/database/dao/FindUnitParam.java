package jp.co.sysarex.database.dao;

/**
 * 単位の検索条件クラス。
 * <br>
 * 検索条件を作成するクラスの基底クラスです。<br>
 */
public abstract class FindUnitParam extends FindParamBase
{
    
    /**
     * 検索条件クラスを作成する。
     */
    FindUnitParam()
    {
    }

    /**
     * 検索条件に指定した値を文字列に変換する。
     * <br>
     * nullは&quot;(ValueNotFound)&quot;、FindNullParamは&quot;null&quot;の文字列に
     * 置き換え、それ以外はtoStringを呼び出して文字列化する。<br>
     * @param val 対象の値。
     * @return 文字列。
     */
    protected String valueToString(Object val)
    {
        if(val == null) return "(ValueNotFound)";
        else if(val instanceof FindNullParam) return "null";
        return val.toString();
    }

}
