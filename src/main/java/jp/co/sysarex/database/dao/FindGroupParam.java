/*
 * Collects an ordered list of search conditions under one logical operator that each concrete
 * subclass supplies through getLogOp. Each add method builds one condition object (equal, range,
 * like and its front, back or contains forms, value list, or null check), optionally negates it
 * with setNot(true), and appends it through addParam(FindParamBase). Every add method returns
 * this, so conditions can be chained in one expression. Because the group itself extends
 * FindParamBase, another group can be appended as a child to build nested conditions.
 * getGroupParams and size expose the collected children, and toString hands rendering of the whole
 * group to FindGroupManager.
 */
package jp.co.sysarex.database.dao;

import java.util.ArrayList;

public abstract class FindGroupParam extends FindParamBase{
	/**
	 * Children in the order they were added; duplicates are kept and no null check is made, so
	 * every appended element appears in getGroupParams.
	 */
	private ArrayList<FindParamBase> grpArray = new ArrayList<FindParamBase>();
	/**
	 * Package-private, so the abstract class can only be subclassed from within this package.
	 */
	FindGroupParam(){}
	/**
	 * Core append used by every other add method; returning this lets calls chain, e.g.
	 * g.addFindEqual("a", 1).addFindNull("b") leaves two children in that order.
	 */
	public FindGroupParam addParam(FindParamBase param){
		grpArray.add(param);
		return this;
	}
	/**
	 * Which condition type is built for the operator string is decided by
	 * FindGroupManager.createParam, and any exception it throws reaches the caller before anything
	 * is appended.
	 */
	public FindGroupParam addParam(String fieldName, String opStr, 
	                           Object val) throws Exception{			
		return addParam(FindGroupManager.createParam(fieldName,
		                                         opStr,
		                                         val));
	}
	/**
	 * The field object is reduced to its group field name before the condition is built, so it
	 * behaves like the string overload.
	 */
	public FindGroupParam addParam(FindGroupField field, 
	                           String opStr, 
	                           Object val) throws Exception{			
		return addParam(FindGroupManager.createParam(field.getGroupFieldName(),
		                                         opStr,
		                                         val));
	}	
	/**
	 * The enum operator is converted to its string form via getOp and then follows the same path
	 * as the string-operator overload.
	 */
	public FindGroupParam addParam(String fieldName, FindGroupManager.Operator op, 
	                           Object val) throws Exception{			
		return addParam(FindGroupManager.createParam(fieldName,
		                                         op.getOp(),
		                                         val));
	}	
	/**
	 * Unlike the string-name form, the Operator value itself is handed to createParam here rather
	 * than its getOp string.
	 */
	public FindGroupParam addParam(FindGroupField field, 
	                           FindGroupManager.Operator op, 
	                           Object val) throws Exception{			
		return addParam(FindGroupManager.createParam(field.getGroupFieldName(),
		                                         op,
		                                         val));
	}	
	public FindGroupParam addFindEqual(FindGroupField field, Object val)throws Exception{
		return addParam(new FindEqualParam(field.getGroupFieldName(), val));
	}
	public FindGroupParam addFindEqual(String fieldName, Object val)throws Exception{
		return addParam(new FindEqualParam(fieldName, val));
	}
	/**
	 * The negated form passes the field object straight to the condition constructor, while
	 * addFindEqual resolves the name first; setNot(true) is applied before the condition is
	 * appended.
	 */
	public FindGroupParam addFindNotEqual(FindGroupField field, Object val)throws Exception{
		FindEqualParam p = new FindEqualParam(field,val);
		p.setNot(true);
		return addParam(p);
	}
	public FindGroupParam addFindNotEqual(String fieldName, Object val)throws Exception{
		FindEqualParam p = new FindEqualParam(fieldName, val);
		p.setNot(true);
		return addParam(p);
	}

	/**
	 * All four bounds are handed unchanged to FindRangeParam, which decides how each bound,
	 * including a null one, is used.
	 */
	public FindGroupParam addFindRange(FindGroupField field, 
								   Object leVal,
								   Object ltVal,
								   Object gtVal,
								   Object geVal)throws Exception{
		return addParam(new FindRangeParam(field.getGroupFieldName(),leVal,ltVal,gtVal,geVal));
	}
	
