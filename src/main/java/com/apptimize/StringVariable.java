/*
 * Abstract base for attributes that carry a single string, which getValue and getStringValue both
 * return. getDisplayValue formats that string together with getType and the inherited name, and
 * toJson appends it after the parent's fields under one static key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StringVariable extends AttributeValue {
	protected final String stringValue;

	/**
	 * This static key is separate from the keyName constructor parameter, which is passed on to
	 * the parent.
	 */
	static final String keyName;
	// Decodes the obfuscated string constant.
	static {
		char[] chars = "".toCharArray();
		int x = 0;
		while (x < chars.length) {
			char ch2;
			switch(x % 5) {
			case 0:
				ch2 = 'T';
				break;
			case 1:
				ch2 = '\"';
				break;
			case 2:
				ch2 = 'D';
				break;
			case 3:
				ch2 = '8';
				break;
			default:
				ch2 = '\n';
				break;
			}
			chars[x] = (char)(chars[x] ^ ch2);
			x++;
		}
		keyName = new String(chars).intern();
	}

	public StringVariable(String keyName, String stringValue, boolean defaultValue, EventDependencies store, AttributeDependencies options) {
		super(keyName, defaultValue, store, options);
		this.stringValue = stringValue;
	}

	@Override
	public String getDisplayValue() {
		return formatDisplayValue(this.getType(), this.stringValue, this.name);
	}

	public String getStringValue() {
		return this.stringValue;
	}

	@Override
	public String getValue() {
		return this.stringValue;
	}

	@Override
	protected void toJson(JSONObject json) throws JSONException {
		super.toJson(json);
		// A null stringValue removes the key rather than writing JSON null, because org.json's put
		// treats a Java null as removal.
		json.put(StringVariable.keyName, stringValue);
	}

}
