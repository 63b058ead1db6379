/*
 * Decodes WebSocket frames from a FrameInputStream and builds outgoing frames, passing complete
 * text, binary and close messages to the SocketSession's listener. decode drives a five-state
 * parser held in parseState; each state reads one part of the header or payload into fields such
 * as fin, opcode, maskKey and payloadLength, and processFrame then acts on them. Fragmented data
 * messages collect in fragments until a final continuation frame arrives. Outgoing frames come
 * from buildFrame, which masks them with a fresh random key while maskOutgoing is set, and pings
 * are answered through connection.sendFrame.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

public class WebSocketFrameCodec {

    private final SocketSession connection;
    /**
     * Parser states are 0 for the first header byte, 1 for the second header byte, 2 for the
     * extended length, 3 for the mask key and 4 for the payload; decode goes back to 0 after each
     * frame.
     */
    private int parseState;

    private boolean fin;
    private boolean masked;
    private int opcode;
    private byte[] maskKey = new byte[0];
    private int extendedLengthSize;
    private int payloadLength;
    private byte[] payload = new byte[0];
    private boolean closed = false;
    private boolean maskOutgoing = true;
    /**
     * Holds the opcode of the fragmented message in progress (1 text, 2 binary), or 0 when none is
     * open; a continuation frame that arrives while this is 0 is rejected.
     */
    private int fragmentOpcode;
    private ByteArrayOutputStream fragments = new ByteArrayOutputStream();

    /**
     * Continuation, text, binary, close, ping and pong; parseFirstByte rejects any other opcode.
     */
    private static final List<Integer> validOpcodes = Arrays.asList(0, 1, 2, 8, 9, 10);
    private static final List<Integer> dataOpcodes = Arrays.asList(0, 1, 2);

    public WebSocketFrameCodec(final SocketSession connection) {
        this.connection = connection;
    }

    /**
     * XORs data in place from offset onward with the four-byte key, picking key bytes by position
     * relative to offset. An empty key leaves data untouched, which is how unmasked incoming
     * frames pass through processFrame. Example: with offset 6, data[6] and data[10] both use
     * key[0].
     */
    private static byte[] applyMask(final byte[] data, final byte[] key, final int offset) {
        if (key.length == 0) return data;
        for (int i = 0; i < data.length - offset; i += 1)
            data[offset + i] ^= key[i % 4];
        return data;
    }

    @SneakyThrows
    public void decode(final FrameInputStream stream) {
        for (; ; ) {
            // A result of -1 from available marks the end of input, and it is reported as a close
            // with status 0.
            if (stream.available() == -1) {
                connection.getListener().onClose(0, messages[0]);
                return;
            }
            switch (parseState) {
                case 0:
                    parseFirstByte(stream.readByte());
                    break;
                case 1:
                    parseSecondByte(stream.readByte());
                    break;
                case 2:
                    parseExtendedLength(stream.readBytes(extendedLengthSize));
                    break;
                case 3:
                    // This state is reached only when the second header byte set the mask bit.
                    maskKey = stream.readBytes(4);
                    parseState = 4;
                    break;
                case 4:
                    // The whole payload is read before processFrame runs, so a frame is handled
                    // only once it is complete.
                    payload = stream.readBytes(payloadLength);
                    processFrame();
                    parseState = 0;
                    break;
                default:
                    break;
            }

        }
    }

    @SneakyThrows
    private void parseFirstByte(final byte b) {
        // Bits 6 to 4 are the reserved bits, and a frame with any of them set is rejected.
        var r1 = (b & (1 << 6)) == (1 << 6);
        var r2 = (b & (1 << 5)) == (1 << 5);
        var r3 = (b & (1 << 4)) == (1 << 4);

        if (r1 || r2 || r3) {
            throw new ProtocolViolationException(messages[5]);
        }

        fin = (b & (1 << 7)) == (1 << 7);
        opcode = b & 0x0F;

        // Clearing the previous frame's key and payload stops an unmasked frame from being
        // unmasked with an earlier key.
        maskKey = new byte[0];
        payload = new byte[0];

        if (!validOpcodes.contains(opcode))
            throw new ProtocolViolationException(messages[6]);

        // Close, ping and pong are control frames, so they must carry the fin bit and cannot be
        // fragmented.
        if (!dataOpcodes.contains(opcode) && !fin)
            throw new ProtocolViolationException(messages[7]);

        parseState = 1;
    }

    private void parseSecondByte(final byte b) {
        masked = (b & (1 << 7)) == (1 << 7);
        // Values 0 to 125 are the length itself; 126 means a 2-byte length follows and 127 means
        // an 8-byte length follows.
        payloadLength = b & 0x7F;
        if (payloadLength < 0 || payloadLength > 125) {
            extendedLengthSize = (payloadLength == 126) ? 2 : 8;
            parseState = 2;
        } else {
            parseState = masked ? 3 : 4;
        }
    }

    private void parseExtendedLength(final byte[] data) {
        payloadLength = readPayloadLength(data);
        // After the real length is known, the flow takes the same masked or unmasked branch as
        // parseSecondByte.
        parseState = masked ? 3 : 4;
    }

    /**
     * Wraps data as one unfragmented binary frame, with opcode 2 and no close status.
     */
    public byte[] frameBinary(final byte[] data) {
        return encodeFrame(data, 2, -1);
    }

    private byte[] encodeFrame(final byte[] payload, final int opcode, final int closeStatusCode) {
        return buildFrame(payload, opcode, closeStatusCode);
    }

    private byte[] buildFrame(final Object data, final int opcode, final int closeStatusCode) {
        // Returns null once the codec is closed, so callers must handle a missing frame.
        if (closed) return null;
        var binaryPayload = (data instanceof String) ? encodeUtf8((String) data) : (byte[]) data;
        var statusCodeLength = closeStatusCode > 0 ? 2 : 0;
        var length = binaryPayload.length + statusCodeLength;
        // The header is 2 bytes for lengths up to 125, 4 bytes (16-bit length) up to 65535, and 10
        // bytes (64-bit length) beyond that; the data starts after the header plus 4 mask-key
        // bytes when masking.
        var headerLength = (length <= 125) ? 2 : (length <= 65535) ? 4 : 10;
        var offset = headerLength + (this.maskOutgoing? 4 : 0);
        var maskBit = this.maskOutgoing? 1 << 7 : 0;
        var buffer = new byte[offset + length];

        // 0x80 sets fin, so every frame built here is unfragmented.
        buffer[0] = (byte) (0x80 | (byte) opcode);
        if (length <= 125) {
            buffer[1] = (byte) (maskBit | length);
        } else if (length <= 65535) {
            buffer[1] = (byte) (maskBit | 126);
            // Writes a big-endian 16-bit length, so a 300-byte frame gets bytes 1 and 44.
            buffer[2] = (byte) Math.floor(length / 256);
            buffer[3] = (byte) (length & 0xFF);
        } else {
            buffer[1] = (byte) (maskBit | 127);
            // Because length is an int, the divisions by 2^56 down to 2^32 yield zero bytes for
            // any length reaching here.
            buffer[2] = (byte) ((int) Math.floor(length / Math.pow(2, 56)) & 0xFF);
            buffer[3] = (byte) ((int) Math.floor(length / Math.pow(2, 48)) & 0xFF);
            buffer[4] = (byte) ((int) Math.floor(length / Math.pow(2, 40)) & 0xFF);
            buffer[5] = (byte) ((int) Math.floor(length / Math.pow(2, 32)) & 0xFF);
            buffer[6] = (byte) ((int) Math.floor(length / Math.pow(2, 24)) & 0xFF);
            buffer[7] = (byte) ((int) Math.floor(length / Math.pow(2, 16)) & 0xFF);
            buffer[8] = (byte) ((int) Math.floor(length / Math.pow(2, 8)) & 0xFF);
            buffer[9] = (byte) (length & 0xFF);
        }
        if (closeStatusCode > 0) {
            // The close status is written big-endian ahead of the payload, so 1000 becomes bytes 3
            // and 232.
            buffer[offset] = (byte) ((int) Math.floor(closeStatusCode / 256) & 0xFF);
            buffer[offset + 1] = (byte) (closeStatusCode & 0xFF);
        }
        System.arraycopy(binaryPayload, 0, buffer, offset + statusCodeLength, binaryPayload.length);
        if (this.maskOutgoing) {
            var maskKey = new byte[]{
                    (byte) Math.floor(Math.random() * 256),
                    (byte) Math.floor(Math.random() * 256),
                    (byte) Math.floor(Math.random() * 256),
                    (byte) Math.floor(Math.random() * 256)
            };
            System.arraycopy(maskKey, 0, buffer, headerLength, maskKey.length);
            // Masking starts at offset, so the header and mask key stay plain while the status
            // code and payload are XORed.
            applyMask(buffer, maskKey, offset);
        }
        return buffer;
    }

    @SneakyThrows
    private void processFrame() {
        // Unmasks the payload in place; with an empty maskKey the payload is returned as it is.
        var data = applyMask(payload, maskKey, 0);

        switch (opcode) {

            case 0:
                if (fragmentOpcode == 0)
                    throw new ProtocolViolationException(messages[9]);

                // Continuation data is appended, and on the final fragment the joined bytes are
                // delivered as text or binary according to the opcode of the opening frame, then
                // cleared.
                fragments.write(data);
                if (fin) {
                    var fragmentedMessage = fragments.toByteArray();
                    if (fragmentOpcode == 1)
                        connection.getListener().onTextMessage(decodeUtf8(fragmentedMessage));
                    else
                        connection.getListener().onBinaryMessage(fragmentedMessage);
                    resetFragments();
                }

                return;

            case 1:
                if (fin) {
                    var message = decodeUtf8(data);
                    connection.getListener().onTextMessage(message);
                } else {
                    // A non-final text or binary frame opens a fragmented message, and its opcode
                    // later decides how the joined bytes are delivered.
                    fragmentOpcode = 1;
                    fragments.write(data);
                }
                return;

            case 2:
                if (fin) {
                    connection.getListener().onBinaryMessage(data);
                } else {
                    fragmentOpcode = 2;
                    fragments.write(data);
                }
                return;

            case 8:
                // The status is the first two bytes read big-endian, or 0 when fewer are present;
                // any remaining bytes are the UTF-8 reason, and the reason is null when there are
                // none. Example: bytes 3 and 232 give 1000.
                var statusCode = data.length >= 2 ? ((data[0] & 0xFF) * 256 + (data[1] & 0xFF)) : 0;
                var reason = data.length > 2 ? decodeUtf8(copyFrom(data, 2)) : null;
                connection.getListener().onClose(statusCode, reason);
                return;

            case 9:
                // A ping payload over 125 bytes is rejected; otherwise the same bytes are echoed
                // back as a pong frame with opcode 10.
                if (data.length > 125) {
                    throw new ProtocolViolationException(messages[8]);
                }
                connection.sendFrame(encodeFrame(data, 10, -1));
                return;

            default:
        }
    }

    // =====================
    // Helper Functions
    // ---------------------

    private void resetFragments() {
        // Clearing fragmentOpcode as well as the buffer means a later continuation frame with no
        // opening frame is rejected.
        fragmentOpcode = 0;
        fragments.reset();
    }

    private String decodeUtf8(final byte[] data) {
        try {
            return new String(data, messages[4]);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] encodeUtf8(final String text) {
        try {
            return text.getBytes(messages[3]);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @SneakyThrows
    private int readPayloadLength(final byte[] bytes) {
        // Reads the 2-byte or 8-byte extended length. An 8-byte value with its top bit set becomes
        // negative as a long and is rejected, as is any value above Integer.MAX_VALUE, because the
        // payload is held in one array.
        var length = readUnsigned(bytes, 0, bytes.length);
        if (length < 0 || length > Integer.MAX_VALUE)
            throw new ProtocolViolationException(messages[2] + length);
        return (int) length;
    }

    /**
     * Copies original[from..to) into a new array of length to minus from, padding with zeros when
     * to runs past the end; it throws when from is above to or outside 0..length.
     */
    private static byte[] copyRange(final byte[] original, final int from, final int to) {
        if (from > to) throw new IllegalArgumentException();
        var length = original.length;
        if (from < 0 || from > length) throw new ArrayIndexOutOfBoundsException();
        var newLength = to - from;
        var copyLength = Math.min(newLength, length - from);
        var copy = new byte[newLength];
        System.arraycopy(original, from, copy, 0, copyLength);
        return copy;
    }

    private byte[] copyFrom(final byte[] original, final int from) {
        return copyRange(original, from, original.length);
    }

    /**
     * Reads length bytes starting at offset as a big-endian unsigned number; for example, bytes
     * 0x01 and 0x00 give 256.
     */
    private static long readUnsigned(final byte[] bytes, final int offset, final int length) {
        if (bytes.length < length)
            throw new IllegalArgumentException(messages[1]);
        long value = 0;
        for (int i = 0; i < length; i++)
            value += ((long) (bytes[i + offset] & 0xFF)) << (8 * (length - 1 - i));
        return value;
    }

    // XOR-decoded string table
    private static final String[] messages; static {
        // Each string is XORed character by character with key0, cycling through its five values,
        // and then interned; the rest of this class reads the results by index.
        String[] allMessages = {"", "", "", "", "", "", "", "", "", ""};

        char[] charArray;
        char[] key0 = {0x1B, 0x73, 0x2F, 0x3B, 0x2D};
        for (int nth = 0; nth < allMessages.length; nth += 1) {
            charArray = allMessages[nth].toCharArray();
            for (int kth = 0, limit = charArray.length - 1; kth <= limit; kth += 1) {
                char xorValue = key0[kth % 5];
                charArray[kth] = (char) (charArray[kth] ^ xorValue);
            }

            allMessages[nth] = new String(charArray).intern();
        }
        messages = allMessages;
    }

}
