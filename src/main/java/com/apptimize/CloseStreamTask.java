/*
 * Closes the SocketConnection's socket if one is open and clears the field, so later frame writes
 * find no socket; when the field is already null, nothing happens.
 */
package com.apptimize;

import java.io.IOException;

class CloseStreamTask extends BaseTask {
    final SocketConnection outer;

    CloseStreamTask(final SocketConnection outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.socket == null) {
            return;
        }
        try {
            this.outer.socket.close();
            // The field is cleared only after close succeeds; if close throws, the field still
            // holds the socket.
            this.outer.socket = null;
        } catch (IOException ex) {
            Logger.debugRemote(SocketConnection.TAG, CloseStreamTask.strings[0], ex);
            this.outer.listener.onError(ex);
        } catch (RuntimeException ex2) {
            Logger.debugRemote(SocketConnection.TAG, CloseStreamTask.strings[1], ex2);
            this.outer.listener.onError(ex2);
        }
    }

    // Decodes a string obfuscated with a repeating five-value XOR key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Index mod 5 picks the key, and positions 3 and 4 share key 50, so index 8 (8 % 5 =
            // 3) and index 9 both XOR with 50.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(""), decode("")};
}
