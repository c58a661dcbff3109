/*
 * Holds one request parameter as a name and value pair. Two parameters are equal when both fields
 * match. Sorting orders them by name, then by value: ("a","2") comes before ("b","1"), and
 * ("a","1") before ("a","2").
 */
package com.galredor.vchuang.http;

import java.io.Serializable;

/**
 * 请求参数(名称/值)
 */
public class Parameter implements Serializable, Comparable {
	private static final long serialVersionUID = 5164951358145483848L;
	public String mName;
	public String mValue;

	public Parameter(String name, String value) {
		this.mName = name;
		this.mValue = value;
	}

	/**
	 * Both fields must be non-null, because they are dereferenced without a check.
	 */
	public boolean equals(Object obj) {

		if (obj != null) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Parameter) {
				Parameter param = (Parameter) obj;
				return mName.equals(param.mName) && mValue.equals(param.mValue);
			}
		}
		return false;
	}

	public int compareTo(Object o) {
		Parameter param = (Parameter) o;
		// Only a name tie falls through to comparing values. A non-Parameter argument throws
		// ClassCastException.
		int diff = mName.compareTo(param.mName);
		if (diff == 0) {
			diff = mValue.compareTo(param.mValue);
		}
		return diff;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmValue() {
		return mValue;
	}

	public void setmValue(String mValue) {
		this.mValue = mValue;
	}

}
