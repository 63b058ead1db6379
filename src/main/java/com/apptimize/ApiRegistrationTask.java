/*
 * Registers a GUID through the API client held by the enclosing GuidRegistrationTask, logging the
 * app key first and passing a RegistrationCallback bound to this task to receive the outcome.
 */
package com.apptimize;

class ApiRegistrationTask extends BaseTask {
    final GuidRegistrationTask outer;

    ApiRegistrationTask(final GuidRegistrationTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Logger.debug(GuidRegistrar.TAG, strings + this.outer.owner.appKey);
        // The offline-mode flag is read from the owner when the task runs, not when it is built,
        // so it takes whatever value the owner holds at that moment.
        this.outer.apiClient.registerGuid(this.outer.owner.appKey, this.outer.guid, this.outer.context,
                this.outer.owner.offlineMode, new RegistrationCallback(this));
    }

    // Decodes a string obfuscated with a repeating five-value XOR key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Index mod 5 selects the key; for example, index 7 gives 7 % 5 = 2 and key 80.
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String strings = decode("");
}
