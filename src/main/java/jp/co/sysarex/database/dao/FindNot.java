package jp.co.sysarex.database.dao;

/**
 * In文やBetween文の否定指定用
 *
 * <pre>
 * 使用例:
 * FindNot dtList = new FindNot(objects);
 * InするObjectの前後にFindNotを入れ、否定指定にする。
 * findRage = {"id",FindNot, "BETWEEN",{1,9},"AND"};
 * itemList = {"id",FindNot, "IN",{1,2,3,4},","};
 * </pre>
 */
public class FindNot {
    private Object value = null;

    public FindNot(Object[] value) {
        this.value = value;
    }

    /**
     * 値を取得する
     *
     * @return 値
     */
    public Object[] getFindNotValue() {
    	return (Object[])value;
    }
}
