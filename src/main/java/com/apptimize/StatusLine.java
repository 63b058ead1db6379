package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine
{
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Parses a status line; returns null for null input.
     */
    public static StatusLine parse(String statusLine) {
        try {
            boolean enabled = KeyedValue.enabled;
            if (statusLine == null) {
                return null;
            }
            int codeStart;
            if (statusLine.startsWith(STRINGS[4])) {
                // The long prefix needs at least 9 characters, the ninth being a space.
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException(STRINGS[3] + statusLine);
                }
                codeStart = 9;
            } else if (statusLine.startsWith(STRINGS[0])) {
                codeStart = 4;
            } else {
                throw new ProtocolException(STRINGS[6] + statusLine);
            }
            if (enabled) {
                throw new ProtocolException(STRINGS[6] + statusLine);
            }
            if (statusLine.length() < codeStart + 3) {
                throw new ProtocolException(STRINGS[5] + statusLine);
            }
            // Parse the three-digit code.
            int code;
            try {
                code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
            } catch (NumberFormatException e) {
                throw new ProtocolException(STRINGS[1] + statusLine);
            }
            // Parse the optional text after the code.
            String status = "";
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(STRINGS[2] + statusLine);
                }
                status = statusLine.substring(codeStart + 4);
            }
            return new StatusLine(code, status);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** Numeric code parsed from the status line. */
    public final int statusCode;

    /** Text following the code, or an empty string. */
    public final String reasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * Returns the code, followed by a space and the reason text when present.
     */
    @Override
    public String toString() {
        try {
            StringBuilder result = new StringBuilder();
            try {
                result.append(statusCode);
                if (reasonPhrase != null && reasonPhrase.length() > 0) {
                    result.append(' ').append(reasonPhrase);
                }
            }
            catch (NumberFormatException e)
            {
                throw e;
            }

            return result.toString();

        }
        catch(NumberFormatException e)
        {
            throw e;
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
