/*
 * Holds one parameter value together with an int type code, plus an array dimension and array
 * element type that only the four-argument constructor or the setters fill in. Every field is a
 * plain mutable value with a getter and setter, and toString renders all four for logging.
 */
package solvitix.dto;

public class DataBaseParam {

	private int sqlType;
	private Object valueObject;
	/**
	 * Both array fields stay at 0 when the empty or two-argument constructor is used, so 0 is what
	 * a non-array parameter reports.
	 */
	private int arrayDimension;
	private int arrayElementType;


	public DataBaseParam() {}

	public DataBaseParam(int sqlType, Object valueObject) {
		this();
		this.sqlType = sqlType;
		this.valueObject = valueObject;
	}

	public DataBaseParam(int sqlType, Object valueObject, int arrayDimension, int arrayElementType) {
		this();
		this.sqlType = sqlType;
		this.valueObject = valueObject;
		this.arrayDimension = arrayDimension;
		this.arrayElementType = arrayElementType;
	}

	public int getSqlType() {
		return sqlType;
	}
	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public Object getValueObject() {
		return valueObject;
	}
	public void setValueObject(Object valueObject) {
		this.valueObject = valueObject;
	}

	public int getArrayDimension() {
		return arrayDimension;
	}
	public void setArrayDimension(int arrayDimension) {
		this.arrayDimension = arrayDimension;
	}

	public int getArrayElementType() {
		return arrayElementType;
	}
	public void setArrayElementType(int arrayElementType) {
		this.arrayElementType = arrayElementType;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataBaseParam [sqlType=");
		builder.append(sqlType);
		builder.append(", valueObject=");
		// StringBuilder.append(Object) goes through String.valueOf, so a null value prints as
		// "null" instead of throwing.
		builder.append(valueObject);
		builder.append(", arrayDimension=");
		builder.append(arrayDimension);
		builder.append(", arrayElementType=");
		builder.append(arrayElementType);
		builder.append("]");
		return builder.toString();
	}

}
