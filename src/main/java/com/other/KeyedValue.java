/*
 * Holds a name, value, timestamp and kind, with two kind constants defined. The fields are
 * package-visible.
 */
package com.other;

public class KeyedValue {
	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_SECONDARY = 2;
	String name;
	String value;
	long timestamp;
	int kind;
	
	KeyedValue(String aName, String aValue, long aTimestamp, int aKind) {
		this.name = aName;
		this.value = aValue;
		this.timestamp = aTimestamp;
		this.kind = aKind;
	}
}
