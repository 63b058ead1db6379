/*
 * Holds a boolean attribute whose value may be absent, and reads it from and writes it to org.json
 * objects under keys from a static string table. fromJson builds an instance from JSON, toJson
 * writes the parent's fields and then the value, and getType and typeId report the same type
 * string.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanVariable extends AttributeValue {
	private final Boolean enabled;

	private static final String[] jsonKeys;
	// Decodes the obfuscated string constants.
	static {
		String[] encoded = { "", "", "", "", "", "", "" };
		String[] parts = new String[encoded.length];
		// Each character is XORed with one of five fixed keys, chosen by its position modulo 5,
		// and each result is interned so equal keys share one instance.
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int x = 0;
			while (x < chars.length) {
				char ch = chars[x];
				switch(x % 5) {
				case 0:
					ch ^= 26;
					break;
				case 1:
					ch ^= 97;
					break;
				case 2:
					ch ^= 35;
					break;
				case 3:
					ch ^= 2;
					break;
				default:
					ch ^= 124;
					break;
				}
				chars[x] = ch;
				x++;
			}
			parts[index] = new String(chars).intern();
		}
		jsonKeys = parts;
	}

	public BooleanVariable(String keyName, Boolean enabled, boolean defaultValue, EventDependencies store, AttributeDependencies options) {
		super(keyName, defaultValue, store, options);
		this.enabled = enabled;
	}

	static BooleanVariable fromJson(JSONObject json, EventDependencies store, AttributeDependencies options) throws JSONException {
		Boolean enabled = null;
		// enabled stays null rather than false when the checked key is missing or holds JSON null;
		// getString below throws JSONException if its key is absent, while optBoolean gives false.
		if (!json.isNull(jsonKeys[3]))
			enabled = json.getBoolean(jsonKeys[2]);

		return new BooleanVariable(json.getString(jsonKeys[0]), enabled, json.optBoolean(jsonKeys[1]), store, options);
	}

	@Override
	public Boolean getValue() {
		return enabled;
	}

	@Override
	protected void toJson(JSONObject json) throws JSONException {
		super.toJson(json);
		if (enabled != null) {
			json.put(jsonKeys[5], enabled);
		}
		else {
			// A null value is written as JSONObject.NULL because org.json's put with a Java null
			// removes the key instead of storing it.
			json.put(jsonKeys[4], JSONObject.NULL);
		}
	}

	@Override
	public String getType() {
		return jsonKeys[6];
	}

	static String typeId() {
		return jsonKeys[6];
	}

}
