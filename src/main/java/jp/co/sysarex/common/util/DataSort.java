/*
 * Sorts arrays or ArrayLists by the values that chosen public methods return on each element.
 * getSortKey builds keys from the constructor's class, and ObjectComparator calls each key's
 * method on both elements and compares the results key by key.
 */
package jp.co.sysarex.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.sysarex.common.log.XCLog;

public class DataSort {

	// ソートタイプ
	public enum EnumSortType {
		SORT_ASC,		// ソート(昇順）
		SORT_DESC,		// ソート（降順）
	}

	// ソート対象のクラス
	public Class<?> objectClass = null;

	// キー情報
	public static class SortKey {
		private Method method = null;
		private EnumSortType sortType = EnumSortType.SORT_ASC;
		private Object[] params = null;
		private SortKey() {
		}
	}

	// コンストラクタ
	public DataSort(Class<?> objectClass) {
		this.objectClass = objectClass;
	}

	// ソートキーの作成
	public SortKey getSortKey(String methodName, Object[] params, EnumSortType sortType) {
		SortKey sortKey = new SortKey();
		sortKey.params = params;
		sortKey.sortType = sortType;

		Method[] methodList = this.objectClass.getMethods();
		for (int i = 0; i < methodList.length; i++) {
			Method method = methodList[i];
			String name = method.getName();
			name = name.toLowerCase();

			if (name.equals(methodName.toLowerCase())) {
				sortKey.method = method;
			}
		}

		// NULL回避
		if (sortKey.method == null) {
			return null;
		}

		return sortKey;
	}

	// ソート実行
	public void sort(Object[] list, SortKey[] sortKeys) {
		List<Object> dataList = Arrays.asList(list);
		ObjectComparator comp = new ObjectComparator(sortKeys);
		Collections.sort(dataList, comp);
		for (int i = 0; i < dataList.size(); i++)
		{
			list[i] = dataList.get(i);
		}
	}

	// ArrayListをソートする
	public void sort(ArrayList<?> array, SortKey[] sortKeys) {
		ObjectComparator comp = new ObjectComparator(sortKeys);
		Collections.sort(array, comp);
	}

	// ソート用 Comparator 実装クラス
	private class ObjectComparator implements Comparator<Object> {
		SortKey[] sortKeys = null;
		public ObjectComparator(SortKey[] sortKeys) {
			this.sortKeys = sortKeys;
		}
		/**
		 * Keys are tried in array order and the first nonzero result decides. Null keys are
		 * skipped, and if every key ties, the elements count as equal.
		 */
		public int compare(Object o1, Object o2) {
			for (int i = 0; i < this.sortKeys.length; i++) {
				SortKey sortKey = this.sortKeys[i];
				if (sortKey == null) {
					continue;
				}
				Method method = sortKey.method;
				if (method == null) {
					continue;
				}

				Object x1 = null;
				Object x2 = null;
				Comparable<Object> s1 = null;
				Comparable<Object> s2 = null;

				// A failed call is logged and leaves the value null, so that element sorts like
				// one whose method returned null.
				try {
					x1 = method.invoke(o1, sortKey.params);
				}
				catch (Exception ex) {
					XCLog.fwerror(ex);
				}
				try {
					x2 = method.invoke(o2, sortKey.params);
				}
				catch (Exception ex) {
					XCLog.fwerror(ex);
				}
				try {
					s1 = (Comparable<Object>) x1;
				}
				catch (Exception ex) {
					XCLog.fwerror(ex);
					s1 = null;
				}
				try {
					s2 = (Comparable<Object>) x2;
				}
				catch (Exception ex) {
					XCLog.fwerror(ex);
					s2 = null;
				}

				// Every result below is multiplied by this factor, so SORT_DESC reverses the whole
				// order, null placement included.
				int x = 1;
				if (sortKey.sortType == EnumSortType.SORT_DESC) {
					x = -1;
				}

				// Ascending puts nulls first: s1 null and s2 "A" gives -1 * 1 = -1, while
				// SORT_DESC gives 1, which puts nulls last.
				if ( (s1 == null) && (s2 != null) ) {
					return ( -1 * x );
				}
				if ( (s1 != null) && (s2 == null) ) {
					return ( 1 * x );
				}
				if ( (s1 == null) && (s2 == null) ) {
					continue;
				}

				if (s1.compareTo(s2) != 0) {
					return (s1.compareTo(s2) * x);
				}
			}
			return 0;
		}
	}

}
