/*
 * Provides a value by reading one attribute, chosen by its key, from the ExperimentContext's
 * attribute map. The same key is written into JSON under a fixed field and shown in the verbose
 * log line.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringValueProperty extends Provider {
  private String key;
  private static final String[] strings;

  public StringValueProperty(final String key) {
    super(null);
    this.key = key;
  }

  @Override
  public Object getValue(final ExperimentContext experimentContext) {
    // A key with no attribute yields null.
    return experimentContext.getAttributes().get(this.key);
  }

  @Override
  public void writeTo(final JSONObject jsonObject) throws JSONException {
    jsonObject.put(StringValueProperty.strings[2], this.key);
  }

  @Override
  public void logValue() {
    // The key is placed between the prefix strings[0] and the suffix strings[1].
    Logger.verboseAlways(Condition.logTag, StringValueProperty.strings[0] + this.key + StringValueProperty.strings[1]);
  }

  // Decodes the XOR-masked string table.
  static {
    final String[] encoded = {"", "", ""};
    final String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      final char[] chars = encoded[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        int mask;
        // Each character is XORed with a mask picked by position % 5. For example, positions 1 and
        // 4 both use 17.
        switch (position % 5) {
          case 0:
            mask = 84;
            break;
          case 1:
            mask = 17;
            break;
          case 2:
            mask = 74;
            break;
          case 3:
            mask = 14;
            break;
          default:
            mask = 17;
            break;
        }
        chars[position] = (char) (chars[position] ^ mask);
      }
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