	public FindGroupParam addFindRange(String fieldName, 
									 Object leVal,
									 Object ltVal,
									 Object gtVal,
									 Object geVal) throws Exception{
		return addParam(new FindRangeParam(fieldName,leVal,ltVal,gtVal,geVal));
	}
	public FindGroupParam addFindLike(FindGroupField field, Object val)
	                                                      throws Exception{
		return addParam(new FindLikeParam(field.getGroupFieldName(), val));
	}
	public FindGroupParam addFindLike(String fieldName, Object val)
	                                            throws Exception{
		return addParam(new FindLikeParam(fieldName, val));
	}
	public FindGroupParam addFindNotLike(FindGroupField field, Object val)
	                                               throws Exception{
		FindLikeParam p = new FindLikeParam(field,val);
		p.setNot(true);
		return addParam(p);
	}
	public FindGroupParam addFindNotLike(String fieldName, Object val)
	                                               throws Exception{
		FindLikeParam p = new FindLikeParam(fieldName, val);
		p.setNot(true);
		return addParam(p);
	}
	/**
	 * The front, back and contains forms come from static factory methods on FindLikeParam; the
	 * negated variants below call setNot(true) on the returned object before appending it.
	 */
	public FindGroupParam addFindFront(FindGroupField field, Object val)
	                                               throws Exception{
		return addParam(FindLikeParam.FindFrontParam(field, val));
	}
	public FindGroupParam addFindFront(String fieldName, Object val)
	                                              throws Exception{
		return addParam(FindLikeParam.FindFrontParam(fieldName, val));
	}
	public FindGroupParam addFindNotFront(FindGroupField field, Object val)
	                                                  throws Exception{
		FindLikeParam p = FindLikeParam.FindFrontParam(field,val);
		p.setNot(true);
		return addParam(p);
	}
	public FindGroupParam addFindNotFront(String fieldName, Object val)
	                                                 throws Exception{
		FindLikeParam p = FindLikeParam.FindFrontParam(fieldName,val);
		p.setNot(true);
		return addParam(p);
	}	
	public FindGroupParam addFindBack(FindGroupField field, Object val)
	                                              throws Exception{
		return addParam(FindLikeParam.FindBackParam(field, val));
	}
	public FindGroupParam addFindBack(String fieldName, Object val)
	                                             throws Exception{
		return addParam(FindLikeParam.FindBackParam(fieldName, val));
	}
	public FindGroupParam addFindNotBack(FindGroupField field, Object val)
	                                                 throws Exception{
		FindLikeParam p = FindLikeParam.FindBackParam(field,val);
		p.setNot(true);
		return addParam(p);
	}
	public FindGroupParam addFindNotBack(String fieldName, Object val)
								throws Exception{
		FindLikeParam p = FindLikeParam.FindBackParam(fieldName,val);
		p.setNot(true);
		return addParam(p);
	}
	public FindGroupParam addFindContains(FindGroupField field, Object val)
	                                                 throws Exception{
		return addParam(FindLikeParam.FindContainsParam(field,val));
	}
	public FindGroupParam addFindContains(String fieldName, Object val)
	                                                throws Exception{
		return addParam(FindLikeParam.FindContainsParam(fieldName,val));
	}

	public FindGroupParam addFindNotContains(FindGroupField field,Object val)
								throws Exception{
		FindLikeParam p = FindLikeParam.FindContainsParam(field,val);
		p.setNot(true);
		return addParam(p);
	}
	public FindGroupParam addFindNotContains(String fieldName,Object val)
	                                                 throws Exception{
		FindLikeParam p = FindLikeParam.FindContainsParam(fieldName,val);
		p.setNot(true);
		return addParam(p);
	}
	/**
	 * Because valList has static type Object, the FindListParam constructor taking Object is
	 * chosen, so the value is normalized by its toArray(Object) and an unrecognized type ends up
	 * as a null value list rather than an exception.
	 */
	public FindGroupParam addFindList(FindGroupField field, Object valList)
	                                                         throws Exception{
		return addParam(new FindListParam(field.getGroupFieldName(), valList));
	}
	public FindGroupParam addFindList(String fieldName, Object valList)
	                                        throws Exception{
		return addParam(new FindListParam(fieldName, valList));
	}
	/**
	 * The FindGroupField plus Object constructor is used here, which resolves the field name
	 * itself and then follows the same normalization.
	 */
	public FindGroupParam addFindNotList(FindGroupField field, Object valList)
	                                                         throws Exception{
		FindListParam p = new FindListParam(field, valList);
		p.setNot(true);
		return addParam(p);
	}
	public FindGroupParam addFindNotList(String fieldName, Object valList)
	                                               throws Exception{
		FindListParam p = new FindListParam(fieldName, valList);
		p.setNot(true);
		return addParam(p);
	}
	/**
	 * Only a field is needed; the null check carries no value.
	 */
	public FindGroupParam addFindNull(FindGroupField field) throws Exception{
		return addParam(new FindNullParam(field.getGroupFieldName()));
	}
	public FindGroupParam addFindNull(String fieldName) throws Exception{
		return addParam(new FindNullParam(fieldName));
	}
	public FindGroupParam addFindNotNull(FindGroupField field) throws Exception{
		FindNullParam p = new FindNullParam(field);
		p.setNot(true);
		return addParam(p);
	}
	public FindGroupParam addFindNotNull(String fieldName) throws Exception{
		FindNullParam p = new FindNullParam(fieldName);
		p.setNot(true);
		return addParam(p);
	}
	/**
	 * Supplies the logical operator that joins this group's children.
	 */
	public abstract String getLogOp();
	/**
	 * Returns a new array on each call, so changing that array leaves the group's own list
	 * untouched, though the condition objects are shared.
	 */
	public FindParamBase[] getGroupParams(){
		return grpArray.toArray(new FindParamBase[grpArray.size()]);
	}
	public int size(){
		return grpArray.size();
	}
	/**
	 * Rendering of the whole group is delegated to FindGroupManager.
	 */
	public String toString(){
		return FindGroupManager.toString(this);
	}
}
