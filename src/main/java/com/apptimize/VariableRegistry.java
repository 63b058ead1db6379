/*
 * Keeps a process-wide registry of ApptimizeVar instances grouped by key, holding at most one per
 * qualifier. registerVar returns an already registered variable whose qualifier matches, whether
 * both are equal or both null, instead of the new one. Otherwise it appends the new variable. Both
 * methods lock on the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableRegistry
{

    private static final Map<String, List<ApptimizeVar<?>>> variablesByKey = new HashMap<String, List<ApptimizeVar<?>>>();
    private static final String TAG = VariableRegistry.class.getSimpleName();
    private static final String DUPLICATE_MESSAGE = decode("");

    // Messages are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask repeats every five characters, so index 6 takes the case 1 value.
            switch(i % 5)
            {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static synchronized <T> ApptimizeVar<T> registerVar(ApptimizeVar<T> variable)
    {
        String key = VariableAccessor.getKey(variable);
        // A repeated key is only logged; qualifier matching still decides what is returned. For
        // example, key k registered with qualifier a and then with b gives two entries under k.
        if(!variablesByKey.containsKey(key))
        {
            variablesByKey.put(key, new ArrayList<ApptimizeVar<?>>());
        }
        else
        {
            Logger.debugAlways(TAG, DUPLICATE_MESSAGE + KeyFormatter.format(key));
        }

        List<ApptimizeVar<?>> vars = variablesByKey.get(key);
        for(ApptimizeVar<?> var : vars)
        {
            if((VariableAccessor.getQualifier(variable) == null && VariableAccessor.getQualifier(var) == null) ||
                    (VariableAccessor.getQualifier(variable) != null && VariableAccessor.getQualifier(variable).equals(VariableAccessor.getQualifier(var))))
            {
                // The earlier instance wins; the cast to ApptimizeVar<T> is not checked at
                // runtime.
                return (ApptimizeVar<T>) var;
            }
        }

        variablesByKey.get(key).add(variable);
        return variable;
    }

    public static synchronized Map<String, List<ApptimizeVar<?>>> getRegistry()
    {
        // The backing map itself is returned, so callers see later registrations, and the lock
        // covers only this call.
        return variablesByKey;
    }
}
