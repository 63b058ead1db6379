package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

// The owner that the entry-upload tasks name; nothing constructs it.
class SessionHost {
    SessionHost owner;
    SessionHost variantManager;
    SessionHost pendingStore;
    ConfigProvider environment;
    ConfigProvider identityProvider;
    Map<String, String> appKey;
    private final Object lock = new Object();
    private final AtomicReference<CountDownLatch> latch = new AtomicReference<CountDownLatch>();

    void prepare() {
    }

    void enqueue(RequestBuilder<?, ?> builder, ResponseRecord record) {
    }

    void handlePostResponse(List<?> entries, HttpURLConnection connection) {
    }

    void save(String key, RequestBuilder<?, ?> builder, ResponseRecord record) {
    }

    static void prepare(SessionHost host) {
        host.prepare();
    }

    static void refresh(SessionHost host) {
    }

    static void applyUserId(SessionHost host, String userId) {
    }

    static Object getLock(SessionHost host) {
        return host.lock;
    }

    static AtomicReference<CountDownLatch> latchReference(SessionHost host) {
        return host.latch;
    }
}
