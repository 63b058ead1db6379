/*
 * Wraps the input in a pushback stream so that available can block for one byte and then give it
 * back.
 */
package com.apptimize;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

// The web socket's input as WebSocketFrameCodec reads it.
class FrameInputStream {
    private final PushbackInputStream in;

    FrameInputStream(InputStream in) {
        this.in = new PushbackInputStream(in);
    }

    // Blocks until a byte can be read; -1 at the end of the stream.
    int available() throws IOException {
        // Reads one byte to wait for data, then pushes it back so the next read still sees it.
        final int next = in.read();
        if (next == -1) {
            return -1;
        }
        in.unread(next);
        // The count includes the pushed-back byte, so it is at least 1 here.
        return in.available();
    }

    byte readByte() throws IOException {
        final int next = in.read();
        if (next == -1) {
            throw new EOFException();
        }
        // Returned as a signed byte, so values above 127 come out negative; callers mask with 0xFF
        // to get 0 to 255.
        return (byte) next;
    }

    byte[] readBytes(int count) throws IOException {
        final byte[] data = new byte[count];
        // readFully waits for all count bytes and throws EOFException if the stream ends first;
        // reading through the pushback stream keeps any byte pushed back.
        new DataInputStream(in).readFully(data);
        return data;
    }
}
