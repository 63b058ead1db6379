/*
 * Holds the inputs for one GUID registration (registrar, API client, guid and context) and, when
 * run, hands an ApiRegistrationTask built from this task to TaskExecutor under the registrar's tag
 * and a fixed label, so the registration itself happens in that nested task.
 */
package com.apptimize;

import android.content.Context;

class GuidRegistrationTask extends BaseTask
{
    /**
     * Decoded once when the class loads and reused for every executeNamed call.
     */
    private static final String LABEL = decode("");

    final ApiClient apiClient;
    final String guid;
    final GuidRegistrar owner;
    final Context context;

    GuidRegistrationTask(GuidRegistrar owner, ApiClient apiClient, String guid, Context context)
    {
        this.owner = owner;
        this.context = context;
        this.apiClient = apiClient;
        this.guid = guid;
    }

    @Override
    public void run()
    {
        TaskExecutor.executeNamed(GuidRegistrar.TAG, new ApiRegistrationTask(this), LABEL);
    }

    // Reverses the XOR masking of the string constant.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so key
            // 121.
            switch (i % 5)
            {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 96;
                    break;
            }
            // XOR with the same key undoes itself, so decoding applies the same formula as
            // masking.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
