package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

// The client of visual changes, as its tasks use it; nothing builds it yet.
class ApptimizeClient {
    static final String TAG = ApptimizeClient.class.getSimpleName();
    static int loopFlag;

    interface ChangeSource {
        List getMatchingChanges();
    }

    interface ChangeTracker {
        boolean update(List changes);
    }

    interface ActiveChanges {
        void setChanges(List changes);
    }

    interface ValueCallback {
        void onLong(long value);

        void onString(String value);
    }

    interface FragmentTracker {
        void track(Object fragment);
    }

    ChangeSource experimentState;
    ChangeTracker changeTracker;
    ActiveChanges activeChanges;
    Handler taskRunner;
    ValueCallback listener;
    FragmentTracker fragmentTracker;
    final Map<Object, Boolean> fragmentsInHierarchy = new WeakHashMap<>();
    boolean checkHierarchy;
    private final List<ApplyListener> applyListeners = new ArrayList<>();

    List<ApplyListener> getApplyListeners() {
        return applyListeners;
    }

    void refreshConfig() {
    }

    void synchronize(boolean force) {
    }

    ViewNode wrapFragment(Object fragment, View root, Integer pageAdapterPosition) {
        return null;
    }

    void bindViewWrapper(ViewNode viewWrapper, View root) {
    }

    void queueFragment(Object fragment, Integer pageAdapterPosition) {
    }

    void applyWysiwygData(Activity activity, JSONObject wysiwygData) {
    }
}
