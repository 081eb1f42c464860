/*
 * Keeps an ordered list of DataBaseParam entries, appended by add in call order and read back by
 * zero-based index. Every indexed reader goes through get, so an index outside 0 to size()-1
 * throws IndexOutOfBoundsException from the list.
 */
package solvitix.dto;

import java.util.LinkedList;
import java.util.List;

public class DataBaseParams {

	/**
	 * Starts null, but the constructor always replaces it with an empty LinkedList; setParamList
	 * can swap in any list, null included.
	 */
	private List<DataBaseParam> paramList = null;
	
	
	public DataBaseParams() {
		paramList = new LinkedList<DataBaseParam>();
	}
	
	
	public List<DataBaseParam> getParamList() {
		return paramList;
	}
	public void setParamList(List<DataBaseParam> paramList) {
		this.paramList = paramList;
	}

	public void add(int sqlType, Object valueObject) {
		paramList.add(new DataBaseParam(sqlType, valueObject));
	}

	/**
	 * Replaces an existing slot only; an index equal to size() throws instead of appending.
	 */
	public void set(int index, int sqlType, Object valueObject) {
		paramList.set(index, new DataBaseParam(sqlType, valueObject));
	}

	public DataBaseParam get(int index) {
		return paramList.get(index);
	}

	public Object getValue(int index) {
		return get(index).getValueObject();
	}

	/**
	 * Throws NullPointerException when the stored value is null, unlike getValue, which returns
	 * it.
	 */
	public String getValueString(int index) {
		return get(index).getValueObject().toString();
	}

	public int getType(int index) {
		return get(index).getSqlType();
	}
	
	public DataBaseParam getFirstParam() {
		return get(0);
	}
	
	/**
	 * On an empty list this asks for index -1, so it throws like getFirstParam does.
	 */
	public DataBaseParam getLastParam() {
		return get(paramList.size() - 1);
	}

	public int size() {
		return paramList.size();
	}

	public void clear() {
		paramList.clear();
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataBaseParams [paramList=");
		builder.append(paramList);
		builder.append("]");
		return builder.toString();
	}

}
