/*
 * Writes one pre-built frame to the SocketConnection's socket and flushes it while holding the
 * connection's lock; if the socket is already null, the frame is dropped without error.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends BaseTask {
    final SocketConnection outer;

    final byte[] frame;

    FrameWriteTask(final SocketConnection outer, final byte[] frame) {
        this.outer = outer;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (this.outer.lock) {
                if (this.outer.socket == null) {
                    return;
                }
                final OutputStream outputStream = this.outer.socket.getOutputStream();
                outputStream.write(this.frame);
                outputStream.flush();
            }
        } catch (IOException ex) {
            this.outer.listener.onError(ex);
        } catch (RuntimeException ex2) {
            this.outer.listener.onError(ex2);
        }
    }
}
