/*
 * Runs the wrapped runnable as a named task: a RunWrapperTask holding this instance is executed
 * under the NamedTaskDispatcher tag with the static name string, and RunWrapperTask then calls
 * this task's runnable.
 */
package com.apptimize;

class DispatchWithNameTask extends BaseTask {
    final NamedTaskDispatcher outer;

    final BaseTask runnable;

    DispatchWithNameTask(final NamedTaskDispatcher outer, final BaseTask runnable) {
        this.outer = outer;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TaskExecutor.executeNamed(NamedTaskDispatcher.TAG, new RunWrapperTask(this), DispatchWithNameTask.strings);
    }

    // Decodes a string obfuscated with a repeating five-value XOR key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Index mod 5 selects the key; for example, index 6 gives 6 % 5 = 1 and key 6. The
            // result is interned, so equal names share one String instance.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String strings = decode("");
}
