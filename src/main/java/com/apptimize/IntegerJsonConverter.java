/*
 * Accepts a Number only when its int value equals one of the integer values in the wrapped JSON
 * object, so the object acts as the set of allowed values and its keys are ignored. convert
 * returns the matching Integer or throws a JSONException that names the value and the JSON.
 * convertBack returns the Integer unchanged, with no check.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerJsonConverter implements Converter<Number, Integer>
{
    /**
     * Only the values are compared; each one must be readable as an int.
     */
    private JSONObject json;

    private static final String errorFormat = decode("");

    // Reverses the XOR encoding of the string constant.
    private static String decode(String value)
    {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public IntegerJsonConverter(JSONObject json)
    {
        this.json = json;
    }

    @Override
    public Number convertBack(Integer value)
    {
        return value;
    }

    @Override
    public Integer convert(Number intValue) throws JSONException
    {
        // A linear scan over all keys. getInt throws a JSONException on a value that is not
        // numeric. With {"A":1,"B":2}, convert(2.7) truncates to 2, matches B and returns 2, while
        // convert(5) finds nothing and throws.
        for (Iterator<String> keys = json.keys(); keys.hasNext();)
        {
            String key = keys.next();
            if (json.getInt(key) == intValue.intValue())
            {
                return intValue.intValue();
            }
        }

        // Also reached on every call when the JSON object is empty.
        throw new JSONException(String.format(errorFormat, Integer.valueOf(intValue.intValue()), this.json));
    }

    @Override
    public Class<Number> getSourceType()
    {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType()
    {
        return Integer.class;
    }

}
