/*
 * Schedules a URL fetch by submitting a UrlFetchTask that wraps this instance to TaskExecutor
 * under the UrlListManager tag with a fixed label. The url and callback are held on this task,
 * which is the only object passed to the UrlFetchTask.
 */
package com.apptimize;

class FetchUrlTask extends BaseTask {
    final RequestDispatcher outer;

    final String url;

    final BaseTask callback;

    FetchUrlTask(final RequestDispatcher outer, final String url, final BaseTask callback) {
        this.outer = outer;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        TaskExecutor.executeNamed(UrlListManager.TAG, new UrlFetchTask(this), FetchUrlTask.LABEL);
    }

    // Decodes a string obfuscated with a repeating five-value XOR key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Index mod 5 selects the key; for example, index 3 gives key 18. Running the same
            // pass twice returns the input unchanged.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String LABEL = decode("");
}
