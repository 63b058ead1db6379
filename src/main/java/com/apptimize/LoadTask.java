/*
 * A task that, when run, asks its ImageCache to load the image at the location for the given
 * widget hash.
 */
package com.apptimize;

import java.net.URI;

class LoadTask extends BaseTask {
    final ImageCache owner;
    final URI location;
    final int widgetHash;

    LoadTask(ImageCache owner, URI location, int widgetHash) {
        this.owner = owner;
        this.location = location;
        this.widgetHash = widgetHash;
    }

    @Override
    public void run() {
        owner.loadImage(location, widgetHash);
    }
}
