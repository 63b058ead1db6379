/*
 * Wraps one string and turns it into a new JSONObject each time it is asked, holding a fixed
 * key-value pair from the static string table and the wrapped value under a third key from that
 * table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StringValue extends JsonNode {
	private String value;

	private static final String strings[];
	// Decodes the obfuscated string constants.
	static {
		String[] encoded = { "", "", "" };
		String[] parts = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int x = 0;
			while (x < chars.length) {
				char ch2;
				switch (x % 5) {
				case 0:
					ch2 = '&';
					break;
				case 1:
					ch2 = '*';
					break;
				case 2:
					ch2 = '\007';
					break;
				case 3:
					ch2 = '{';
					break;
				default:
					ch2 = 'G';
					break;
				}
				chars[x] = (char) (chars[x] ^ ch2);
				x++;
			}
			parts[index] = new String(chars).intern();
		}
		strings = parts;
	}

	private StringValue(String value) {
		this.value = value;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(strings[0], strings[1]);
		// If value is null, org.json's put removes the key, so the object then carries only the
		// fixed pair.
		json.put(strings[2], value);
		return json;
	}

	public String getValue() {
		return this.value;
	}
}
