/*
 * Passes namespace, name, arguments and the expected and actual checksums to EventMismatchData.
 */
package com.apptimize;

// The data of a call whose result in the service differs from the checksum its process sent.
class ChangeNotifier extends EventMismatchData {
    ChangeNotifier(ProcessMessenger messenger, String namespace, String name, Object[] args, long expected, long actual) {
        super(namespace, name, args, expected, actual);
    }
}
