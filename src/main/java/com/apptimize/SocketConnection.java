/*
 * connect stores the listener both as the listener and as the inherited callback, then queues a
 * RequestTask at background priority, and that task calls send. send performs the opening
 * handshake, publishes the open socket under lock, tells the listener, and then stays in the
 * codec's decode loop on that same thread. Outgoing frames and the close go through one writer
 * thread, so they are written one at a time in the order they were queued.
 */
package com.apptimize;

import android.util.Base64;
import android.util.Pair;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

// The web socket client to the dashboard: a plain socket upgraded over HTTP/1.1, whose frames
// WebSocketFrameCodec reads and builds. It connects and reads on a background thread (RequestTask)
// and writes on a writer thread of its own.
class SocketConnection extends RequestSender implements SocketSession {
    static final String TAG = SocketConnection.class.getSimpleName();

    /**
     * Guards socket. send sets it only after the upgrade succeeds, so anything that reads it under
     * this lock sees null until the connection is open.
     */
    final Object lock = new Object();
    Socket socket;
    Listener listener;
    private final URI uri;
    private final List<Pair<String, String>> headers;
    private final WebSocketFrameCodec codec = new WebSocketFrameCodec(this);
    /**
     * A single thread, so frames are written in submission order and never interleave; it is a
     * daemon thread, so a pending write does not keep the process alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * httpClient is accepted but not kept.
     */
    SocketConnection(URI uri, HttpClientConfig httpClient, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.headers = headers;
    }

    @Override
    public Listener getListener() {
        return listener;
    }

    @Override
    public void connect(Listener listener) {
        this.listener = listener;
        // The same object serves as RequestSender's callback, which is how a failed upgrade
        // reaches the listener through onFailure.
        this.callback = listener;
        EventPriority.BACKGROUND.submit(new RequestTask(this));
    }

    // Opens the socket, upgrades it to a web socket and reads its frames until it ends.
    @Override
    void send() throws IOException {
        // Secure schemes of either the web socket or the HTTP kind choose TLS; any other scheme,
        // including a null one, gets a plain socket.
        final boolean secure = "wss".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        final int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
        final Socket opened = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
                : new Socket(uri.getHost(), port);
        // Sixteen random bytes, Base64-encoded without line breaks, form the Sec-WebSocket-Key
        // header that the handshake needs.
        final byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        final StringBuilder request = new StringBuilder();
        // An empty or missing path becomes /, and the raw query is sent as it is. The Host header
        // always carries the port, even a default one.
        request.append("GET ").append(uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                .append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()).append(" HTTP/1.1\r\n")
                .append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n")
                .append("Upgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Version: 13\r\n")
                .append("Sec-WebSocket-Key: ").append(Base64.encodeToString(key, Base64.NO_WRAP)).append("\r\n");
        // Extra headers are appended verbatim after the standard ones, in list order.
        for (Pair<String, String> header : headers) {
            request.append(header.first).append(": ").append(header.second).append("\r\n");
        }
        final OutputStream out = opened.getOutputStream();
        // The extra CRLF ends the request with a blank line; the whole request is encoded as
        // US-ASCII.
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
        final InputStream in = opened.getInputStream();
        // Only status 101 counts as success. Any other status closes the socket, reports its code
        // and reason to the callback, and send returns without opening.
        final StatusLine status = StatusLine.parse(readLine(in));
        if (status.statusCode != 101) {
            opened.close();
            callback.onFailure(status.statusCode, status.reasonPhrase);
            return;
        }
        // Reads and discards header lines up to the blank line that ends them; an end of stream
        // here makes send throw EOFException.
        while (!readLine(in).isEmpty()) {
            // the response headers
        }
        // Published only now, after the handshake, so anything reading socket under the lock sees
        // it only once the upgrade is done.
        synchronized (lock) {
            socket = opened;
        }
        // onOpen comes before decoding starts, so the listener is told of the open before any
        // message callback.
        listener.onOpen();
        // decode runs on this same background thread, so send does not return while the connection
        // is alive.
        codec.decode(new FrameInputStream(in));
    }

    /**
     * Reads one line byte by byte, dropping every carriage return and stopping at the line feed,
     * which is not included. For example, the bytes H, T, \r, \n give "HT". Each byte is cast
     * straight to a char, so only ASCII reads correctly. An end of stream before the line feed
     * throws EOFException.
     */
    private static String readLine(InputStream in) throws IOException {
        final StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    @Override
    public void sendBinary(byte[] data) {
        sendFrame(codec.frameBinary(data));
    }

    @Override
    public void sendFrame(byte[] frame) {
        // A null frame is dropped, so a null from the codec sends nothing.
        if (frame != null) {
            writer.execute(new FrameWriteTask(this, frame));
        }
    }

    @Override
    public void close() {
        // Queued on the writer like a frame, so it runs after every frame already queued.
        writer.execute(new CloseStreamTask(this));
    }
}
