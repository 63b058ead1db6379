/*
 * A SocketSessionFactory that stores its VariantManager and builds each SocketConnection only from
 * the arguments passed to create.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class ClientFactory implements SocketSessionFactory
{
    final VariantManager owner;

    ClientFactory(final VariantManager owner)
    {
        this.owner = owner;
    }

    @Override
    public SocketSession create(URI serverUri, HttpClientConfig httpClient, List<Pair<String, String>> headers)
    {
        return new SocketConnection(serverUri, httpClient, headers);
    }
}
