/*
 * Adds to ConfigNode the calls a tracked view answers, including rebinding to a new parent and
 * index and bracketing events.
 */
package com.apptimize;

import java.lang.reflect.Method;

// A tracked view in the tree of ConfigNodes.
public interface ViewNode extends ConfigNode {
    void refresh();

    void rebind(ConfigNode parent, Integer index);

    void freeze();

    void update();

    void reconcileChildren();

    void recordCall(ViewProperty property, Method method);

    void onBeforeEvent();

    void onAfterEvent();
}
