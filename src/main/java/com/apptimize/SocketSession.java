/*
 * The listener extends RequestSender's callback, so one object hears both the failure of the
 * opening request and the socket's open, close and message events.
 */
package com.apptimize;

// A web socket to the dashboard.
interface SocketSession {
    interface Listener extends RequestSender.Callback {
        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String message);

        void onBinaryMessage(byte[] data);
    }

    Listener getListener();

    // Opens the socket in the background; the listener hears of it from then on.
    void connect(Listener listener);

    void sendBinary(byte[] data);

    void sendFrame(byte[] frame);

    void close();
}
