package jp.co.sysarex.database.dao;

/**
 * dao.*の各BeanフィールドがSQLのWhere句に対応する際のSQL結合演算子を表すEnumクラス
 */
public enum EnumFieldType {
	/** 値の一致 */
	TYPE_VALUE,
	/** 値の一致(like演算子) */
	TYPE_LIKE,
	/** 値の範囲指定(FROMおよびTO) */
	TYPE_RANGE,
	/** グループ用(論理演算子の囲みに使用) */
	TYPE_GROUP,
	/** フィールドなし */
	TYPE_NONE
}
