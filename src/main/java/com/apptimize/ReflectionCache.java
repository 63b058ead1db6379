/*
 * Keeps a bounded cache of Version objects keyed by class, view-id resource name and id value, and
 * builds a new one only on a miss. The key's class and resource name must be non-null, while the
 * id value may be null. normalizeValues replaces a class-name string in a property map with the
 * class it resolves to.
 */
package com.apptimize;

import java.util.Map;

public class ReflectionCache {
  /**
   * The LRU map holds up to 10000 entries.
   */
  private static final LruMap<ViewKey, Version> cache = new LruMap<ViewKey, Version>(10000);
  static private final String format[];

  // Decodes the XOR-masked string table.
  static {
    final String[] encoded = {"", "", "", ""};
    final String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      final char[] chars = encoded[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        int mask;
        switch (position % 5) {
          case 0:
            mask = 71;
            break;
          case 1:
            mask = 82;
            break;
          case 2:
            mask = 29;
            break;
          case 3:
            mask = 4;
            break;
          default:
            mask = 7;
            break;
        }
        chars[position] = (char) (chars[position] ^ mask);
      }
      decoded[index] = new String(chars).intern();
    }
    format = decoded;
  }

  public static Version getOrCreate(Class cls, String viewIdResourceName, Integer idValue) {
    if (cls == null) {
      throw new IllegalArgumentException(ReflectionCache.format[3]);
    }
    if (viewIdResourceName == null) {
      throw new IllegalArgumentException(ReflectionCache.format[2]);
    }

    // Two lookups with equal class, name and id share one Version, as far as ViewKey equality
    // allows.
    ViewKey key = new ViewKey(cls, viewIdResourceName, idValue);

    Version info = cache.get(key);

    // On a miss, ViewParams is built with id before name, a different order from ViewKey.
    if (info == null) {
      ViewParams params = new ViewParams(cls, idValue, viewIdResourceName);
      info = new Version(params);
      cache.put(key, info);
    }

    return info;
  }

  static void normalizeValues(Map<String, Object> properties) {
    // The map is changed in place, and only when the value under format[1] is a String. Other
    // values and absent keys leave it unchanged.
    Object clsNameValue = properties.get(ReflectionCache.format[1]);
    if (clsNameValue instanceof String) {
      properties.put(ReflectionCache.format[0], ReflectUtils.resolveClass((String)clsNameValue));
    }
  }

}
