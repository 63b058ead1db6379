/*
 * Base type for parsed metadata payloads, where subclasses supply their JSON form, type, names and
 * rule groups. The static parse reads an integer type field from the JSON and hands the object to
 * a matching subclass factory: 4 goes to ConfigEvent, 3 to MetaDataV3, and any other value raises
 * ApptimizeException. The field name and the error message come from the string table filled in
 * the static initializer, which runs before parse can be called.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MetaData {

    private static final String[] keys;

    /**
     * Everything thrown, including a JSONException from a missing type field or an exception from
     * a subclass factory, is rethrown unchanged through sneakyThrow, so callers see the original
     * exception rather than a wrapper.
     */
    public static MetaData parse(final JSONObject object, final SdkEnvironment provider) throws JSONException, ApptimizeException {
        try {
            int type = object.getInt(keys[0]);

            if (type == 4) {
                return ConfigEvent.fromJson(object, provider);
            } else if (type == 3) {
                return MetaDataV3.fromJson(object, provider);
            } else {
                throw new ApptimizeException(keys[1]);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected abstract JSONObject toJson() throws JSONException;

    public abstract int getType();

    public abstract List<String> getNames();

    public abstract List<RuleGroup> getConditions();

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into a no-op, so the throwable escapes as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    static {
        // Decodes the obfuscated string table.
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask repeats every five characters, so indexes 0 and 5 both use 116 and
                // index 3 uses 41.
                switch (pos % 5) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        keys = decoded;
    }
}
