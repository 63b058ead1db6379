/*
 * A list of versions tied to one client, which starts with the given root component as its first
 * element.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<Version> {

    final ApptimizeClient client;

    final Version rootComponent;

    ComponentList(ApptimizeClient client, Version rootComponent) {
        this.client = client;
        this.rootComponent = rootComponent;
        add(rootComponent);
    }
}
